package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.RPCException;

/**
 * Serves the Connection objects for one RemoteReference.
 */
public interface ConnectionManager {
	/**
	 * Get the connection for this call.
	 *
	 * @return A connection object 
	 * @throws RPCException When a Connection cannot be returned.
	 */
	public RPCConnection getConnection() throws RPCException;
}
