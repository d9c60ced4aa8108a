/*
 * Presents an operation-layer OperationResult as a gateway-level result: the message passes
 * through, the source's device id is reported as the gateway id, and hash and string form come
 * from the wrapped result.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.gateways.OperationResult;

public class OperationResultImpl implements OperationResult {
	private com.zalnoren.mprm.admin.operations.OperationResult source;
	public OperationResultImpl (com.zalnoren.mprm.admin.operations.OperationResult source) {
		this.source = source;
		
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationResult#getGatewayId()
	 */
	public String getGatewayId () {
		// The gateway id is the device id of the wrapped result.
		return source.getDeviceId();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationResult#getMessage()
	 */
	public String getMessage () {
		return source.getMessage();
	}
	public int hashCode () { return source.hashCode(); }
	public String toString () { return source.toString(); }


}
