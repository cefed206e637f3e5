/*
 * Wraps a native table object whose copy, element count, dimension count and per-dimension bounds
 * come from native calls.
 */
package com.tallezo.openmaple;

import com.tallezo.externalcall.MapleException;

public class RTable extends Algebraic {
	RTable(long dag, long kernel) {
		super(dag, kernel);
	}

	public native RTable copy() throws MapleException;

	/**
	 * Replaces the inherited native evalhf so it always throws for this type.
	 */
	public double evalhf() throws MapleException {
		throw new MapleException("Error, cannot evaluate rtables in evalhf");
	}

	public native int numElements() throws MapleException;

	public native int dimensions() throws MapleException;

	public native int lowerBound(int whichDim) throws MapleException;

	public native int upperBound(int whichDim) throws MapleException;
}
