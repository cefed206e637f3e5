/*
 * Checked exception carrying only a message, declared by engine and callback methods.
 */
package com.tallezo.externalcall;

public class MapleException extends Exception {
	public MapleException(String message) {
		super(message);
	}
}
