package com.zalnoren.mprm.admin.system;

/**
 * Interface which is used to listen for State Changes in Backend Server
 * Host. 
 */
public interface HostListener 
{
	
	/**
	 * The objectState parameter is associated with an HostEvent object.
	 * Use this object to retrieve the possible states of the Backend Server Host.
	 * @param objectState state in which one BackendServerHost can be found in.
	 */
	public void stateChanged(HostEvent objectState);
}
