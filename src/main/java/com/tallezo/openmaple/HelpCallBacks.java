/*
 * Receives help output one attribute or character code per call, each call getting cdata and
 * returning a boolean.
 */
package com.tallezo.openmaple;

import com.tallezo.externalcall.MapleException;

public interface HelpCallBacks {
	boolean writeAttrib(Object cdata, int attribCode) throws MapleException;

	boolean writeChar(Object cdata, int charCode) throws MapleException;
}
