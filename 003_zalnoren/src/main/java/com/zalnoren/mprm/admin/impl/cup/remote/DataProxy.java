/*
 * Adapts a remote reference to the ControlUnitAgent interface, so the control unit proxy can call
 * the remote agent as if it were local.
 */
package com.zalnoren.mprm.admin.impl.cup.remote;

import com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;

import java.io.InputStream;

public class DataProxy implements ControlUnitAgent {

	private final RemoteReference ref;

	public DataProxy(RemoteReference ref) {
		this.ref = ref;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent#processRequest(byte[])
	 */
	public InputStream processRequest(byte[] request) throws ManagementException {
		try {
			// The remote method is matched by its name and parameter types, so these must stay in
			// step with processRequest(byte[]); an RPC failure is rewrapped as the
			// ManagementException this method declares.
			return (InputStream) ref.invoke("processRequest", new Class[] { byte[].class,}, new Object[] { request});
		} catch (RPCException rpc) {
			throw new ManagementException(rpc);
		}
	}
}
