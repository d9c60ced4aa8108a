/*
 * Client-side LogReader that forwards queries to a remote log reader server and fans out log
 * events to local listeners. Each query turns null dates into the full range 0 to Long.MAX_VALUE,
 * calls the server method by name and parameter types through sortedInvoke, and wraps the result
 * in an enumerator that absorbs disconnection errors. Listeners are kept in a general list fed by
 * the "mprm.log.event" subscription and in per-level lists keyed by level. While general listeners
 * exist, only the general subscription is meant to be held; otherwise each level that has
 * listeners gets its own "mprm.log.event.<level>" subscription.
 */
package com.zalnoren.mprm.admin.impl.log.remote;

import com.zalnoren.mprm.admin.impl.log.LogEntryImpl;
import com.zalnoren.mprm.admin.impl.log.LogEnumerator;
import com.zalnoren.mprm.admin.impl.log.SourceEnumerator;
import com.zalnoren.mprm.admin.log.LogReader;
import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.event.EventListenerException;
import com.zalnoren.mprm.backend.radmin.log.LogReaderServer;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.log.LogEntryInfo;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.service.log.LogListener;

/**
 * LogReader service proxy. Client side method invocations are delegated to the remote log reader server.
 */
public class LogReaderProxy
		implements LogReader, EventListener {

	private final RemoteAccessClient rac;
	private final RemoteReference ref;
	/**
	 * Holds the general listeners in order of addition and without duplicates; access is guarded
	 * by synchronizing on this vector.
	 */
	private final Vector listeners = new Vector();
	/**
	 * Maps an Integer log level to a Vector of that level's listeners; an entry is removed once
	 * its vector empties, so a key present means the level has listeners.
	 */
	private final Hashtable leveledListeners = new Hashtable();
	Log log = new Log("SYSTEM.LOG");

	public LogReaderProxy(RemoteAccessClient rac) throws ManagementException {
		this.rac = rac;
		this.ref = rac.getRemoteReference(LogReaderServer.class.getName(), LogEntryInfo.class);
	}

	/**
	 * Method inherited from LogReader interface
	 */
	public Enumeration getSystemLog(String[] hostRoles, int level, Date fromTime,
			Date toTime) throws ManagementException {
		log.debug("getSystemLog: level:" + level + " from:" + fromTime + " to:" + toTime);
		log.debugArray("hostRoles: ", hostRoles);
		// A null fromTime becomes 0 and a null toTime becomes Long.MAX_VALUE; for example,
		// fromTime null with toTime at 1000 ms asks for the range 0 to 1000.
		long from = fromTime != null ? fromTime.getTime() : 0;
		long to = toTime != null ? toTime.getTime() : Long.MAX_VALUE;
		// Primitive parameters are declared as int.class and long.class while the values are
		// boxed, and the server method is matched by these exact types, so the two arrays must
		// change together.
		return invoke("getSystemLog", new Class[] {String[].class, int.class, long.class, long.class}, 
				new Object[] {hostRoles, new Integer(level), new Long(from), new Long(to)});
	}

	public Enumeration getSystemLog(String[] hostRoles, int level, Date fromTime, Date toTime,
			String[] source, String text, int count) throws ManagementException {
		log.debug("getSystemLog");
		long from = fromTime != null ? fromTime.getTime() : 0;
		long to = toTime != null ? toTime.getTime() : Long.MAX_VALUE;
		// The seven types must line up position by position with the seven values in args.
		Class[] classes = new Class[] {String[].class, int.class, long.class, long.class, String[].class, String.class, int.class};
		Object[] args = new Object[] {hostRoles, new Integer(level), new Long(from), new Long(to), source, text, new Integer(count)};
		return invoke("getSystemLog", classes, args);
	}

	/**
	 * Method inherited from LogReader interface
	 */
	public Enumeration getGatewayLog(String gatewayId, int level, Date fromTime, Date toTime)
			throws ManagementException {
		// A gateway log is the device log for device type "mprm.osgi.device", the same type that
		// LogEntryImpl uses to report a gateway id.
		return getDeviceLog("mprm.osgi.device", gatewayId, level, fromTime, toTime);
	}

	/**
	 * Method inherited from LogReader interface
	 */
	public Enumeration getDeviceLog(String deviceType, String deviceId, int level, Date fromTime,
			Date toTime) throws ManagementException {
		log.debug("getGatewayLog: level:" + level + " from:" + fromTime + " to:"
				+ toTime + " deviceType: " + deviceType + " deviceId: " + deviceId);
		long from = fromTime != null ? fromTime.getTime() : 0;
		long to = toTime != null ? toTime.getTime() : Long.MAX_VALUE;
		return invoke("getDeviceLog", new Class[] {String.class, String.class, int.class, long.class, long.class},
				new Object[] {deviceType, deviceId, new Integer(level), new Long(from), new Long(to)});
	}

	public Enumeration getDeviceLog(String deviceType, String deviceId, int level,
			Date fromTime, Date toTime, String[] source, String text, int count) throws ManagementException {
		log.debug("getGatewayLog: level:" + level + " from:" + fromTime + " to:"
				+ toTime + " deviceType: " + deviceType + " deviceId: " + deviceId
				+ " source = " + (source !=null ? Arrays.asList(source):null) + " text = " + text + " count = " + count);
		long from = fromTime != null ? fromTime.getTime() : 0;
		long to = toTime != null ? toTime.getTime() : Long.MAX_VALUE;
		return invoke("getDeviceLog", new Class[]{String.class, String.class, int.class, long.class, long.class, String[].class, String.class, int.class},
				new Object[] {deviceType, deviceId, new Integer(level), new Long(from), new Long(to), source, text, new Integer(count)});
	}

	/**
	 * This overload reaches the same remote method name as the type-and-id version and is told
	 * apart only by its boolean second parameter type.
	 */
	public Enumeration getDeviceLog(String groupPath, boolean wholeSubTree, int level,
			Date fromTime, Date toTime, String[] sources, String text, int maxEntries) throws ManagementException {
		log.debug("getDeviceLog");
		long from = fromTime != null ? fromTime.getTime() : 0;
		long to = toTime != null ? toTime.getTime() : Long.MAX_VALUE;
		Class[] classes = new Class[]{String.class, boolean.class, int.class, long.class, long.class, String[].class, String.class, int.class};
		Object[] args = new Object[]{groupPath, new Boolean(wholeSubTree), new Integer(level), new Long(from), new Long(to), sources, text, new Integer(maxEntries)};
		return invoke("getDeviceLog", classes, args);
	}

	public Enumeration getSources(int maxSources)
			throws ManagementException {
		// Null device type and id are forwarded unchanged to the server.
		return getSources(null, null, maxSources);
	}

	public Enumeration getSources(String deviceType, String deviceId, int maxSources) throws ManagementException {
		log.debug("getSourcesEnumerator");
		Class[] classes = new Class[]{String.class, String.class, int.class};
		Object[] args = new Object[]{deviceType, deviceId, new Integer(maxSources)};
		try {
			// Unlike the log queries, sources are fetched with the sortedInvoke flag set to true
			// and wrapped in SourceEnumerator, so their elements stay plain strings.
			return new SourceEnumerator(ref.sortedInvoke("getSourcesEnumerator", classes, args, true));
		} catch (RPCException exc) {
			exc.printStackTrace();
			// Only the message is carried into the ManagementException; the full trace goes to
			// standard error just before.
			throw new ManagementException(exc.getMessage());
		}
	}

	/**
	 * Method inherited from LogReader interface
	 */
	public Enumeration getLog() {
		log.debug("getLog");
		try {
			// Passes Integer.MAX_VALUE as the level together with the full time range; because
			// this method declares no exception, a failure returns null instead.
			return invoke("getLog", new Class[]{int.class, long.class, long.class},
				new Object[]{new Integer(Integer.MAX_VALUE), new Long(0L), new Long(Long.MAX_VALUE)});
		} catch (ManagementException e) {
			return null;
		}
	}

	/**
	 * Method inherited from LogReader interface
	 */
	public Enumeration getLog(int level, Date fromTime, Date toTime)
			throws ManagementException {
		log.debug("getLog: level:" + level + " from:" + fromTime + " to:" + toTime);
		long from = fromTime != null ? fromTime.getTime() : 0;
		long to = toTime != null ? toTime.getTime() : Long.MAX_VALUE;
		return invoke("getLog", new Class[]{int.class, long.class, long.class},
				new Object[]{new Integer(level), new Long(from), new Long(to)});
	}

	public Enumeration getLog(int level, Date fromTime, Date toTime, String[] source, String text, int count) throws ManagementException {
		log.debug("getLog");
		long from = fromTime != null ? fromTime.getTime() : 0;
		long to = toTime != null ? toTime.getTime() : Long.MAX_VALUE;
		Class[] classes = new Class[]{int.class, long.class, long.class, String[].class, String.class, int.class};
		Object[] args = new Object[]{new Integer(level), new Long(from), new Long(to), source, text, new Integer(count)};
		return invoke("getLog", classes, args);
	}

	/**
	 * Method inherited from LogReader interface
	 */
	public void addLogListener(LogListener listener) {
		log.debug("addLogListener: listener:" + listener);
		// Locking the general list makes the empty check, the subscription and the insertion one
		// step, so two threads adding the first listener cannot both subscribe.
		synchronized (this.listeners) {
			if (this.listeners.isEmpty()) {
				try {
					// Subscribes only when going from no general listeners to one; later listeners
					// share this subscription.
					this.rac.addEventListener("mprm.log.event", (EventListener) this);
					// the general log event covers all levels, so the per-level registrations are dropped
					removeLevelSubscriptions();
				} catch (ManagementException me) {
					Log.error("SYSTEM.LOG.ENUM", "Log admin service: Failed to add log listener.");
					Log.error("SYSTEM.LOG.ENUM", me);
				}
			}
			// Duplicates are ignored, so a listener added twice receives each entry once and a
			// single remove takes it out.
			if (!this.listeners.contains(listener)) {
				this.listeners.addElement(listener);
			}
		}
	}

	public void removeLogListener(LogListener listener) {
		log.debug("removeLogListener: " + listener);
		synchronized (this.listeners) {
			// The early return keeps the general subscription from being removed when none was
			// held.
			if (this.listeners.isEmpty()) {
				return;
			}
			this.listeners.removeElement(listener);
			if (this.listeners.isEmpty()) {
				// When the last general listener goes, the general subscription is dropped and
				// each level that still has listeners is subscribed again, so level listeners keep
				// receiving entries.
				this.rac.removeEventListener("mprm.log.event", (EventListener) this);
				synchronized(this.leveledListeners) {
					Enumeration e = this.leveledListeners.keys();
					while (e.hasMoreElements()) {
						try {
							this.rac.addEventListener("mprm.log.event." + e.nextElement(),
								(EventListener) this);
						} catch(Exception exc) {
							Log.error("SYSTEM.LOG.ENUM", exc);
						}
					}
				}
			}
		}
	}

	public void event(Event event) throws EventListenerException {
		// Event data is assumed to be LogEntryInfo for both the general and the per-level event
		// types.
		LogEntryInfo eventData = (LogEntryInfo) event.getEventData();
		Vector l = null;
		Vector l1 = null;
		// General listeners receive only general events; per-level events reach only level
		// listeners.
		if ("mprm.log.event".equals(event.getEventType())) {
			synchronized (this.listeners) {
				// Listener lists are copied under the lock and called after it is released, so a
				// listener may add or remove listeners from inside logged without a concurrent
				// modification.
				l = (Vector) this.listeners.clone();
			}
		}
		synchronized (this.leveledListeners) {
			// Level listeners are found by the entry's own level, which lets the general
			// subscription feed them as well; for example, an entry at level 2 arriving as
			// "mprm.log.event" goes to every general listener and to those stored under key 2.
			l1 = (Vector) this.leveledListeners.get(new Integer(eventData.logLevel));
			if (l1 != null) {
				l1 = (Vector) l1.clone();
			}
		}

		if (l != null) {
			for (int i = 0; i < l.size(); i++) {
				((LogListener) l.elementAt(i)).logged(new LogEntryImpl(eventData));
			}
		}

		if (l1 != null){
			for (int i = 0; i < l1.size(); i++) {
				((LogListener) l1.elementAt(i)).logged(new LogEntryImpl(eventData));
			}
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.log.LogReader
	 * Add log listener for messages with the specified level
	 */
	public void addLogListener(int level, LogListener listener) throws ManagementException {
		log.debug("addLogListener: level:" + level + " listener:" + listener);
		// Both locks are taken in the same order as in the other listener methods and close, first
		// listeners and then leveledListeners, so these methods cannot block each other in
		// opposite order.
		synchronized (this.listeners) {
		synchronized (this.leveledListeners) {
			Vector v = (Vector) this.leveledListeners.get(new Integer(level));
			// A new vector marks the first listener for that level; a per-level subscription is
			// added only when no general listener is active, since the general subscription
			// already delivers every level.
			if (v == null || v.isEmpty()) {
				v = new Vector();
				this.leveledListeners.put(new Integer(level), v);
				if (this.listeners.isEmpty()) {
					this.rac.addEventListener("mprm.log.event." + level, this);
				}
			}
			if (!v.contains(listener)) {
				v.addElement(listener);
			}
		}
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.log.LogReader
	 * Remove the log listener for messages with the specified level
	 */
	public void removeLogListener(int level, LogListener listener) {
		log.debug("removeLogListener: level:" + level + " listener:" + listener);
		synchronized (this.listeners) {
		synchronized (this.leveledListeners) {
			Vector v = (Vector) this.leveledListeners.get(new Integer(level));
			// The map entry is dropped only when this call removed the last listener of that
			// level, and the level subscription only if it was held, meaning no general listeners
			// exist.
			if (v != null && v.removeElement(listener) && v.isEmpty()) {
				this.leveledListeners.remove(new Integer(level));
				if (this.listeners.isEmpty()) {
					this.rac.removeEventListener("mprm.log.event." + level, (EventListener) this);
				}
			}
		}
		}
	}

	private Enumeration invoke(String method, Class[] argTypes, Object[] argVals) throws ManagementException {
		try {
			// Queries pass false as the sortedInvoke flag and wrap the result in LogEnumerator, so
			// elements reach the caller as LogEntryImpl objects.
			return new LogEnumerator(ref.sortedInvoke(method, argTypes, argVals, false));
		} catch (RPCException exc) {
			exc.printStackTrace();
			throw new ManagementException(exc.getMessage());
		}
	}

	public void close() {
		// The general subscription and any per-level subscriptions are removed here.
		this.rac.removeEventListener("mprm.log.event", (EventListener) this);
		synchronized (this.listeners) {
			synchronized (this.leveledListeners) {
				// Level subscriptions are removed only when no general listener exists, since only
				// then are they held.
				if (this.listeners.isEmpty()) {
					removeLevelSubscriptions();
				}
			}
		}
	}

	private void removeLevelSubscriptions() {
		// Each failed unsubscription is logged and the loop continues, so one failure does not
		// leave the remaining levels subscribed.
		Enumeration e = this.leveledListeners.keys();
		while (e.hasMoreElements()) {
			try {
				this.rac.removeEventListener("mprm.log.event." + e.nextElement(), (EventListener) this);
			} catch (Exception exc) {
				Log.error("SYSTEM.LOG.ENUM", exc);
			}
		}
	}

	public String[] getLogFileNames(String deviceId) throws ManagementException {
		// Both log-file methods always throw, whatever arguments they get.
		throw new ManagementException("getLogFileNames method is no longer supported. Moved to OSGi Device Management Package.");
	}

	public InputStream getLogFile(String deviceId, String logFileName) throws ManagementException {
		throw new ManagementException("getLogFile method is no longer supported. Moved to OSGi Device Management Package.");
	}

}
