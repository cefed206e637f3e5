/*
 * Starts a native kernel and builds expressions inside it. The static block loads the native
 * library when the class is first initialized. The constructor stores the kernel ID returned by
 * getKernel. The native evaluate and new* methods then create objects tied to that kernel. The
 * byte, short, int and float overloads of newNumeric widen their argument and forward to the long
 * or double native version.
 */
package com.tallezo.openmaple;

import com.tallezo.externalcall.MapleException;

public class Engine extends KernelObject {
	static {
		try {
			System.loadLibrary("jopenmaple");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("Error loading libraries: " + e.toString());
			e.printStackTrace();
		}
	}

	public Engine(String argv[], EngineCallBacks cbs, Object cbData, Object errorHandling) throws MapleException {
		kernelID = getKernel(argv, cbs, cbData, errorHandling);
	}

	private static native long getKernel(String argv[], EngineCallBacks cbs, Object cbData, Object errorHandling)
			throws MapleException;

	public native Algebraic evaluate(String cmd) throws MapleException;

	public native void restart() throws MapleException;

	public native void stop() throws MapleException;

	/**
	 * Granularity codes accepted by getHelp.
	 */
	public static final int MAPLE_HELP_ALL = 1;
	public static final int MAPLE_HELP_USAGE = 2;
	public static final int MAPLE_HELP_DESCRIPTION = 3;
	public static final int MAPLE_HELP_EXAMPLES = 4;
	public static final int MAPLE_HELP_SEEALSO = 5;

	public native void getHelp(String topic, int granularity, HelpCallBacks cbs, int whatToFlume, Object cbData)
			throws MapleException;

	public native Table newTable() throws MapleException;

	public native Expseq newExpseq(int initialSize) throws MapleException;

	public native List newList(int initialSize) throws MapleException;

	public native Name newName(String name, boolean global) throws MapleException;

	public Numeric newNumeric(byte value) throws MapleException {
		// Widening keeps the value exact; for example, byte -5 becomes long -5 before the native
		// call.
		return newNumeric((long) value);
	}

	public Numeric newNumeric(short value) throws MapleException {
		return newNumeric((long) value);
	}

	public Numeric newNumeric(int value) throws MapleException {
		return newNumeric((long) value);
	}

	public native Numeric newNumeric(long value) throws MapleException;

	public Numeric newNumeric(float value) throws MapleException {
		// Widening from float to double is exact, so no precision is lost before the native call.
		return newNumeric((double) value);
	}

	public native Numeric newNumeric(double value) throws MapleException;

	public native MString newMString(String value) throws MapleException;
}
