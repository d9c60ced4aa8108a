package com.zalnoren.mprm.admin.impl.cup;

/**
 * Interface for event registration
 * 
 *
 */
public interface EventRegistration {
	
	/**
	 * Detaches the listener tied to this registration.
	 */
	public void removeEventListener();

}
