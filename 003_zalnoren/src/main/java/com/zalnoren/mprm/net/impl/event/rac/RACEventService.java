/*
 * Client-side event service: keeps a table from event type to a Vector of ListenerRegistration and
 * tells the engine, over the P2P connection, which types and plain filters it wants. Incoming
 * "event" connections are decoded in acceptConnection, wrapped in an EventImpl and queued with a
 * snapshot of that type's listeners. A pooled EventDispatcherThread drains the queue, and a flag
 * guarded by this object's lock decides when a new one is started. Registrations can be moved
 * between clients with unregisterListenersOfRAC followed by importListeners, and reregister
 * replays every type on a new connection.
 */
package com.zalnoren.mprm.net.impl.event.rac;

import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;
import com.zalnoren.mprm.net.impl.event.EventImpl;
import com.zalnoren.mprm.net.impl.event.EventMarshaller;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * Engine notifications service for the remote access client. The service
 * hosts the listeners and provides methods for adding/removing listeners 
 * using the management engine sockets.
 */
public class RACEventService extends EventMarshaller implements ServiceConnectionAcceptor {

	/**
	 * Event type String to Vector of ListenerRegistration; changes are made while holding this
	 * table's lock.
	 */
	private Hashtable listeners = new Hashtable();
	private P2PConnection connection;
	/**
	 * FIFO queue of EventDispatcher, guarded by this object's lock.
	 */
	private LinkedList pendingEvents = new LinkedList();
	/**
	 * Set when a dispatcher thread is started and cleared only when that thread finds the queue
	 * empty, both under this lock, so an event queued after the drain ends always starts a new
	 * thread.
	 */
	private boolean evendDispatcherThreadScheduled;
	private EventDispatcherThread eventDispatcherThread;
	private ThreadPoolManager threadPool;
	
	/**
	 * Constructor.
	 *
	 * @param connection The parent connection
	 */
	public RACEventService(ThreadPoolManager threadPool, P2PConnection connection) {
		this.connection = connection;
		this.threadPool = threadPool;
		connection.setConnectionAcceptor("event", this);
	}
	
	/**
	 * Registers a listener that is interested for the certain event
	 * type.
	 *
	 * @param eventType The listened event type
	 * @param listener The listener instance
	 * @param rac The owning remote access client
	 */
	public void addEventListener(String eventType, EventListener listener,
			RemoteAccessClient rac) throws ManagementException {
		addEventListener(eventType, null, listener, rac);
	}
	
	/**
	 * Registers a listener that is interested for the certain event
	 * type.
	 *
	 * @param eventType The listened event type
	 * @param listener The listener instance
	 */
	public void addEventListener(String eventType, Dictionary properties, EventListener listener,
			RemoteAccessClient rac) throws ManagementException {
		Log.debug("SYSTEM.NET.EVENT", "Adding listener for event type: "+eventType);
		boolean toRegister = true;
		boolean toAdd = true;
		ListenerRegistration added = null;
		Vector list;
		// Same listener reference: no new entry, and if its properties are also equal the method
		// returns without sending. Otherwise the properties are updated in place. Another listener
		// with equal properties suppresses the remote send. E.g. list {L1, null props} plus L2
		// with null props: L2 is appended and nothing is sent.
		synchronized (listeners) {
			list = (Vector)listeners.get(eventType);
			if (list == null) {
				list = new Vector();
				listeners.put(eventType, list);
			} else {
				for (int i = 0; i < list.size(); i++) {
					ListenerRegistration reg = (ListenerRegistration)list.elementAt(i);
					if (reg.getEventListener() == listener) {
						toAdd = false;
						if (propertiesEquals(reg.getProperties(), properties)) {
							return;
						}
						reg.setProperties(properties);
					} else {
						if (propertiesEquals(reg.getProperties(), properties)) {
							toRegister = false;
						}
					}
				}
			}
			if (toAdd) {
				added = new ListenerRegistration(rac, listener, eventType, properties);
				list.addElement(added);
			}
		}
		if (toRegister) {
			try {
				// Sends the filters of the whole list, built outside the table lock, so the engine
				// sees every listener's filter for the type.
				registerRemoteEventType(eventType, properties, toCustomFilters(list));
			} catch (ManagementException e) {
				// Only the new registration is dropped locally; the type entry goes when it is empty.
				synchronized (listeners) {
					if (added != null) {
						list.removeElement(added);
					}
					// Removes the entry only if the table still maps the type to this same list.
					if (list.isEmpty() && listeners.get(eventType) == list) {
						listeners.remove(eventType);
					}
				}
				throw e;
			}
		}
	}
	
	/**
	 * Removes a listener that is registered for the certain event.
	 *
	 * @param eventType The listened event type
	 * @param listener The listener instance
	 */
	public void removeEventListener(String eventType, EventListener listener) {
		Log.debug("SYSTEM.NET.EVENT", "Removing listener for event type: "+eventType);
		boolean toUnregister = false;
		boolean toReregister = false;
		Dictionary regProperties = null;
		Vector list;
		synchronized (listeners) {
			list = (Vector)listeners.get(eventType);
			if (list == null) {
				return;
			}
			// Also locks the list because toCustomFilters locks it while reading.
			synchronized (list) {
				for (int i = 0; i < list.size(); i++) {
					ListenerRegistration reg = (ListenerRegistration)list.elementAt(i);
					if (reg.getEventListener() == listener) {
						// Unregistering before removal stops delivery through snapshots already
						// queued with this registration.
						reg.unregister();
						list.removeElementAt(i);
						// Re-registration is needed only if the removed registration carried
						// properties; it uses the first remaining registration's properties, and a
						// failure is only logged.
						if (reg.getProperties() != null) {
							toReregister = true;
						}
						break;
					}
				}
				if (list.size() == 0) {
					listeners.remove(eventType);
					toUnregister = true;
				} else {
					regProperties = ((ListenerRegistration)list.firstElement()).getProperties();
				}
			}
		}
		if (toUnregister) {
			unregisterRemoteEventType(eventType);
		} else if (toReregister) {
			try {
				registerRemoteEventType(eventType, regProperties, toCustomFilters(list));
			} catch (ManagementException e) {
				Log.error("SYSTEM.NET.EVENT", e);
			}
		}
	}

	/**
	 * @return the removed registrations by event type, in the form that importListeners takes
	 */
	public Hashtable unregisterListenersOfRAC(RemoteAccessClient rac) {
		Hashtable removed = new Hashtable();
		// Iterates clones of the table and of each list because removeEventListener changes the
		// originals.
		Hashtable listeners = (Hashtable)this.listeners.clone();
		for (Iterator entries = listeners.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			String eventType = (String)entry.getKey();
			Vector listenersList = (Vector)((Vector)entry.getValue()).clone();
			for (int i = 0; i < listenersList.size(); i++) {
				ListenerRegistration reg = (ListenerRegistration)listenersList.elementAt(i);
				if (reg.getRemoteAccessClient() == rac) {
					removeEventListener(eventType, reg.getEventListener());
					Vector own = (Vector)removed.get(eventType);
					if (own == null) {
						own = new Vector();
						removed.put(eventType, own);
					}
					// The collected registrations are already unregistered; importListeners uses
					// only their properties and listener to build fresh ones.
					own.addElement(reg);
				}
			}
		}
		return removed;
	}

	public void reregister(P2PConnection connection) throws ManagementException {
		this.connection = connection;
		connection.setConnectionAcceptor("event", this);
		// Replays each non-empty type with its first registration's properties; the first failure
		// is thrown and skips the remaining types.
		Hashtable listeners = (Hashtable)this.listeners.clone();
		Enumeration types = listeners.keys();
		while (types.hasMoreElements()) {
			String type = (String) types.nextElement();
			Vector list = (Vector)listeners.get(type);
			if (list != null && list.size() > 0) {
				registerRemoteEventType(type, ((ListenerRegistration)list.firstElement()).getProperties(), toCustomFilters(list));
			}
		}
	}

	public void importListeners(Hashtable imported, RemoteAccessClient rac) {
		for (Enumeration keys = imported.keys(); keys.hasMoreElements();) {
			String eventType = (String) keys.nextElement();
			Vector list = (Vector)imported.get(eventType);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					try {
						ListenerRegistration reg = (ListenerRegistration)list.elementAt(i);
						// A failure for one listener is logged and the rest are still imported.
						addEventListener(eventType, reg.getProperties(), reg.getEventListener(), rac);
					} catch (ManagementException e) {
						Log.error("SYSTEM.NET.EVENT", e);
					}
				}
			}
		}
	}

	public Hashtable exportListeners() {
		// Returns the internal table itself, so the caller sees later additions and removals.
		return listeners;
	}
	
	/**
	 * Sends information about the listener type.
	 *
	 * @param eventType The listened event type
	 * @param properties The event properties
	 * @param filters The plain text filters for the event
	 */
	private void registerRemoteEventType(String eventType, Dictionary properties, String[] filters) 
			throws ManagementException {
		// Base value 16, with bit 0x20 added when event.remote.ras.only is "true" in any case,
		// giving 48.
		int listenerType = 16;
		if (properties != null) {
			String remoteRASOnly = (String)properties.get("event.remote.ras.only");
			if (remoteRASOnly != null && remoteRASOnly.equalsIgnoreCase("true")) {
				listenerType |= 0x20;
			}
		}
		try {
			sendRACListenerTypeRegistration(connection, eventType, listenerType, filters);
		} catch (IOException e) {
			throw new ManagementException(e);
		}
	}
	
	/**
	 * Sends information for unregistering a listener.
	 * 
	 * @param eventType The listened event type
	 */
	private void unregisterRemoteEventType(String eventType) {
		sendRACListenerTypeUnregistration(connection, eventType);
	}

	/**
	 * Accepts and redirects incoming management engine 
	 * connections.
	 *
	 * @param conn The accepted connection
	 */
	public void acceptConnection(MultiplexedConnection conn) {
		try {
			DataInputStream in = conn.openDataInputStream();
			
			// read event type
			int op = in.read();
			if (op == 1) {
				String eventType = in.readUTF();
				Dictionary eventProperties = DictionaryStreamer.readDictionary(in, Hashtable.class);
				String userRole = readAsciiString(in);
				Log.debug("SYSTEM.NET.EVENT", "Unmarshalling event "+eventType);
				Vector list = (Vector)listeners.get(eventType);
				//No local listeners for this event type: do not read the data,
				//just close the connection
				if (list == null || list.size() == 0) {
					conn.close();
					return;
				}
				ListenerRegistration reg = (ListenerRegistration)list.elementAt(0);
				// Deserializes with the class loader of the first registered listener's class.
				Object data = readObject(in, reg.getEventListener().getClass().getClassLoader());
				String[] targetUsers = null;
				// A zero count leaves targetUsers null, which matchUser treats as a global event.
				int targetUsersLen = in.readUnsignedShort();
				if (targetUsersLen > 0) {
					targetUsers = new String[targetUsersLen];
					for (int i = 0; i < targetUsersLen; i++) {
						targetUsers[i] = in.readUTF();
					}
				}
				notifyListeners(list, eventType, data, eventProperties, userRole, targetUsers);
				OutputStream out = conn.openOutputStream();
				// Replies with a single zero byte once the event is queued, not once it is
				// delivered.
				out.write(0);
				out.close();
			} else {
				Log.error("SYSTEM.NET.EVENT", "Unknown event code !!!!");
				conn.close();
			}
		} catch (Exception e) {
			Log.error("SYSTEM.NET.EVENT", e);
			try {
				conn.close();
			} catch (Exception ee) {
			}
		}
	}

	private void notifyListeners(Vector list, String eventType, Object data, Dictionary eventProperties, String userRole, String[] targetUsers) {
		Log.debug("SYSTEM.NET.EVENT", "Event ", eventType, " Data: ", data, " Properties: ", eventProperties);
		EventImpl event = new EventImpl(
			eventType,
			data,
			null, 
			false,
			eventProperties,
			userRole);
		// The snapshot keeps later adds and removes out of this event's delivery list, while
		// unregister flags still apply.
		Vector cloned = (Vector)list.clone();
		synchronized (this) {
			// Adds while at most 10000 are queued, so the queue peaks at 10001 and later events
			// are dropped without a log.
			if (pendingEvents.size() > 10000) {
				//Do not queue any more events if there are already more than 10000
				return;
			}
			pendingEvents.add(new EventDispatcher(event, cloned, targetUsers));
			if(!evendDispatcherThreadScheduled) {
				evendDispatcherThreadScheduled = true;
				eventDispatcherThread = new EventDispatcherThread(this);
				execute(eventDispatcherThread);
			} else {
				// A dispatcher stuck in one listener is only found when another event arrives; the
				// check stops it and a replacement drains the queue while the flag stays set.
				if (eventDispatcherThread.isListenerCallTimedOut()) {
					eventDispatcherThread = new EventDispatcherThread(this);
					execute(eventDispatcherThread);
				} 
			}
		}
	}

	protected void execute(Runnable eventBrodaster) {
		// Protected so a subclass can run dispatch elsewhere.
		threadPool.execute(eventBrodaster, "Event Broadcast Thread");
	}

	private String[] toCustomFilters(Vector listenerRegistrations) {
		synchronized (listenerRegistrations) {
			// One registration yields its filter or null. For several, any registration without a
			// filter yields null, and duplicates are dropped in first-seen order:
			// "(a=1)","(a=1)","(b=2)" give {"(a=1)","(b=2)"}. An empty list gives an empty array.
			if (listenerRegistrations.size() == 1) {
				String filter = ((ListenerRegistration)listenerRegistrations.firstElement()).getPlainFilter(); 
				return filter != null ? new String[] {filter} : null;
			} else {
				Vector temp = new Vector(listenerRegistrations.size());
				for (int i = 0; i < listenerRegistrations.size(); i++) {
					String filter = ((ListenerRegistration)listenerRegistrations.elementAt(i)).getPlainFilter();
					if (filter == null) {
						return null;
					}
					if (!temp.contains(filter)) {
						temp.addElement(filter);
					}
				}
				return (String[])(String[])temp.toArray(new String[temp.size()]);
			}
		}
	}
	
	private boolean propertiesEquals(Dictionary props1, Dictionary props2) {
		if (props1 == null) {
			return props2 == null;
		}
		if (props2 == null) {
			return false;
		}
		// Null-safe and relies on the first dictionary's equals, which for Hashtable compares the
		// mappings.
		return props1.equals(props2);
	}

	public synchronized EventDispatcher pollEventForDispatching() {
		// Shares this lock with notifyListeners, so the flag clear and a new add cannot
		// interleave.
		EventDispatcher result = (EventDispatcher)pendingEvents.poll();
		if (result == null) {
			//Empty queue, no more elements
			evendDispatcherThreadScheduled = false;
		}
		return result;
	}
	
}
