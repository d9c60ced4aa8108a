/*
 * Converts an enumerator of DeviceGroup objects into gateway groups one element at a time.
 * hasMoreElements and close go straight to the source.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Simple Enumeration objects wrapper.
 */
public class GatewayGroupEnumerator implements Enumerator {

	private Enumerator source;
	private ControlImpl controlImpl;

	public GatewayGroupEnumerator(Enumerator source, ControlImpl controlImpl) {
		this.source = source;
		this.controlImpl = controlImpl;
	}

	public void close() {
		source.close();
	}

	public boolean hasMoreElements() throws Exception {
		return source.hasMoreElements();
	}

	public Object nextElement() throws Exception {
		// Each call creates a new GatewayGroupImpl, so repeated enumerations give distinct wrapper
		// objects.
		DeviceGroup group = (DeviceGroup) source.nextElement();
		return new GatewayGroupImpl(group, controlImpl);
	}
}
