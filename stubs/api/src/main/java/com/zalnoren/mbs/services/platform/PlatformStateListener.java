package com.zalnoren.mbs.services.platform;

/**
 * Stand-in for the maker's API (com.zalnoren.mbs.services.platform): a service told of the
 * platform's state changes.
 */
public interface PlatformStateListener {

	/**
	 * @return the time in ms the listener needs to reach the requested state, 0 for the default
	 */
	public long getTimeout(int requestedState);

	public void stateChanged(int state);
}
