/*
 * Wraps a native expression handle together with the ID of its owning kernel, registering the
 * handle with a native store on construction and removing it on dispose. Evaluation and type tests
 * are native.
 */
package com.tallezo.openmaple;

import com.tallezo.externalcall.MapleException;

public class Algebraic extends KernelObject {
	Algebraic(long dag, long kernel) {
		this.dag = dag;
		kernelID = kernel;
		addToLiveAlgebStore();
	}

	private native void addToLiveAlgebStore();

	private native void removeFromLiveAlgebStore();

	public native String toString();

	public native Algebraic eval() throws MapleException;

	public native Algebraic uneval() throws MapleException;

	public native double evalhf() throws MapleException;

	public boolean dagEquals(Algebraic otherObject) {
		// Both kernel and handle must match, so equal handles from different kernels count as
		// different.
		if ((kernelID == otherObject.kernelID) && (dag == otherObject.dag)) {
			return true;
		}
		return false;
	}

	public native Algebraic unique() throws MapleException;

	public void dispose() throws MapleException {
		// A zero handle marks disposal, so a second dispose throws instead of unregistering twice.
		if (dag == 0) {
			throw new MapleException("Algebraic has already been disposed");
		} else {
			removeFromLiveAlgebStore();
			dag = 0;
		}
	}

	public boolean isDisposed() {
		return (this.dag == 0);
	}

	public native boolean isNULL() throws MapleException;

	public native boolean isSet() throws MapleException;

	public native boolean isStop() throws MapleException;

	private long dag;
}
