package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.RPCException;

/**
 * Thrown in cases where destination refers to a session which is already
 * terminated for some reason.
 */
public class InvalidSessionException extends RPCException {
	/**
	 * Carries no extra data; it differs from RPCException by type alone.
	 */
	public InvalidSessionException() {
		super();
	}

	public InvalidSessionException(String message) {
		super(message);
	}
}
