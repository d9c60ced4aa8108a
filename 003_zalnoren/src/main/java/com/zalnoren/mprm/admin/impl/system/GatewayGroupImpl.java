/*
 * Exposes a GroupInfo read-only through GatewayGroup, reading path, displayName and isObserved
 * from its fields on each call, so later changes to the info show through.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.GatewayGroup;
import com.zalnoren.mprm.data.system.GroupInfo;

public class GatewayGroupImpl implements GatewayGroup {
	
	private final GroupInfo info;
	
	//************************** constructors *****************************
	
	public GatewayGroupImpl(GroupInfo info) {
		this.info = info;
	}
	
	/**
	 * @see GatewayGroup#getPath()
	 */
	public String getPath() {
		
		return info.path;
	}
	
	/**
	 * @see GatewayGroup#getName()
	 */
	public String getName() {
		
		return info.displayName;
	}
	
	/**
	 * @see GatewayGroup#isObserved()
	 */
	public boolean isObserved() {
		
		return info.isObserved;
	}
}
