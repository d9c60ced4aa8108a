package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.RoleConfig;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * A configuration read from the server together with its scope (the role or database it belongs
 * to). The dictionary methods work on the given configuration itself, not on a copy.
 */
public class RoleConfigImpl extends RoleConfig {

	private final Dictionary config;
	private final String scope;

	public RoleConfigImpl(Dictionary config, String scope) {
		this.config = config;
		this.scope = scope;
	}

	public String getScope() {
		return scope;
	}

	public int size() {
		return config.size();
	}

	public boolean isEmpty() {
		return config.isEmpty();
	}

	public Enumeration keys() {
		return config.keys();
	}

	public Enumeration elements() {
		return config.elements();
	}

	public Object get(Object key) {
		return config.get(key);
	}

	public Object put(Object key, Object value) {
		return config.put(key, value);
	}

	public Object remove(Object key) {
		return config.remove(key);
	}

	public String toString() {
		return "RoleConfig {scope=" + scope + ", " + config + '}';
	}
}
