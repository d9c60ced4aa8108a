/*
 * Collects one outgoing message: bytes written through getOutput accumulate in memory, and getData
 * returns a copy of everything written so far.
 */
package com.zalnoren.mprm.admin.impl.cup;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Message class with data representation as byte array
 * 
 *
 */
public class Message {

	private ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	private DataOutputStream out;

	public DataOutputStream getOutput() {
		if(out == null) {
			out = new DataOutputStream(bOut);
		}
		return out;
	}

	public byte[] getData() {
		return bOut.toByteArray();
	}

}
