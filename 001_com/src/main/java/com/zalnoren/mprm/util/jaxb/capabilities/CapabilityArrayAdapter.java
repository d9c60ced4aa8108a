/*
 * Maps a Capabilities array to and from a CapabilityArrayObj for JAXB, converting each element
 * through CapabilityInfoArray so length and order are kept. A null array, or a wrapper whose list
 * is null, becomes null.
 */
package com.zalnoren.mprm.util.jaxb.capabilities;

import javax.provisioning.Capabilities;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class CapabilityArrayAdapter extends XmlAdapter<CapabilityArrayObj, Capabilities[]> {

	public CapabilityArrayObj marshal(Capabilities[] caps) throws Exception {
		if (caps == null) {
			return null;
		}
		CapabilityInfoArray[] list = new CapabilityInfoArray[caps.length];
		for (int i = 0; i < caps.length; i++) {
			// A null element gives an info array with a null list, which reads back as a null
			// element.
			list[i] = new CapabilityInfoArray(caps[i]);
		}
		CapabilityArrayObj result = new CapabilityArrayObj();
		result.list = list;
		return result;
	}

	public Capabilities[] unmarshal(CapabilityArrayObj info) throws Exception {
		if (info == null || info.list == null) {
			return null;
		}
		Capabilities[] result = new Capabilities[info.list.length];
		for (int i = 0; i < info.list.length; i++) {
			result[i] = info.list[i].toCapabilities();
		}
		return result;
	}
}
