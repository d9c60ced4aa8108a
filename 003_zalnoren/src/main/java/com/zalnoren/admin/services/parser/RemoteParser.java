/*
 * Declares a command parser that writes to a settable output stream and accepts command strings
 * one at a time; both calls may throw.
 */
package com.zalnoren.admin.services.parser;

import java.io.OutputStream;

public interface RemoteParser {

	public void setOutputStream(OutputStream out) throws Exception;

	public void parseCommand(String command) throws Exception;
}
