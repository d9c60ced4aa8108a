/*
 * STAND-IN: part of the stand-in management server (see StandInServer). Stands in for the management server's
 * control unit agent (ControlUnitAgent): the server end of the binary control unit protocol that 003's
 * DataSerialization and CUProxyImpl speak, answered from control units in memory.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.impl.rpc.ExportedObjectInfo;
import com.zalnoren.mprm.net.impl.rpc.RPCNode;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.mprm.util.filters.Filter;
import com.zalnoren.mprm.util.filters.LDAP;
import com.zalnoren.util.io.Remote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.HierarchyListener;
import org.welnetra.services.cu.StateVariableListener;
import org.welnetra.services.cup.data.CUEventSubscription;
import org.welnetra.services.cup.data.ControlUnitInfo;
import org.welnetra.services.cup.data.HEventSubscription;
import org.welnetra.services.cup.data.SVEventSubscription;

/**
 * Serves one set of control units: the server's devices, or, as the agent chosen by a filter such as
 * {@code (&(mbs.control.type=mprm.osgi.device)(mbs.control.id=gw1))}, the components of one device. A request is
 * a request id, a type byte and the request's fields; the reply is the request id, the reply type, an error block
 * and, without an error, the reply's fields. The events of a subscription are replies of type 246 sent on
 * {@code mprm.systemcu.listener.<subscription id>}; a subscription's listener properties may hold an LDAP filter
 * under {@code mbs.control.event.filter} over mbs.control.type, mbs.control.id and mbs.control.event.type (1 unit
 * added, 2 removed).
 */
public class ControlUnitAgentService implements ControlUnitAgent, Remote, ControlUnitListener, StateVariableListener,
		HierarchyListener {
	/** The protocol version the handshake answers. */
	static final String VERSION = "1.0";
	/** The icon of every type: a blank placeholder. */
	static final String ICON = "/control-unit.png";
	private static final String NULL = MemoryControlUnit.NULL;

	private final ControlUnits units;
	private final ServerEventService events;
	/** The RPC node that exports the agents. */
	private final RPCNode rpc;
	/** Subscription id to the subscriptions for CU, state variable and hierarchy events. */
	private final Hashtable subscriptions = new Hashtable();
	/** The agents of the devices' components, by device (type:id). */
	private final Hashtable componentAgents = new Hashtable();

	public ControlUnitAgentService(ControlUnits units, ServerEventService events, RPCNode rpc) {
		this.units = units;
		this.events = events;
		this.rpc = rpc;
		units.addListener(this);
	}

	public Class[] remoteInterfaces() {
		return new Class[] {ControlUnitAgent.class};
	}

	/**
	 * @return the agent of the components of the unit that the filter matches by mbs.control.type and
	 *         mbs.control.id
	 * @throws ManagementException if no unit matches
	 */
	public synchronized ControlUnitAgentService getAgent(String filter) throws ManagementException {
		Filter match = LDAP.createFilter(filter);
		MemoryControlUnit[] all = units.getUnits(null);
		for (int i = 0; i < all.length; i++) {
			if (match.match(eventProperties(all[i].getType(), all[i].getId(), 0))) {
				ControlUnitAgentService agent = (ControlUnitAgentService) componentAgents.get(all[i].toString());
				if (agent == null) {
					agent = new ControlUnitAgentService(all[i].getComponents(), events, rpc);
					componentAgents.put(all[i].toString(), agent);
				}
				return agent;
			}
		}
		throw new ManagementException("No control unit agent for " + filter);
	}

	public InputStream processRequest(byte[] request) throws ManagementException {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
			String requestId = StringStreamer.readString(in);
			int type = in.read();
			if (type < 1 || type > 9) {
				throw new ManagementException("Unknown control unit request type " + type);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Exception error = null;
			try {
				reply(type, in, new DataOutputStream(body));
			} catch (Exception e) {
				error = e;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// 1 handshake is answered by 255, 2 subscribe by 247, 3 types by 254, ... 9 icon by 248
			writeHeader(out, requestId, type == 1 ? 255 : type == 2 ? 247 : 257 - type, error);
			body.writeTo(out);
			return new ByteArrayInputStream(bytes.toByteArray());
		} catch (IOException e) {
			throw new ManagementException(e);
		}
	}

	/**
	 * Writes the reply's fields; the body is dropped when it throws.
	 */
	private void reply(int type, DataInputStream in, DataOutputStream out) throws Exception {
		switch (type) {
			case 1:
				StringStreamer.writeString(out, VERSION);
				break;
			case 2:
				subscribe(in);
				break;
			case 3:
				out.writeBoolean(true);
				out.writeShort(OSGiDeviceTypes.TYPES.length);
				for (int i = 0; i < OSGiDeviceTypes.TYPES.length; i++) {
					StringStreamer.writeStringArray(out, new String[] {OSGiDeviceTypes.TYPES[i][0], OSGiDeviceTypes.VERSION});
				}
				break;
			case 4:
				writeUnits(in, out);
				break;
			case 5:
				ObjectStreamer.writeValue(out, units.invoke(StringStreamer.readString(in), StringStreamer.readString(in),
						StringStreamer.readString(in), ObjectStreamer.readValue(in)));
				break;
			case 6:
				StringStreamer.writeString(out, units.create(StringStreamer.readString(in), StringStreamer.readString(in),
						ObjectStreamer.readValue(in)));
				break;
			case 7:
				units.destroy(StringStreamer.readString(in), StringStreamer.readString(in));
				break;
			case 8:
				String cuType = StringStreamer.readString(in);
				byte[] xml = metatype(cuType);
				StringStreamer.writeString(out, cuType);
				out.writeBoolean(true);
				out.writeInt(xml.length);
				out.write(xml);
				out.writeBoolean(false);
				break;
			default:
				boolean byUrl = in.readBoolean();
				String iconType = StringStreamer.readString(in);
				// by url only the url of the type's icon names an icon; by definition and size every type has it
				boolean known = typeRow(iconType) != null && (!byUrl || ICON.equals(StringStreamer.readString(in)));
				out.writeBoolean(known);
				if (known) {
					byte[] icon = ObjectStreamer.toByteArray(ControlUnitAgentService.class.getResourceAsStream(ICON));
					out.writeInt(icon.length);
					out.write(icon);
				}
		}
	}

	/**
	 * Reads the common fields (type, mode, parent flag, state variable names, request mode) and then, by the
	 * request mode, nothing (65 all units), ids (67), the parent (66) or a finder and its arguments (68).
	 */
	private void writeUnits(DataInputStream in, DataOutputStream out) throws Exception {
		String cuType = StringStreamer.readString(in);
		int cuMode = in.read();
		boolean parentInfo = in.readBoolean();
		String[] names = StringStreamer.readStringArray(in);
		int requestMode = in.read();
		MemoryControlUnit[] found;
		if (requestMode == 67) {
			String[] ids = StringStreamer.readStringArray(in);
			Vector existing = new Vector();
			for (int i = 0; i < ids.length; i++) {
				if (units.get(cuType, ids[i]) != null) {
					existing.addElement(units.get(cuType, ids[i]));
				}
			}
			found = (MemoryControlUnit[]) existing.toArray(new MemoryControlUnit[existing.size()]);
		} else if (requestMode == 66) {
			found = units.getSubUnits(StringStreamer.readString(in), StringStreamer.readString(in), cuType);
		} else if (requestMode == 68) {
			found = units.find(cuType, StringStreamer.readString(in), ObjectStreamer.readValue(in));
		} else {
			found = units.getUnits(cuType);
		}
		out.writeBoolean(true);
		out.writeInt(found.length);
		for (int i = 0; i < found.length; i++) {
			info(found[i], cuMode, names, parentInfo).write(out);
		}
	}

	/**
	 * @param mode 0 without state, else with the state variables of the names (all for null)
	 */
	private static ControlUnitInfo info(MemoryControlUnit unit, int mode, String[] names, boolean parentInfo) {
		ControlUnitInfo[] parents = null;
		if (parentInfo) {
			MemoryControlUnit[] all = unit.getParents();
			parents = new ControlUnitInfo[all.length];
			for (int i = 0; i < all.length; i++) {
				parents[i] = new ControlUnitInfo(all[i].getType(), all[i].getId(), 0, null, null);
			}
		}
		return new ControlUnitInfo(unit.getType(), unit.getId(), mode, parents, mode == 0 ? null : unit.getState(names));
	}

	/**
	 * A subscription without any part closes the subscription of its id.
	 */
	private void subscribe(DataInputStream in) throws IOException {
		String subscriptionId = StringStreamer.readString(in);
		Object[] subscription = {in.readBoolean() ? new CUEventSubscription(in) : null,
				in.readBoolean() ? new SVEventSubscription(in) : null, in.readBoolean() ? new HEventSubscription(in) : null};
		if (in.readBoolean()) {
			// the state variables to send per type are not told apart: CU events carry all or none
			DictionaryStreamer.readDictionary(in, new Hashtable());
		}
		if (subscription[0] == null && subscription[1] == null && subscription[2] == null) {
			subscriptions.remove(subscriptionId);
		} else {
			subscriptions.put(subscriptionId, subscription);
		}
	}

	static byte[] metatype(String type) throws IOException {
		String[] row = typeRow(type);
		if (row == null) {
			throw new IllegalArgumentException("Unknown control unit type " + type);
		}
		StringBuffer xml = new StringBuffer("<!DOCTYPE metatype-provider SYSTEM \"metatype-provider.dtd\">\n")
				.append("<metatype-provider><objectclass><name>").append(row[1]).append("</name><id>").append(type)
				.append("</id><description/><icon size=\"16\">").append(ICON).append("</icon>")
				.append("<attribute modifier=\"out\"><name>Parent types</name><id>mbs.control.parent.type</id>")
				.append("<description/><type>&string;</type>");
		if (row.length > 2) {
			xml.append("<cardinality>").append(row.length - 2).append("</cardinality><value><array>");
			for (int i = 2; i < row.length; i++) {
				xml.append("<scalar>").append(row[i]).append("</scalar>");
			}
			xml.append("</array></value>");
		}
		return xml.append("</attribute></objectclass></metatype-provider>").toString().getBytes("UTF-8");
	}

	private static String[] typeRow(String type) {
		for (int i = 0; i < OSGiDeviceTypes.TYPES.length; i++) {
			if (OSGiDeviceTypes.TYPES[i][0].equals(type)) {
				return OSGiDeviceTypes.TYPES[i];
			}
		}
		return null;
	}

	/**
	 * The error block: a flag, then the message and the stack trace (at most 65535 bytes).
	 */
	private static void writeHeader(DataOutputStream out, String requestId, int type, Exception error) throws IOException {
		StringStreamer.writeString(out, requestId);
		out.write(type);
		out.writeBoolean(error != null);
		if (error != null) {
			StringStreamer.writeString(out, String.valueOf(error.getMessage()));
			ByteArrayOutputStream trace = new ByteArrayOutputStream();
			error.printStackTrace(new PrintStream(trace, true));
			int length = Math.min(trace.size(), 65535);
			out.writeShort(length);
			out.write(trace.toByteArray(), 0, length);
		}
	}

	private static Hashtable eventProperties(String type, String id, int eventType) {
		Hashtable properties = new Hashtable();
		properties.put("mbs.control.type", type);
		properties.put("mbs.control.id", id);
		properties.put("mbs.control.event.type", new Integer(eventType));
		return properties;
	}

	/**
	 * @return whether the subscription takes the event
	 */
	private static boolean matches(Dictionary listenerProperties, Hashtable eventProperties) {
		Object filter = listenerProperties == null ? null : listenerProperties.get("mbs.control.event.filter");
		try {
			return filter == null || LDAP.createFilter((String) filter).match(eventProperties);
		} catch (ManagementException e) {
			Log.error("SYSTEM.CU", e);
			return false;
		}
	}

	public void controlUnitEvent(int eventType, String type, String id) {
		MemoryControlUnit unit = units.get(type, id);
		if (eventType == 2) {
			// unexported, so that a client that holds a destroyed device's agent asks for the new device's
			ExportedObjectInfo agent = rpc.getExportedObject(System.identityHashCode(componentAgents.remove(type + ':' + id)));
			if (agent != null) {
				rpc.unexportObject(agent);
			}
		}
		Hashtable properties = eventProperties(type, id, eventType);
		for (Enumeration e = subscriptions.keys(); e.hasMoreElements();) {
			String subscriptionId = (String) e.nextElement();
			CUEventSubscription subscription = (CUEventSubscription) ((Object[]) subscriptions.get(subscriptionId))[0];
			if (subscription != null && matches(subscription.getListenerRegProps(), properties)) {
				// a removed unit is gone: only its type and id are left
				ControlUnitInfo info = unit == null ? new ControlUnitInfo(type, id, 0, null, null)
						: info(unit, subscription.receiveCUStates() ? 2 : 0, null, subscription.receiveParentsInfo());
				sendEvent(subscriptionId, eventType == 1 ? 4 : 16, info);
			}
		}
	}

	public void stateVariableChanged(String type, String id, String varId, Object value) {
		Hashtable properties = eventProperties(type, id, 0);
		Hashtable state = new Hashtable();
		state.put(varId, value == null ? NULL : value);
		for (Enumeration e = subscriptions.keys(); e.hasMoreElements();) {
			String subscriptionId = (String) e.nextElement();
			SVEventSubscription subscription = (SVEventSubscription) ((Object[]) subscriptions.get(subscriptionId))[1];
			if (subscription != null && matches(subscription.getListenerRegProps(), properties)) {
				sendEvent(subscriptionId, 1, new ControlUnitInfo(type, id, 2, null, state));
			}
		}
	}

	public void hierarchyChanged(int eventType, String subType, String subId, String parentType, String parentId) {
		Hashtable properties = eventProperties(subType, subId, 0);
		ControlUnitInfo[] parent = {new ControlUnitInfo(parentType, parentId, 0, null, null)};
		for (Enumeration e = subscriptions.keys(); e.hasMoreElements();) {
			String subscriptionId = (String) e.nextElement();
			HEventSubscription subscription = (HEventSubscription) ((Object[]) subscriptions.get(subscriptionId))[2];
			if (subscription != null && matches(subscription.getListenerRegProps(), properties)) {
				sendEvent(subscriptionId, eventType == 1 ? 0x40 : 0x20, new ControlUnitInfo(subType, subId, 0, parent, null));
			}
		}
	}

	/**
	 * @param kind 4 added, 16 removed, 1 state variables, 0x40 parent added, 0x20 parent removed
	 */
	private void sendEvent(String subscriptionId, int kind, ControlUnitInfo info) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writeHeader(out, subscriptionId, 246, null);
			out.write(kind);
			info.write(out);
			events.sendEventLater("mprm.systemcu.listener." + subscriptionId, null, bytes.toByteArray());
		} catch (IOException e) {
			Log.error("SYSTEM.CU", e);
		}
	}
}
