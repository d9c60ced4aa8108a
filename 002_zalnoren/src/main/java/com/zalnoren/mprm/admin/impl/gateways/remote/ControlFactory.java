/*
 * Creates a Control service for a remote access client by pulling the device, operation and
 * metatype managers from that client and handing all three to a ControlImpl. It also ties the new
 * object's life to the connection: a listener registered on the client disposes the control when
 * the connection drops. Any failure ends as a ManagementException; names other than Control yield
 * null.
 */
package com.zalnoren.mprm.admin.impl.gateways.remote;

import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.gateways.Control;
import com.zalnoren.mprm.admin.impl.gateways.ControlImpl;
import com.zalnoren.mprm.admin.mtp.MetaTypeManager;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.ConnectionListener;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

public class ControlFactory implements RemoteServiceFactory {

	public Object createServiceObject(String serviceName, RemoteAccessClient rac)
			throws ManagementException {

		try {
			// Matching ignores case, and a null name skips creation and falls through to the null
			// return.
			if (serviceName != null
					&& serviceName.equalsIgnoreCase(Control.class.getName())) {
				// Each manager is fetched and checked before the next, so the first missing one
				// decides the error message and no ControlImpl is built.
				DeviceManager dm = (DeviceManager) rac
						.getService(DeviceManager.class.getName());
				if (dm == null)
					throw new ManagementException("Device Manager not avaiable.");
				OperationManager om = (OperationManager) rac
						.getService(OperationManager.class.getName());
				if (om == null)
					throw new ManagementException(
							"Operation Manager not available.");
				MetaTypeManager mtm = (MetaTypeManager) rac
						.getService(MetaTypeManager.class.getName());
				if (mtm == null)
					throw new ManagementException(
							"Metatype Manager not available.");
				final ControlImpl control = new ControlImpl(dm, om, mtm);
				// The gateway listeners are unregistered once the client is closed.
				rac.addConnectionListener(new ConnectionListener() {
					public void event(int event) {
						// Events other than a disconnect leave the control in place.
						if (event == EVENT_DISCONNECTED) {
							control.dispose();
						}
					}
				});
				return control;
			}

		} catch (Exception exc) {
			// ManagementExceptions from the checks above pass through unchanged; anything else is
			// wrapped with its message appended to the text.
			if (exc instanceof ManagementException)
				throw (ManagementException) exc;
			else
				throw new ManagementException(
						"[ControlFactory] Error occured while instantiating the "
								+ "Control service "
								+ exc.getMessage());
		}
		// Reached only when the name is not the Control interface name.
		return null;
	}
}
