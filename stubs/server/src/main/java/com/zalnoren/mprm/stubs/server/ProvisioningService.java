/*
 * STAND-IN: part of the stand-in management server (see StandInServer). Stands in for the management server's
 * provisioning manager (ProvisioningManager): it searches no network, so the gateways it discovers are the ones
 * registered with the server, and the optional features are those of its settings.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.provisioning.DiscoveredGateway;
import com.zalnoren.mprm.admin.provisioning.ProvisioningManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.provisioning.DiscoveredGatewayInfo;
import com.zalnoren.util.io.ExternalizableDictionary;
import com.zalnoren.util.io.Remote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A gateway's HTTP and HTTPS ports are its system properties org.osgi.service.http.port and
 * org.osgi.service.http.port.secure, "-1" when unset. The optional features are the setting
 * {@code provisioning_features}: {@code id:name:bundle symbolic name} triples separated by commas.
 */
public class ProvisioningService implements ProvisioningManager, Remote {
	private final ControlUnits devices;
	private final String serverId;
	/** Feature id to {name, bundle symbolic name}. */
	private final Hashtable features = new Hashtable();

	public ProvisioningService(ControlUnits devices, String serverId, String features) {
		this.devices = devices;
		this.serverId = serverId;
		for (StringTokenizer triples = new StringTokenizer(features, ","); triples.hasMoreTokens();) {
			String[] triple = triples.nextToken().trim().split(":");
			this.features.put(triple[0], new String[] {triple[1], triple[2]});
		}
	}

	public Class[] remoteInterfaces() {
		return new Class[] {ProvisioningManager.class};
	}

	/**
	 * The address, ports and timeout of the search have nothing to search here; a gateway is found when it can
	 * be reached by one of the protocols (any for 0).
	 */
	public DiscoveredGateway[] discoverGateways(String address, String ports, int timeout, int proto) {
		MemoryControlUnit[] all = devices.getUnits(OSGiDeviceTypes.DEVICE);
		Vector found = new Vector();
		for (int i = 0; i < all.length; i++) {
			DiscoveredGatewayInfo gateway = new DiscoveredGatewayInfo();
			gateway.sgid = all[i].getId();
			gateway.host = (String) all[i].queryStateVariable("host");
			gateway.httpPort = port(all[i], "org.osgi.service.http.port");
			gateway.httpsPort = port(all[i], "org.osgi.service.http.port.secure");
			gateway.discovererMS = serverId;
			gateway.managed = true;
			gateway.info = new ExternalizableDictionary();
			gateway.info.copyFrom(OSGiDeviceTypes.copy((Dictionary) all[i].queryStateVariable("capabilities")));
			gateway.flag = ("-1".equals(gateway.httpPort) ? 0 : HTTP) | ("-1".equals(gateway.httpsPort) ? 0 : HTTPS);
			if (proto == 0 || (gateway.flag & proto) != 0) {
				found.addElement(gateway);
			}
		}
		return (DiscoveredGateway[]) found.toArray(new DiscoveredGatewayInfo[found.size()]);
	}

	private static String port(MemoryControlUnit device, String key) {
		MemoryControlUnit properties = device.getComponents().get(OSGiDeviceTypes.SYSTEM_PROPERTIES, "System Properties");
		Object port = properties == null ? null : ((Dictionary) properties.queryStateVariable("properties")).get(key);
		return port == null ? "-1" : port.toString();
	}

	private MemoryControlUnit device(String gatewayId) throws ManagementException {
		MemoryControlUnit device = devices.get(OSGiDeviceTypes.DEVICE, gatewayId);
		if (device == null) {
			throw new ManagementException("Unknown gateway " + gatewayId);
		}
		return device;
	}

	/**
	 * @return the provisioning variables as a properties file: provisioning.spid, the properties and, if any,
	 *         provisioning.types, the types comma separated
	 */
	public InputStream createProvisioningAgent(String gatewayId, Dictionary props, String[] types)
			throws ManagementException {
		device(gatewayId);
		Properties variables = new Properties();
		variables.put("provisioning.spid", gatewayId);
		for (Enumeration keys = props == null ? null : props.keys(); keys != null && keys.hasMoreElements();) {
			Object key = keys.nextElement();
			variables.put(key.toString(), props.get(key).toString());
		}
		if (types != null && types.length > 0) {
			variables.put("provisioning.types", String.join(",", types));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			variables.store(bytes, "Provisioning of " + gatewayId);
		} catch (IOException e) {
			throw new ManagementException(e);
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	/**
	 * The stand-in ships no web switch or framework bundles to update, so the package is the same.
	 */
	public InputStream createProvisioningAgent(String gatewayId, Dictionary props, String[] types,
			boolean updateWebSwitch, boolean updateFelix) throws ManagementException {
		return createProvisioningAgent(gatewayId, props, types);
	}

	public Dictionary getOptionalFeatures() {
		Hashtable names = new Hashtable();
		for (Enumeration ids = features.keys(); ids.hasMoreElements();) {
			String id = (String) ids.nextElement();
			names.put(id, ((String[]) features.get(id))[0]);
		}
		return names;
	}

	public String getOptionalFeatureBundle(String featureID) throws ManagementException {
		String[] feature = (String[]) features.get(featureID);
		if (feature == null) {
			throw new ManagementException("Unknown optional feature " + featureID);
		}
		return feature[1];
	}

	public String getHttpPort(String gatewayId) throws ManagementException {
		return port(device(gatewayId), "org.osgi.service.http.port");
	}

	public String getHttpsPort(String gatewayId) throws ManagementException {
		return port(device(gatewayId), "org.osgi.service.http.port.secure");
	}
}
