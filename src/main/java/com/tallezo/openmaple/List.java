/*
 * Algebraic subtype built only inside the package, forwarding dag and kernel handles.
 */
package com.tallezo.openmaple;

public class List extends Algebraic {
	List(long dag, long kernel) {
		super(dag, kernel);
	}
}
