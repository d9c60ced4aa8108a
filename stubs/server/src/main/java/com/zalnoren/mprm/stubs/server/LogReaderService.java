/*
 * STAND-IN: stands in for the management server's log reader (LogReaderServer, behind the LogReader admin
 * service), in memory. A real server gathers the log entries from its hosts, gateways and devices; this one
 * takes them from its console or a file (see GatewayFeed), and tells the clients of each with an
 * "mprm.log.event" and an "mprm.log.event.<level>".
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.backend.radmin.log.LogReaderServer;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.log.LogEntryInfo;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;
import com.zalnoren.util.io.Remote;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Entries come latest first. An entry is of a level when its level is that or lower (more severe), as in
 * the OSGi LogService. System log entries have no device. The client sends a device's type before its id;
 * a search text must be in the message, a source list must hold the entry's source, and a maximum of 0 or
 * less means no maximum.
 */
public class LogReaderService implements LogReaderServer, Remote {
	private final StandInServer server;
	/** The entries, the latest last. */
	private final Vector entries = new Vector();

	LogReaderService(StandInServer server) {
		this.server = server;
	}

	public Class[] remoteInterfaces() {
		return new Class[] {LogReaderServer.class};
	}

	void log(LogEntryInfo entry) {
		entries.addElement(entry);
		server.events.sendEvent(LOG_EVENT, null, entry, null);
		server.events.sendEvent(LOG_EVENT + '.' + entry.logLevel, null, entry, null);
	}

	public Enumerator getSystemLog(String[] hostIds, int level, long from, long to) {
		return getSystemLog(hostIds, level, from, to, null, null, 0);
	}

	public Enumerator getSystemLog(String[] hostIds, int level, long from, long to, String[] sources,
			String search, int maxNumber) {
		return new ListEnumerator(find(hostIds, true, null, null, false, level, from, to, sources, search, maxNumber));
	}

	public Enumerator getDeviceLog(String deviceType, String deviceId, int level, long from, long to) {
		return getDeviceLog(deviceType, deviceId, level, from, to, null, null, 0);
	}

	public Enumerator getDeviceLog(String deviceType, String deviceId, int level, long from, long to,
			String[] sources, String search, int maxNumber) {
		return new ListEnumerator(
				find(null, false, deviceType, deviceId, true, level, from, to, sources, search, maxNumber));
	}

	/**
	 * @param exactMatch false to take the devices whose id holds the given one
	 */
	public Enumerator getDeviceLog(String deviceId, boolean exactMatch, int level, long from, long to,
			String[] sources, String search, int maxNumber) {
		return new ListEnumerator(
				find(null, false, null, deviceId, exactMatch, level, from, to, sources, search, maxNumber));
	}

	public Enumerator getLog(int level, long from, long to) {
		return getLog(level, from, to, null, null, 0);
	}

	public Enumerator getLog(int level, long from, long to, String[] sources, String search, int maxNumber) {
		return new ListEnumerator(find(null, false, null, null, false, level, from, to, sources, search, maxNumber));
	}

	/**
	 * @return the sources of the device's entries of the level, each once, as strings
	 */
	public Enumerator getSourcesEnumerator(String deviceType, String deviceId, int level) {
		Vector found = new Vector();
		Vector entries = find(null, false, deviceType, deviceId, true, level, 0, Long.MAX_VALUE, null, null, 0);
		for (int i = 0; i < entries.size(); i++) {
			String source = ((LogEntryInfo) entries.elementAt(i)).source;
			if (source != null && !found.contains(source)) {
				found.addElement(source);
			}
		}
		return new ListEnumerator(found);
	}

	public String[] getLogFileNames(String hostId) throws ManagementException {
		throw new UnsupportedOperationException();
	}

	public InputStream getLogFile(String hostId, String logFileName) throws ManagementException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param hostIds null for all hosts
	 * @param system true for the entries without a device only
	 * @param deviceType null for all devices
	 * @param deviceId null for all devices
	 */
	private Vector find(String[] hostIds, boolean system, String deviceType, String deviceId,
			boolean exactMatch, int level, long from, long to, String[] sources, String search, int maxNumber) {
		Vector found = new Vector();
		Object[] all = entries.toArray();
		for (int i = all.length - 1; i >= 0 && (maxNumber <= 0 || found.size() < maxNumber); i--) {
			LogEntryInfo entry = (LogEntryInfo) all[i];
			if ((hostIds == null || Arrays.asList(hostIds).contains(entry.hostId)) && (!system || entry.deviceId == null)
					&& (deviceType == null || deviceType.equals(entry.deviceType))
					&& (deviceId == null || entry.deviceId != null
							&& (exactMatch ? deviceId.equals(entry.deviceId) : entry.deviceId.indexOf(deviceId) >= 0))
					&& entry.logLevel <= level && entry.time >= from && entry.time <= to
					&& (sources == null || Arrays.asList(sources).contains(entry.source))
					&& (search == null || entry.message.indexOf(search) >= 0)) {
				found.addElement(entry);
			}
		}
		return found;
	}
}
