/*
 * Holds a set of capability names and a map from name to values, exactly as passed in and with no
 * copying; getCapability returns null for a name the map lacks.
 */
package com.zalnoren.mprm.util.jaxb.capabilities;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.provisioning.Capabilities;

public class CapabilitiesImpl implements Capabilities {

	private Set<String> names;
	private HashMap<String, List<String>> values;

	public CapabilitiesImpl(Set<String> names,
			HashMap<String, List<String>> values) {
		super();
		this.names = names;
		this.values = values;
	}

	public List getCapability(String name) {
		return values.get(name);
	}

	public Set getCapabilityNames() {
		return names;
	}
}
