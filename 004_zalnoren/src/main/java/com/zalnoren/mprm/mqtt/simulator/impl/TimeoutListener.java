package com.zalnoren.mprm.mqtt.simulator.impl;

/**
 * TimeoutListener is used to notify the listeners for timeouts of their
 * requests.
 *
 */
public interface TimeoutListener {

	/**
	 * This method is called by the {@link TimeoutTimer} when a request timeout
	 * expires.
	 *
	 * @param requestId the request id
	 */
	public void timeout(String requestId);
}
