package com.zalnoren.mbs.services.platform;

/**
 * Stand-in for the maker's API (com.zalnoren.mbs.services.platform): the service that moves the
 * platform between its states and tells every PlatformStateListener.
 */
public interface PlatformState {

	public void requestState(int state);
}
