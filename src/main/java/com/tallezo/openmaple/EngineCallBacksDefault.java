package com.tallezo.openmaple;

import com.tallezo.externalcall.MapleException;

/**
 * Provides the default callbacks for the engine. The functions in this class
 * should be overridden with ones more specific to the application.
 */
public class EngineCallBacksDefault implements EngineCallBacks {
	/*
	 * Called to display output from the engine on the given channel.
	 */
	@Override
	public void textCallBack(Object cdata, int targetChannel, String output) throws MapleException {
		System.out.println(output);
	}

	/*
	 * Called if there are any errors. A non-negative offset is a position in
	 * the input text.
	 */
	@Override
	public void errorCallBack(Object cdata, int offset, String message) throws MapleException {
		// Offset 0 is a valid input position, so only negative offsets omit the position prefix.
		if (offset >= 0) {
			throw new MapleException("at offset " + offset + ", " + message);
		} else {
			throw new MapleException(message);
		}
	}

	/*
	 * Called to report memory and time usage.
	 */
	@Override
	public void statusCallBack(Object cdata, long bytesUsed, long bytesAlloc, double cpuTimeUsed) throws MapleException {
		// Byte counts are multiplied by 1024 before printing, so a value of 3 prints as 3072;
		// channel 7 is passed through to textCallBack, so an override of textCallBack also
		// receives status lines.
		textCallBack(cdata, 7, "bytes used=" + 1024 * bytesUsed + ", alloc=" + 1024 * bytesAlloc + ", time="
				+ cpuTimeUsed);
	}

	/*
	 * Called when text is requested from Maple's input.
	 */
	@Override
	public String readLineCallBack(Object cdata, boolean quiet) throws MapleException {
		// Throwing rather than returning null makes any request for input fail unless an
		// application overrides this.
		throw new MapleException("readline was not implemented by the application");
	}

	/*
	 * Called to redirect or undirect the Maple output to a file. If fileName
	 * is null and appendToFile is FALSE, the output should stop redirecting.
	 */
	@Override
	public boolean redirectCallBack(Object cdata, String fileName, boolean appendToFile) throws MapleException {
		// Ending redirection is accepted and reports false; any request to start redirecting
		// throws.
		if (fileName == null && !appendToFile) {
			return false;
		}
		throw new MapleException("redirection was not implemented by the application");
	}

	/*
	 * Called when Maple invokes a callback of the application.
	 */
	@Override
	public String callBackCallBack(Object cdata, String name) throws MapleException {
		throw new MapleException("callback was not implemented by the application");
	}

	/*
	 * Called from within the engine to check if the application has signaled
	 * that the current evaluation should be interrupted.
	 * 
	 * @return true if the caller had signaled that the current command should
	 * be interrupted and false otherwise.
	 */
	@Override
	public boolean queryInterrupt(Object cdata) throws MapleException {
		// Never requests an interrupt, so evaluations run to completion unless overridden.
		return false;
	}

	/*
	 * Called from within the engine to retrieve input from a generic stream.
	 */
	@Override
	public String streamCallBack(Object cdata, String stream, String[] args) throws MapleException {
		throw new MapleException("generic streams are not implemented by the application");
	}
}
