package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.commands.Command;

/**
 * Ties one command to the gateway it targets and the operation it belongs to.
 */
public 
interface PendingCommand {
	/**
	 * Gets the PendingCommand unique id.  
	 * @return the PendingCommand unique id. 
	 */
    String getPendingCommandId();

	/**
	 * Gets the gateway id.
	 * @return the gateway id.
	 */
    String getGatewayId();

	/**
	 * Gets the operation id.
	 * @return the operation id.
	 */
    String getOperationId();

	/**
	 * Gets the command to be executed.
	 * @return the command to be executed.
	 */
		Command getCommand();
}
