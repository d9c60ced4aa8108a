package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.EventBaseImpl;
import com.zalnoren.mprm.admin.osgi.ServiceApplication;
import com.zalnoren.mprm.admin.osgi.ServiceApplicationEvent;

/**
 * The implementation of the ServiceApplicationEvent.
 * 
 */
public class ServiceApplicationEventImpl extends EventBaseImpl
		implements
			ServiceApplicationEvent {
	/**
	 * Initializes the ServiceApplication event class with the specified
	 * parameters.
	 * @param deviceId
	 *            the device node id
	 * @param sourceId
	 *            the service application id
	 * @param source
	 *            the service application instance
	 * @param eventType
	 *            the event type
	 * @param changedAttribute
	 *            the changed attribute (reserved for property changed event)
	 */
	public ServiceApplicationEventImpl(String deviceId,
			String sourceId, Object source, int eventType,
			String changedAttribute) {
		// All fields are stored by the base class. The getters below only read them back.
		super(deviceId, sourceId, source, eventType, changedAttribute);
	}

	/**
	 * Gets the id of the OSGi device the service application is installed on.
	 * 
	 * @return the id of the OSGi device the service application is installed on
	 */
	public String getOSGiDeviceId() {
		// The device id as passed to the constructor.
		return deviceId;
	}

	/**
	 * Gets the id of the service application for which the event occurred.
	 * 
	 * @return the service application id
	 */
	public String getServiceApplicationId() {
		// The source id as passed to the constructor.
		return sourceId;
	}

	/**
	 * Gets the service application for which the event occurred.
	 * 
	 * @return the service application
	 */
	public ServiceApplication getServiceApplication() {
		// The cast fails with ClassCastException if the source given to the constructor is not a
		// ServiceApplication. A null source returns null.
		return (ServiceApplication) source;
	}

}
