package com.zalnoren.mprm.admin.system;

/**
 * Interface that is used for controling the configuration of the elements.
 */

public interface ManagementServer extends DatabaseConfiguration
{
	/**
	 * Key names for this server's id and context. Configurator.updateManagementServerContext
	 * changes the context.
	 */
	public final static String ID = "mprm.ms.id";
	
	public final static String CONTEXT = "mprm.ms.context";
	
	/**
	 * Gives id of the local.
	 */
	public String getId();

	/**
	 * Gives the default context of this element.
	 */
	public String getContext();
	
	/**
	 * Gives the hosts connected to this ManagementServer.
	 * @return
	 * @throws Exception - if communication error or Management Server returned ERROR.
	 */
	public BackendServerHost[] getHosts()
		throws CommunicationException, Exception; 
}
