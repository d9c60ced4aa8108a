package org.welnetra.services.cup;

import java.io.IOException;
import java.util.Dictionary;

import org.welnetra.services.cup.data.CUEventSubscription;
import org.welnetra.services.cup.data.HEventSubscription;
import org.welnetra.services.cup.data.SVEventSubscription;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup): the client end of the control unit
 * protocol. Each request carries a request id; requests are queued until sendSync sends them, and
 * the replies come back, with the same id, to the RemoteControlUnitAdminApplication of the proxy.
 */
public interface ControlUnitProxy {

	public void createControlUnit(String requestId, String cuType, String constructorId, Object arguments);

	public void destroyControlUnit(String requestId, String cuType, String cuId);

	public void findControlUnits(String requestId, String cuType, String finderId, Object arguments, int cuMode,
			String[] svNames, boolean parentInfo);

	public void getControlUnits(String requestId, String cuType, String[] cuIds, int cuMode, String[] svNames,
			boolean parentInfo);

	public void getSubControlUnits(String requestId, String cuType, String parentType, String parentId, int cuMode,
			String[] svNames, boolean parentInfo);

	public void getControlUnitTypes(String requestId);

	public void getMetaType(String requestId, String cuType);

	public void invokeAction(String requestId, String cuType, String cuId, String actionId, Object arguments);

	public void subscribe(String requestId, String subscriptionId, CUEventSubscription cuSubscription,
			SVEventSubscription svSubscription, HEventSubscription hSubscription, Dictionary stateInterfaces);

	/**
	 * Sends the queued requests and returns when their replies have been handed on.
	 */
	public void sendSync() throws IOException;

	public void close();
}
