/*
 * Wire codes for the RPC protocol: the net service name, the request type bytes, the reply result
 * codes and the bytes that start a serialized remote exception.
 */
package com.zalnoren.mprm.net.impl.rpc;

/**
 * Constants used by the RPC Protocol implementation.
 */
public class RPCConstants {
	public static final String NET_SERVICE_NAME = "pmp";

	public static final int OPEN_SESSION = 0x01;
	public static final int CLOSE_SESSION = 0x02;
	public static final int UNICAST_CALL = 0x03;
	public static final int MULTICAST_CALL = 0x04;

	/**
	 * Result codes continue after the request codes, so no result code equals a request code.
	 */
	public static final int RESULT_OK = 0x05;
	public static final int RESULT_ERROR = 0x06;
	public static final int RESULT_NO_SUCH_OBJECT = 0x07;
	public static final int RESULT_INVALID_SESSION = 0x08;
	public static final int RESULT_ASYNC_ENUM_ELEMENT = 0x09;
	public static final int RESULT_ASYNC_ENUM_END = 0x0A;

	/**
	 * These codes reuse 1 and 2 because they are read only after RESULT_ERROR.
	 */
	public static final int EXTERNALIZABLE_EXCEPTION = 0x01;
	public static final int NON_EXTERNALIZABLE_EXCEPTION = 0x02;
}
