/*
 * Algebraic subtype built only inside the package, forwarding dag and kernel handles.
 */
package com.tallezo.openmaple;

public class Table extends Algebraic {
	Table(long dag, long kernel) {
		super(dag, kernel);
	}
}
