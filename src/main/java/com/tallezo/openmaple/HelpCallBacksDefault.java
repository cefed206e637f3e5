package com.tallezo.openmaple;

import com.tallezo.externalcall.MapleException;

/**
 * Provides the default callbacks for the help. The functions in this class
 * should be overridden with ones more specific to the application.
 */
public class HelpCallBacksDefault implements HelpCallBacks {

	/*
	 * Called when an attribute is found
	 */
	@Override
	public boolean writeAttrib(Object cdata, int attribCode) throws MapleException {
		// Attributes are ignored; false is returned for every code.
		return false;
	}

	/*
	 * Called to display the help page, one character at a time
	 */
	@Override
	public boolean writeChar(Object cdata, int charCode) throws MapleException {
		// Each code is narrowed to a single UTF-16 char, so values above 0xFFFF lose their high
		// bits.
		System.out.print((char) charCode);
		return false;
	}
}
