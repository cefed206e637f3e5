/*
 * Represents a callable expression whose native execute methods take arguments as an expression
 * sequence or an array. The no-argument forms pass null.
 */
package com.tallezo.openmaple;

import com.tallezo.externalcall.MapleException;

public class Procedure extends Algebraic {
	Procedure(long dag, long kernel) {
		super(dag, kernel);
	}

	public native Algebraic execute(Expseq args) throws MapleException;

	public native Algebraic execute(Algebraic[] args) throws MapleException;

	public Algebraic execute() throws MapleException {
		return execute((Expseq) null);
	}

	/**
	 * Replaces the inherited native evalhf so it always throws for a procedure; executehf takes
	 * double arguments instead.
	 */
	public double evalhf() throws MapleException {
		throw new MapleException("Error, unable to evaluate procedure in evalhf");
	}

	public native double executehf(double[] args) throws MapleException;

	public double executehf() throws MapleException {
		return executehf(null);
	}
}
