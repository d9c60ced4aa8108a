/*
 * Forwards alert queries to a remote AlertBoard through a RemoteReference obtained from the
 * RemoteAccessClient at construction, and translates the replies. Returned enumerators are wrapped
 * in AlertAdminEnumerator, and each AlertSetInfo is wrapped in an AlertAdminSet that points back
 * to this proxy. RPC failures are logged and rethrown as ManagementException. Each AlertListener
 * is wrapped in a FilteredEventListener and registered with the client for "mprm.alert.event". The
 * wrapper is kept in a shared vector so removeAlertListener and close can unregister those same
 * objects.
 */
package com.zalnoren.mprm.admin.impl.alert.remote;

import com.zalnoren.mprm.admin.alertboard.AlertBoardReader;
import com.zalnoren.mprm.admin.alertboard.AlertListener;
import com.zalnoren.mprm.admin.alertboard.AlertSet;
import com.zalnoren.mprm.admin.impl.alert.AlertAdminEnumerator;
import com.zalnoren.mprm.admin.impl.alert.AlertAdminSet;
import com.zalnoren.mprm.admin.impl.alert.FilteredEventListener;
import com.zalnoren.mprm.backend.radmin.alert.AlertBoard;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.alert.AlertSetInfo;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.util.Hashtable;
import java.util.Vector;

import org.osgi.service.useradmin.UserAdmin;

/**
 * Provides the interface for access to the alerts' management operations, which are executed remotely.
 * The calls of method of the AlertBoardProxy are translated to remote calls.
 * 
 */
public class AlertBoardProxy implements AlertBoardReader {

	private static final String DEBUG_CATEGORY = "SYSTEM.ALERT";

	private RemoteAccessClient rac;
	private RemoteReference alertReaderRef;

	/**
	 * Holds FilteredEventListener wrappers, not the caller's listeners; add and remove synchronize
	 * on this vector.
	 */
	private Vector listeners = new Vector();
	/**
	 * Stays null when the service lookup in the constructor fails, and is then passed as null to
	 * every FilteredEventListener created later.
	 */
	private UserAdmin userAdmin;

	public AlertBoardProxy(RemoteAccessClient rac) throws ManagementException {
		this.rac = rac;
		this.alertReaderRef = rac.getRemoteReference(AlertBoard.class.getName(),
				getClass());
		// A failed user-admin lookup is only logged as a warning, so the proxy is still built; a
		// failure from getRemoteReference above is not caught and aborts construction.
		try {
			userAdmin = (UserAdmin) rac.getService("com.zalnoren.mprm.admin.useradmin.AUserAdmin");
		} catch (ManagementException me) {
			Log.warning(DEBUG_CATEGORY, me.toString());
		}
	}

	public Enumerator getAlerts(String userName) throws ManagementException {
		// Uses the two-string remote signature with a null filter, the same call
		// getByLdapFilter(user, filter) makes.
		return invoke("getAlerts", new Class[] { String.class, String.class },
				new String[] { userName, null });
	}

	public Enumerator getAlerts() throws ManagementException {
		// A single null argument selects the one-string remote overload, the same one
		// getByLdapFilter(filter) uses.
		return invoke("getAlerts", new Class[] { String.class },
				new String[] { null });
	}

	public Enumerator getByLdapFilter(String user, String filter)
			throws ManagementException {
		return invoke("getAlerts", new Class[] { String.class, String.class },
				new String[] { user, filter });
	}

	public Enumerator getByLdapFilter(String domain, String user, String filter)
			throws ManagementException {
		return invoke("getAlerts", new Class[] { String.class, String.class, String.class }, new String[] { domain, user, filter });
	}

	public Enumerator getByLdapFilter(String filter)
					throws ManagementException {
		return invoke("getAlerts", new Class[] { String.class },
				new String[] { filter });
	}
	
	public Enumerator getBackendAlerts(String userName, String[] hostRoleFilter)
			throws ManagementException {
		return invoke("getBackendAlerts", new Class[] { String.class,
				String[].class }, new Object[] { userName, hostRoleFilter });
	}

	public Enumerator getBackendAlerts(String[] hostRoleFilter)
			throws ManagementException {
		return invoke("getBackendAlerts",
				new Class[] { String[].class }, new Object[] { hostRoleFilter });
	}

	public Enumerator getGatewayAlerts(String userName, String gatewayId)
			throws ManagementException {
		return invoke("getGatewayAlerts", new Class[] { String.class,
				String.class }, new String[] { userName, gatewayId });
	}

	public Enumerator getGatewayAlerts(String gatewayId)
			throws ManagementException {
		return invoke("getGatewayAlerts", new Class[] { String.class },
				new String[] { gatewayId });
	}

	public Enumerator getDeviceAlerts(String deviceType, String deviceId)
			throws ManagementException {
		return invoke("getDeviceAlerts", new Class[] { String.class,
				String.class }, new String[] { deviceType, deviceId });
	}

	public Enumerator getDeviceAlerts(String userName, String deviceType,
			String deviceId) throws ManagementException {
		String[] args = new String[] { userName, deviceType, deviceId };
		return invoke("getDeviceAlerts", new Class[] { String.class,
				String.class, String.class }, args);

	}

	public AlertSet[] getDistinctAlertSetsByLdapFilter(int timeToGroup,
			String domain, String filter) throws ManagementException {
		try {
			// The remote side returns plain AlertSetInfo data; each entry is wrapped so the
			// resulting sets can call back through this proxy.
			AlertSetInfo[] altRefs = (AlertSetInfo[]) alertReaderRef.invoke(
					"getDistinctAlertSetsByLdapFilter", new Class[] { int.class,
							String.class, String.class }, new Object[] { new Integer(timeToGroup), domain, filter });

			AlertSet[] alertSet = new AlertSet[altRefs.length];
			for (int i = 0; i < alertSet.length; i++) {
				alertSet[i] = new AlertAdminSet(this, (AlertSetInfo) altRefs[i]);
			}
			return alertSet;
		} catch (RPCException e) {
			Log.error(DEBUG_CATEGORY, e);
			throw new ManagementException(e.getMessage());
		}
	}

	public AlertSet getAlertSetInfo(String reference)
			throws ManagementException {
		try {
			AlertSetInfo alertSetInfo = (AlertSetInfo) alertReaderRef.invoke(
					"getAlertSetInfo", new Class[] { String.class },
					new Object[] { reference });

			// A null reply from the remote board yields a null AlertSet rather than an exception.
			AlertSet alertRef = null;
			if (alertSetInfo != null) {
				alertRef = new AlertAdminSet(this, alertSetInfo);
			}
			return alertRef;
		} catch (RPCException e) {
			Log.error(DEBUG_CATEGORY, e);
			throw new ManagementException(e.getMessage());
		}
	}

	public void addAlertListener(AlertListener l) throws ManagementException {
		addAlertListener(l, null, null);
	}

	public void addAlertListener(AlertListener l, String domain, String filter) throws ManagementException {
		synchronized (listeners) {
			// contains compares with FilteredEventListener.equals, so whether a repeated
			// registration is skipped depends on that method.
			FilteredEventListener el = new FilteredEventListener(this, userAdmin, domain, filter, l);
			if (!listeners.contains(el)) {
				// A non-empty filter goes to the client as the "event.custom.filter" property; a
				// null or empty filter registers without properties.
				if ((filter != null) && (filter.length() > 0)) {
					Hashtable customFilter = new Hashtable();
					customFilter.put("event.custom.filter", filter);
					rac.addEventListener("mprm.alert.event", customFilter, el);
				} else {
					rac.addEventListener("mprm.alert.event", el);
				}
				listeners.addElement(el);
			}
		}
	}

	public void removeAlertListener(AlertListener l) {
		synchronized (listeners) {
			int n = listeners.size();
			// Removes every wrapper whose alertListener equals l, including one listener
			// registered under several filters. After removeElementAt shifts the later elements
			// left, i-- and n-- keep the index aligned. For [A,B,A] removing A: i=0 matches, so
			// the list becomes [B,A] with n=2, and i returns to 0; B is skipped at i=0; A matches
			// at i=1, leaving [B] with n=1.
			for (int i = 0; i < n; i++) {
				FilteredEventListener el = (FilteredEventListener) listeners
						.elementAt(i);
				if (el.alertListener.equals(l)) {
					rac.removeEventListener("mprm.alert.event", el);
					listeners.removeElementAt(i--);
					n--;
				}
			}
		}
	}

	/**
	 * Shared path for every enumerator-returning query: calls the remote method by name and
	 * parameter types, then wraps the result.
	 */
	private Enumerator invoke(String methodName, Class[] paramTypes,
			Object[] params) throws ManagementException {
		try {
			Enumerator rv = new AlertAdminEnumerator(
					(Enumerator) this.alertReaderRef.invoke(methodName,
							paramTypes, params));

			// The debug line lists each argument followed by ", " and ends with the hash code of
			// the wrapped enumerator.
			String debugStr = " Invoked " + methodName + "(";
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					debugStr += params[i] + ", ";
				}
			}
			debugStr += ") RETURNED: "
					+ ((rv == null) ? "null" : new Integer(rv.hashCode()).toString());
			Log.debug(DEBUG_CATEGORY, debugStr);

			return rv;
		} catch (RPCException e) {
			// The full RPCException goes only to the log; the ManagementException carries just its
			// message.
			Log.error(DEBUG_CATEGORY, e);
			throw new ManagementException(e.getMessage());
		}
	}

	public void close() {
		// Unregisters each stored wrapper from the client and then empties the list, so later
		// removeAlertListener calls find nothing to remove.
		for ( int i=0, n=listeners.size(); i< n; i++ ) {
			rac.removeEventListener(
					"mprm.alert.event",
					(FilteredEventListener) listeners.elementAt(i) );
		}
		listeners.clear();
	}
}
