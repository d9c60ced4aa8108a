/*
 * Adapts a DynamicDeviceGroup to the gateway view. Name, base node and filter are read and written
 * straight through the wrapped group, with the device filter serving as the gateways filter.
 * Members are not stored: each call to getCurrentMemberGateways resolves the base node path again
 * and runs the current filter over that group's whole subtree.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.DynamicDeviceGroup;
import com.zalnoren.mprm.admin.gateways.DynamicGatewayGroup;
import com.zalnoren.mprm.admin.gateways.GatewayGroup;
import com.zalnoren.mprm.admin.gateways.Node;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

public class DynamicGatewayGroupImpl extends NodeOperationsImpl 
		implements DynamicGatewayGroup {

	private DynamicDeviceGroup source;

	public DynamicGatewayGroupImpl(DynamicDeviceGroup source, ControlImpl controlImpl) {
		super(controlImpl);
		this.source = source;
	}

	public String getBaseNode() throws ManagementException {
		return source.getBaseNode();
	}

	/**
	 * The gateways in the whole subtree of the base node that the gateways filter matches.
	 */
	public Enumerator getCurrentMemberGateways() throws ManagementException {
		String path = getBaseNode();
		Node base = controlImpl.getNode(path);
		// A path resolving to any other node type, or to null, fails this instanceof check and is
		// reported as a missing gateway group.
		if (!(base instanceof GatewayGroup)) {
			throw new ManagementException("There is no gateway group " + path);
		}
		return ((GatewayGroup) base).getGateways(getGatewaysFilter(), true);
	}

	public String getGatewaysFilter() throws ManagementException {
		return source.getControlUnitsFilter();
	}

	public String getName() throws ManagementException {
		return source.getName();
	}

	public void setBaseNode(String path) throws ManagementException {
		source.setBaseNode(path);
	}

	public void setGatewaysFilter(String filter) throws ManagementException {
		source.setControlUnitsFilter(filter);
	}

	@Override
	public String getContext() {
		// Returns the base node path, or null when reading it fails; the failure is only printed.
		String context = null;
		try {
			context = source.getBaseNode();
		}  catch (ManagementException me) {
			me.printStackTrace();
		}
		return context;
	}
}
