/*
 * Algebraic subtype whose package-private constructor passes the dag and kernel handles up.
 */
package com.tallezo.openmaple;

public class Expseq extends Algebraic {
	Expseq(long dag, long kernel) {
		super(dag, kernel);
	}
}
