package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.DynamicDeviceGroup;
import com.zalnoren.mprm.admin.gateways.DynamicGatewayGroup;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Passes group settings through to the device group, mapping its control-units filter onto the
 * gateways filter.
 */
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
	 * Member gateways are not resolved; this always logs a warning and returns an empty
	 * enumerator.
	 */
	public Enumerator getCurrentMemberGateways() throws ManagementException {
		controlImpl.warning("DynamicGatewayGroup.getCurrentMemberGateways() not implemented.");
		return new EmptyEnumerator();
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

	/**
	 * The base node serves as the context. It is null when the base node cannot be read, after the
	 * stack trace is printed.
	 */
	@Override
	public String getContext() {
		String context = null;
		try {
			context = source.getBaseNode();
		}  catch (ManagementException me) {
			me.printStackTrace();
		}
		return context;
	}
}
