package com.zalnoren.mprm.mqtt.simulator.impl;

import com.zalnoren.mprm.mqtt.simulator.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TimeoutTimer is used to inform its listeners when their requests timeout.
 *
 */
class TimeoutTimer {

	private static final int TIMEOUT_INDEX = 0;

	private static final int LISTENER_INDEX = 1;

	/**
	 * Each value is {deadline as Long, listener}, indexed by TIMEOUT_INDEX and LISTENER_INDEX.
	 */
	private Map<String, Object[]> listeners = new ConcurrentHashMap<String, Object[]>();

	private Timer timer;

	/**
	 * Instantiates a new timeout timer.
	 */
	public TimeoutTimer() {
	}

	/**
	 * Adds a new listener.
	 *
	 * @param listener  the timeout listener
	 * @param requestId the request id
	 * @param timeout   the timeout period
	 */
	public synchronized void addTimeoutListener(TimeoutListener listener, String requestId, long timeout) {
		Log.debug(MqttSimulator.CAT, "Adding Listener for: " + requestId);
		if (listeners.isEmpty()) {
			// The timer runs only while entries exist; a cancelled Timer cannot be reused, so a
			// new one is made here.
			scheduleTimer(500);
		}
		// E.g. added at 1000 ms with timeout 5000 gives deadline 6000; with 500 ms checks it fires
		// between 6000 and about 6500.
		listeners.put(requestId, new Object[] { getCurrentTime() + timeout, listener });
	}

	/**
	 * Removes a listener.
	 *
	 * @param requestId the request id
	 */
	public synchronized void removeTimeoutListener(String requestId) {
		listeners.remove(requestId);
		if (listeners.isEmpty()) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * Schedules the timer for timeout notifying.
	 *
	 * @param delay the delay before the first check and between checks
	 */
	private void scheduleTimer(long delay) {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				long currentTime = getCurrentTime();
				// The ConcurrentHashMap allows removing entries during this iteration.
				listeners.forEach((k, v) -> {
					if ((Long) v[TIMEOUT_INDEX] <= currentTime) {
						((TimeoutListener) v[LISTENER_INDEX]).timeout(k);
						removeTimeoutListener(k);
					}
				});
			}
		}, delay, delay);
	}

	/**
	 * Returns the current time in milliseconds.
	 *
	 * @return the current time
	 */
	private long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
