/*
 * STAND-IN: stands in for the management server's alert board (AlertBoard, behind the AlertBoardReader
 * admin service), in memory. A real server gathers the alerts from the gateways; this one takes them from
 * its console or a file (see GatewayFeed), keeps those raised and not pulled down, and tells the clients
 * of each with an "mprm.alert.event".
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.alertboard.AlertEvent;
import com.zalnoren.mprm.alert.Alert;
import com.zalnoren.mprm.backend.radmin.alert.AlertBoard;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.alert.AlertEventInfo;
import com.zalnoren.mprm.data.alert.AlertInfo;
import com.zalnoren.mprm.data.alert.AlertSetInfo;
import com.zalnoren.mprm.util.filters.Filter;
import com.zalnoren.mprm.util.filters.LDAP;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;
import com.zalnoren.util.io.Remote;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An alert's properties, which LDAP filters match, are its source (hostId, hostRole, participantId and the
 * rest) with its level and message. An alert set is the alerts with one message. The arguments are read
 * as the client's AlertBoardProxy sends them: a user name first (null for all users; a user sees the alerts
 * that name him or no one), the message of an alert set before the user, and a gateway before a device
 * (the alert's hostId and participantId).
 */
public class AlertBoardService implements AlertBoard, Remote {
	private final StandInServer server;
	private final Vector alerts = new Vector();

	AlertBoardService(StandInServer server) {
		this.server = server;
	}

	public Class[] remoteInterfaces() {
		return new Class[] {AlertBoard.class};
	}

	/**
	 * Adds the alert unless an equal one is up, and tells the alert's users, or all users if it names none.
	 */
	void raise(Alert alert) {
		AlertInfo info = AlertInfo.alertToInfo(alert);
		synchronized (alerts) {
			if (alerts.contains(info)) {
				return;
			}
			alerts.addElement(info);
		}
		server.events.sendEvent(ALERT_EVENT, properties(info), new AlertEventInfo(AlertEvent.RAISED_ALERT, info),
				info.users);
	}

	/**
	 * Removes the alert equal to this one, if one is up, and tells the users as raise did.
	 */
	void pullDown(Alert alert) {
		AlertInfo info = AlertInfo.alertToInfo(alert);
		if (alerts.removeElement(info)) {
			server.events.sendEvent(ALERT_EVENT, properties(info), new AlertEventInfo(AlertEvent.PULLED_ALERT, info),
					info.users);
		}
	}

	/**
	 * @param ldapFilter a filter, or null for all alerts
	 */
	public Enumerator getAlerts(String ldapFilter) throws ManagementException {
		return find(null, null, ldapFilter, null, null, null, null);
	}

	public Enumerator getAlerts(String user, String ldapFilter) throws ManagementException {
		return find(null, user, ldapFilter, null, null, null, null);
	}

	public Enumerator getAlerts(String message, String user, String ldapFilter) throws ManagementException {
		return find(message, user, ldapFilter, null, null, null, null);
	}

	/**
	 * @param roles the host roles, or null for all alerts of backend hosts
	 */
	public Enumerator getBackendAlerts(String user, String[] roles) throws ManagementException {
		return find(null, user, null, roles == null ? new String[0] : roles, null, null, null);
	}

	public Enumerator getBackendAlerts(String[] roles) throws ManagementException {
		return getBackendAlerts(null, roles);
	}

	public Enumerator getGatewayAlerts(String gatewayId) throws ManagementException {
		return find(null, null, null, null, gatewayId, null, null);
	}

	public Enumerator getGatewayAlerts(String user, String gatewayId) throws ManagementException {
		return find(null, user, null, null, gatewayId, null, null);
	}

	public Enumerator getDeviceAlerts(String gatewayId, String deviceId) throws ManagementException {
		return find(null, null, null, null, gatewayId, deviceId, null);
	}

	public Enumerator getDeviceAlerts(String user, String gatewayId, String deviceId) throws ManagementException {
		return find(null, user, null, null, gatewayId, deviceId, null);
	}

	/**
	 * @return the alert sets of the alerts the user sees that match the filter; the time that would group
	 *         them further is not used
	 */
	public AlertSetInfo[] getDistinctAlertSetsByLdapFilter(int timeToGroup, String user, String ldapFilter)
			throws ManagementException {
		Hashtable sets = new Hashtable();
		find(null, user, ldapFilter, null, null, null, sets);
		return (AlertSetInfo[]) sets.values().toArray(new AlertSetInfo[sets.size()]);
	}

	/**
	 * @return the set of all alerts with the message, or null if none is up
	 */
	public AlertSetInfo getAlertSetInfo(String message) throws ManagementException {
		Hashtable sets = new Hashtable();
		find(message, null, null, null, null, null, sets);
		return (AlertSetInfo) sets.get(message);
	}

	/**
	 * @param roles null for all alerts, or the roles, any of which the alert's hostRole must be (none: any)
	 * @param sets if not null, the alert sets by message are made here
	 */
	private Enumerator find(String message, String user, String ldapFilter, String[] roles, String gatewayId,
			String deviceId, Hashtable sets) throws ManagementException {
		Filter filter = ldapFilter == null ? null : LDAP.createFilter(ldapFilter);
		Vector found = new Vector();
		Object[] all = alerts.toArray();
		for (int i = 0; i < all.length; i++) {
			AlertInfo info = (AlertInfo) all[i];
			Hashtable properties = properties(info);
			if ((message == null || message.equals(info.message)) && (user == null || visible(info, user))
					&& (filter == null || filter.match(properties)) && (roles == null || role(properties, roles))
					&& (gatewayId == null || gatewayId.equals(properties.get(Alert.HOST_ID)))
					&& (deviceId == null || deviceId.equals(properties.get(Alert.PARTICIPANT_ID)))) {
				found.addElement(info);
				if (sets != null) {
					AlertSetInfo set = (AlertSetInfo) sets.get(info.message);
					if (set == null) {
						set = new AlertSetInfo(info.message, user, ldapFilter);
						sets.put(info.message, set);
					}
					set.count++;
					set.level = Math.max(set.level, info.level);
					set.time = Math.max(set.time, info.time);
				}
			}
		}
		return new ListEnumerator(found);
	}

	private static boolean visible(AlertInfo info, String user) {
		for (int i = 0; info.users != null && i < info.users.length; i++) {
			if (user.equals(info.users[i])) {
				return true;
			}
		}
		return info.users == null || info.users.length == 0;
	}

	private static boolean role(Hashtable properties, String[] roles) {
		Object role = properties.get(Alert.HOST_ROLE);
		for (int i = 0; role != null && i < roles.length; i++) {
			if (roles[i].equals(role)) {
				return true;
			}
		}
		return role != null && roles.length == 0;
	}

	private static Hashtable properties(AlertInfo info) {
		Hashtable properties = OSGiDeviceTypes.copy(info.source);
		properties.put("level", new Integer(info.level));
		properties.put("message", info.message);
		return properties;
	}
}
