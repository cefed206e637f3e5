/*
 * Algebraic subtype built only inside the package, forwarding dag and kernel handles.
 */
package com.tallezo.openmaple;

public class Name extends Algebraic {
	Name(long dag, long kernel) {
		super(dag, kernel);
	}
}
