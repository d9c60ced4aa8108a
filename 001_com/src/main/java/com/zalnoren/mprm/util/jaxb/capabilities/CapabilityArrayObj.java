/*
 * Root XML wrapper for a Capabilities array, writing each entry as a capabilityInfos element in
 * the same namespace that CapabilityInfoArray uses.
 */
package com.zalnoren.mprm.util.jaxb.capabilities;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ArrayOfCapabilities", namespace = CapabilityArrayObj.NAMESPACE)
@XmlType(name = "ArrayOfCapabilities", namespace = CapabilityArrayObj.NAMESPACE)
public class CapabilityArrayObj {
	public static final String NAMESPACE = "capabilities.jaxb.util.mprm.zalnoren.com";
	@XmlElement(name = "capabilityInfos", namespace = NAMESPACE)
	public CapabilityInfoArray[] list;
}
