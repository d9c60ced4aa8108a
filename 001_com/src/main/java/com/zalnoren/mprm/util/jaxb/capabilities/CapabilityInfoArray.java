/*
 * Carries one Capabilities value as XML, with one CapabilityInfo per name that holds the name and
 * its values as an array. The constructor flattens a Capabilities into the list, and
 * toCapabilities rebuilds a CapabilitiesImpl from it; both adapters rely on this pair.
 */
package com.zalnoren.mprm.util.jaxb.capabilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.provisioning.Capabilities;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "capabilityInfos", namespace = CapabilityInfoArray.NAMESPACE)
@XmlType(name = "capabilityInfos", namespace = CapabilityInfoArray.NAMESPACE)
public class CapabilityInfoArray {
	public static final String NAMESPACE = "capabilities.jaxb.util.mprm.zalnoren.com";
	@XmlElement(name = "capabilityInfo", namespace = NAMESPACE)
	public CapabilityInfo[] list;

	/**
	 * Needed by JAXB; list stays null until unmarshalled, so toCapabilities returns null for an
	 * empty instance.
	 */
	public CapabilityInfoArray() {
	}

	public CapabilityInfoArray(Capabilities c) {
		if (c != null) {

			Set<String> namesSet = c.getCapabilityNames();
			list = new CapabilityInfo[namesSet.size()];

			int i = 0;
			Iterator it = namesSet.iterator();
			while (it.hasNext()) {

				String nextName = it.next().toString();
				List<String> valuesList = c.getCapability(nextName);
				CapabilityInfo ci = new CapabilityInfo();
				ci.name = nextName;
				ci.values = valuesList.toArray(new String[valuesList.size()]);

				list[i++] = ci;
			}
		}
	}

	public Capabilities toCapabilities() {
		if (list == null) {
			return null;
		}
		HashSet names = new HashSet();
		HashMap values = new HashMap();
		for (int i = 0; i < list.length; i++) {
			names.add(list[i].name);
			// A missing values array becomes an empty list. A repeated name keeps one set entry
			// and the values from its last occurrence.
			values.put(list[i].name, Arrays.asList(list[i].values == null ? new String[0] : list[i].values));
		}
		return new CapabilitiesImpl(names, values);
	}
}
