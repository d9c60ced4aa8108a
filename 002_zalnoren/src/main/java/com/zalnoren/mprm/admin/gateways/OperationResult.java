package com.zalnoren.mprm.admin.gateways;

/**
 * OperationResult object encapsulates the execution result of an
 * operation for a single gateway.
 */
public
interface OperationResult {
	/**
	 * Get gateway ID associated with the result.
	 * @return gateway ID associated with the result.
	 */
    String getGatewayId();
		
	/**
	 * Get execution result for the gateway as message. 
	 * @return execution result for the gateway as message. 
	 */
    String getMessage();
}
