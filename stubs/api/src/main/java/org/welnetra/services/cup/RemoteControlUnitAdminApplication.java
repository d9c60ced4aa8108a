package org.welnetra.services.cup;

import java.io.InputStream;

import org.osgi.service.metatype.MetaTypeProvider;
import org.welnetra.services.cup.data.CUEvent;
import org.welnetra.services.cup.data.ControlUnitInfo;
import org.welnetra.services.cup.data.HEvent;
import org.welnetra.services.cup.data.SVEvent;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup): receives the replies to the requests
 * of a ControlUnitProxy (error is null on success) and the events of its subscriptions.
 */
public interface RemoteControlUnitAdminApplication {

	public void processControlUnitTypes(String requestId, String[][] typesVersions, Exception error);

	public void processCreateControlUnitReply(String requestId, String cuId, Exception error);

	public void processDestroyControlUnitReply(String requestId, Exception error);

	public void processEventSubscriptionReply(String requestId, Exception error);

	public void processInvokeActionResult(String requestId, Object result, Exception error);

	public void processReceiveControlUnits(String requestId, ControlUnitInfo[] controlUnits, Exception error);

	public void processControlUnitMetaType(String requestId, MetaTypeProvider metaTypeProvider, Exception error);

	public void processGetIcon(String requestId, InputStream icon, Exception error);

	public void processControlUnitEvent(CUEvent event);

	public void processHierarchyChanged(HEvent event);

	public void processStateVariableChanged(SVEvent event);
}
