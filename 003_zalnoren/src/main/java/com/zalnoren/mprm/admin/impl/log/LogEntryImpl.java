/*
 * Presents a LogEntryInfo record received from the log reader server as a LogEntry, reading fields
 * from the wrapped record on each call; bundle, exception and service reference always come back
 * null because they are not taken from the record.
 */
package com.zalnoren.mprm.admin.impl.log;

import com.zalnoren.mprm.admin.log.LogEntry;
import com.zalnoren.mprm.data.log.LogEntryInfo;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

public class LogEntryImpl implements LogEntry {

	LogEntryInfo info;

	public LogEntryImpl(LogEntryInfo logInfo) {
		this.info = logInfo;
	}

	public Bundle getBundle() {
		return null;
	}

	public Throwable getException() {
		return null;
	}

	public String getGatewayId() {
		// Only entries whose device type is "mprm.osgi.device" report a gateway id, and it is then
		// the device id; for example, type "mprm.osgi.device" with id "gw1" gives "gw1", while any
		// other type gives null.
		return "mprm.osgi.device".equals(info.deviceType) ? info.deviceId : null;
	}

	public String getDeviceType() {
		return info.deviceType;
	}

	public String getDeviceId() {
		return info.deviceId;
	}

	public int getLevel() {
		return info.logLevel;
	}

	public String getHostId() {
		return info.hostId;
	}

	public String getMessage() {
		return info.message;
	}

	public ServiceReference getServiceReference() {
		return null;
	}

	public long getTime() {
		return info.time;
	}

	public String getSource() {
		return info.source;
	}

}
