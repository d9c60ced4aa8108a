/*
 * Read-only SystemState over one SystemStateInfo snapshot. Each getter returns the info field as
 * it is, so the error array and both dictionaries are the same objects the info holds.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.SystemState;
import com.zalnoren.mprm.data.system.SystemStateInfo;

import java.util.Dictionary;

public class SystemStateImpl implements SystemState {

	private final SystemStateInfo info;

	public SystemStateImpl(SystemStateInfo info) {
		this.info = info;
	}

	public int getState() {
		
		return info.state;
	}

	public String[] getErrors() {
		
		return info.errors;
	}

	public Dictionary getSystemDatabaseConfig() {
		
		return info.systemDatabaseData;
	}

	public Dictionary getHostConfig() {
		
		return info.hostData;
	}
	

}
