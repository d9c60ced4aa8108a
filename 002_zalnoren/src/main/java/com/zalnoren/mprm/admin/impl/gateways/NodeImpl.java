/*
 * Adapts a device-layer node to the gateway-level Node interface by forwarding most calls to the
 * wrapped source node and wrapping returned parents, properties and listeners in gateway-side
 * types. Two legacy property names, OWNER and USER_MODEL, are translated to device keys on writes
 * and single-property reads. When the whole property dictionary is read, they are added alongside
 * the device keys. Bundle, configuration and permission operations are inherited from
 * NodeOperationsImpl, and overriding getContext makes every operation those methods create carry
 * this node's path as its context.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.bundles.BundleDefinition;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.gateways.GatewayGroup;
import com.zalnoren.mprm.admin.gateways.InheritableProperty;
import com.zalnoren.mprm.admin.gateways.Node;
import com.zalnoren.mprm.admin.gateways.NodeListener;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.osgi.service.permissionadmin.PermissionInfo;

public class NodeImpl extends NodeOperationsImpl implements Node {
	/**
	 * The device node that nearly every method delegates to; hashCode and toString also come from
	 * it.
	 */
	protected com.zalnoren.mprm.admin.devices.Node source;

	// legacy property names mapped to the device property keys
	private static Hashtable legacyPropsMap;
	
	static {
		legacyPropsMap = new Hashtable(3, 2);
		legacyPropsMap.put("OWNER", "gdm.device.owner");
		legacyPropsMap.put("USER_MODEL", "gdm.user.model");
	}
	
	public NodeImpl(com.zalnoren.mprm.admin.devices.Node source, ControlImpl controlImpl) {
		super(controlImpl);
		this.source = source;		
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#addListener(NodeListener)
	 */
	public void addListener (NodeListener listener) throws ManagementException {
		// The listener is wrapped so device events reach it converted through NodeEventImpl, which
		// shares this node's ControlImpl.
		source.addListener(new NodeListenerAdapter(listener, controlImpl));
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getDisplayName()
	 */
	public String getDisplayName () {
		return source.getDisplayName();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getInheritableProperty(String)
	 */
	public InheritableProperty getInheritableProperty (String propertyName)
		throws Exception
	{
		com.zalnoren.mprm.admin.devices.InheritableProperty prop =
			source.getInheritableProperty(propertyName);
		// A missing property yields null rather than an empty wrapper.
		return prop == null ? null : new InheritablePropertyImpl(prop);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getNodeProperties()
	 */
	public Dictionary getNodeProperties () throws ManagementException {
		Dictionary props = source.getNodeProperties();
		// For each legacy name whose device key has a value, the same value is also put under the
		// legacy name in the dictionary returned by the source. For example, gdm.device.owner=x
		// gives both gdm.device.owner=x and OWNER=x. Legacy names whose device key is absent are
		// not added.
		for (Enumeration e = legacyPropsMap.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object val = props.get(legacyPropsMap.get(key));
			if (val != null) {
				props.put(key, val);
			}
		}
		
		return props;
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getNodeType()
	 */
	public String getNodeType () {
		return source.getNodeType();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getOwnerName()
	 */
	public String getOwnerName () throws ManagementException {
		return null;
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getParent()
	 */
	public GatewayGroup getParent () throws ManagementException {
		DeviceGroup parent = source.getParent();
		// A new GatewayGroupImpl is built on each call around the device group; a node with no
		// parent yields null.
		return parent == null ? null : new GatewayGroupImpl(parent, controlImpl);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getPath()
	 */
	public String getPath () {
		return source.getPath();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getProperty(String, boolean)
	 */
	public String getProperty (String propertyName, boolean searchInParents)
		throws ManagementException
	{	
		// OWNER and USER_MODEL are rewritten to their device keys, and every other name passes
		// through unchanged before the lookup.
		propertyName = convertLegacyProp(propertyName);
		return (String)source.getProperty(propertyName, searchInParents);
	}
	
	private static String convertLegacyProp(String propName) {
		// Hashtable.get throws NullPointerException for a null key, so a null property name fails
		// here, before the source is reached.
		String conv = (String)legacyPropsMap.get(propName);
		return (conv != null ? conv : propName);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getRelativeName()
	 */
	public String getRelativeName () {
		return source.getRelativeName();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#getUserModel()
	 */
	public String getUserModel () throws ManagementException {
		// This is the same lookup as getProperty("USER_MODEL", true), so parents are always
		// searched.
		return (String)source.getProperty("gdm.user.model", true);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#removeListener(NodeListener)
	 */
	public void removeListener (NodeListener listener) {
		// A fresh adapter is passed. It equals the one registered by addListener for the same
		// listener, because NodeListenerAdapter's equals and hashCode go by the wrapped listener.
		source.removeListener(new NodeListenerAdapter(listener, controlImpl));
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#setDisplayName(String)
	 */
	public void setDisplayName (String displayName)
		throws ManagementException
	{
		source.setDisplayName(displayName);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#setProperties(Dictionary)
	 */
	public void setProperties (Dictionary props)
		throws ManagementException
	{
		// The caller's dictionary is rewritten in place before it is passed on: each legacy key is
		// removed and its value stored under the device key, so {OWNER=x} becomes
		// {gdm.device.owner=x}. If both the legacy key and its device key are present, the legacy
		// value replaces the device value.
		for (Enumeration e = legacyPropsMap.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object val = props.remove(key);
			if (val != null) {
				props.put(legacyPropsMap.get(key), val);
			}
		}
		source.setProperties(props);
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.Node#setProperty(String, String)
	 */
	public void setProperty (String propertyName, String propertyValue)
		throws ManagementException
	{	
		propertyName = convertLegacyProp(propertyName);
		source.setProperty(propertyName, propertyValue);
	}
	
	public Operation addPermission (String contextPath, PermissionInfo permission,
			BundleDefinition bundle, boolean include_versions) throws ManagementException {
		throw new ManagementException("not implemented.");
	}

	/**
	 * Replaces the base class's null context, so operations started through createStartReturn are
	 * bound to this node's path.
	 */
	public String getContext() {
		return getPath();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return source.hashCode();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object arg0) {
		// Equality goes by path only, so any Node implementation with the same path string
		// compares equal.
		if (!(arg0 instanceof Node))
			return false;
		Node node = (Node) arg0;
		return getPath().equals(node.getPath());
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return source.toString();
	} 

}
