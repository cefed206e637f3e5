/*
 * Algebraic subtype built only inside the package, forwarding dag and kernel handles.
 */
package com.tallezo.openmaple;

public class MString extends Algebraic {
	MString(long dag, long kernel) {
		super(dag, kernel);
	}
}
