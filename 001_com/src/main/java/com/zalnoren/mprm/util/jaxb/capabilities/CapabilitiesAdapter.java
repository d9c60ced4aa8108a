/*
 * Lets JAXB write a Capabilities value as a CapabilityInfoArray and read it back through
 * toCapabilities, mapping null to null in both directions.
 */
package com.zalnoren.mprm.util.jaxb.capabilities;

import javax.provisioning.Capabilities;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class CapabilitiesAdapter extends XmlAdapter<CapabilityInfoArray, Capabilities> {

	public CapabilityInfoArray marshal(Capabilities c) throws Exception {
		if (c == null) {
			return null;
		}
		return new CapabilityInfoArray(c);
	}

	public Capabilities unmarshal(CapabilityInfoArray arrayInfo)
			throws Exception {
		if (arrayInfo == null) {
			return null;
		}
		return arrayInfo.toCapabilities();
	}
}
