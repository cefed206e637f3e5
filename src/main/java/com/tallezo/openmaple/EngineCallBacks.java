/*
 * Hooks given to an Engine when it is built, so the application receives text output, errors at an
 * offset and memory or CPU status, and answers requests for input lines, output redirection, named
 * callbacks, streams and interrupt polling. Every method gets the cdata object first and may throw
 * MapleException.
 */
package com.tallezo.openmaple;

import com.tallezo.externalcall.MapleException;

public interface EngineCallBacks {
	void textCallBack(Object cdata, int targetChannel, String output) throws MapleException;

	void errorCallBack(Object cdata, int offset, String message) throws MapleException;

	void statusCallBack(Object cdata, long bytesUsed, long bytesAlloc, double cpuTimeUsed) throws MapleException;

	String readLineCallBack(Object cdata, boolean quiet) throws MapleException;

	boolean redirectCallBack(Object cdata, String fileName, boolean appendToFile) throws MapleException;

	String callBackCallBack(Object cdata, String name) throws MapleException;

	boolean queryInterrupt(Object cdata) throws MapleException;

	String streamCallBack(Object cdata, String stream, String[] args) throws MapleException;
}
