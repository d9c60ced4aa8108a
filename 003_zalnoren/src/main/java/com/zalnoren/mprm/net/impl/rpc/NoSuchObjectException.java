package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.RPCException;

/**
 * Thrown when an object is called that does not exist.
 */
public class NoSuchObjectException extends RPCException {
}
