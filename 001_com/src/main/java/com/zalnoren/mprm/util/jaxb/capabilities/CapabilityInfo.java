/*
 * One capability in XML form: its name and its values as an array.
 */
package com.zalnoren.mprm.util.jaxb.capabilities;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = CapabilityInfoArray.NAMESPACE)
@XmlRootElement(namespace = CapabilityInfoArray.NAMESPACE)
public class CapabilityInfo {
	public String name;
	public String[] values;
}
