package com.zalnoren.mprm.net.connection;

/**
 * Context of a request, tying it to its point to point connection and 
 * a service specific context object.
 *  
 */
public interface RequestContext {
	
	/**
	 * Connection of the request. 
	 * 
	 * @return The point to point connection of this context.
	 */
	public P2PConnection getP2PConnection();
	
	/**
	 * Sets the service specific context.
	 *   
	 * @param ctx The relevant service context.
	 */
	public void setContext(Object ctx);
	
	/**
	 * Exposes the set application context.
	 * 
	 * @return Service specific context for the current communication.
	 */
	public Object getContext();
}
