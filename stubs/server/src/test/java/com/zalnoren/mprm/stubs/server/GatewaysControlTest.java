package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.gateways.Control;
import com.zalnoren.mprm.admin.gateways.DynamicGatewayGroup;
import com.zalnoren.mprm.admin.gateways.Gateway;
import com.zalnoren.mprm.admin.gateways.GatewayEvent;
import com.zalnoren.mprm.admin.gateways.GatewayGroup;
import com.zalnoren.mprm.admin.gateways.NodeEvent;
import com.zalnoren.mprm.admin.gateways.PlatformCapabilities;
import com.zalnoren.mprm.admin.gateways.PlatformCapability;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gateways API (Control) as RemoteAccessClient hands it out, against the stand-in server's device tree,
 * operations and control units.
 */
public class GatewaysControlTest {
	private static TestServer server;
	private static Control control;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TestServer();
		control = (Control) server.rac.getService(Control.class.getName());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static Gateway register(String group, String id, Hashtable nodeProperties, Hashtable capabilities)
			throws ManagementException {
		Properties registration = new Properties();
		registration.put("provisioning.spid", id);
		registration.put("gateway.host", "localhost");
		return control.registerGateway(group, registration, nodeProperties, capabilities, true);
	}

	@Test
	public void managesTheGatewayTree() throws Exception {
		GatewayGroup site = control.getRoot().createSubGroup("site", null);
		BlockingQueue nodeEvents = new LinkedBlockingQueue();
		site.addListener(event -> nodeEvents.add(event.getType() + " " + event.getSource().getPath()));
		BlockingQueue gatewayEvents = new LinkedBlockingQueue();
		control.addGatewayListener(event -> gatewayEvents.add(event.getType() + " " + event.getGateway().getGatewayId()));

		Hashtable nodeProperties = new Hashtable();
		nodeProperties.put("gdm.user.model", "m1");
		Hashtable capabilities = new Hashtable();
		capabilities.put("org.osgi.framework.version", "1.9");
		Gateway gateway = register("/site", "gw1", nodeProperties, capabilities);
		assertEquals("/site/gw1", gateway.getPath());
		assertEquals(GatewayEvent.GATEWAY_REGISTERED + " gw1", TestServer.next(gatewayEvents));
		assertEquals(NodeEvent.SUB_NODE_CREATED + " /site/gw1", TestServer.next(nodeEvents));
		assertEquals("Offline", gateway.getStatus());
		assertEquals("1.9", gateway.getFrameworkVersion());
		assertEquals("localhost", gateway.getRegistrationProperties().get("gateway.host"));
		assertEquals("m1", gateway.getProperty("USER_MODEL", false));

		site.setProperty("OWNER", "ann");
		assertEquals(NodeEvent.NODE_CHANGED + " /site", TestServer.next(nodeEvents));
		assertEquals("ann", gateway.getProperty("OWNER", true));
		assertNull(gateway.getProperty("OWNER", false));
		assertEquals("/site", gateway.getInheritableProperty("gdm.device.owner").getDeclaringNodePath());
		assertEquals(1, site.findGateways("(ID==\"gw1\")", true).length);
		assertEquals(0, site.findGateways("(status==\"Online\")", true).length);
		assertEquals(1, control.getRoot().listMemberGateways().length);
		assertEquals("/site", control.getRoot().listMemberGroups()[0].getPath());

		PlatformCapabilities platform = gateway.getPlatformCapabilities();
		platform.addPlatformCapability("x.feature", "on");
		platform.update();
		assertEquals("on", control.getGateway("gw1").getPlatformCapability("x.feature"));
		PlatformCapability version = platform.getPlatformCapability("org.osgi.*")[0];
		assertTrue(version.isReadOnly());
		try {
			version.remove();
			fail();
		} catch (ManagementException e) {
			assertEquals("The capability org.osgi.framework.version is read-only", e.getMessage());
		}

		GatewayGroup other = control.getRoot().createSubGroup("other", null);
		gateway.move("/other");
		assertEquals("/other/gw1", control.getGateway("gw1").getPath());
		assertFalse(site.hasMembers());
		assertTrue(other.hasMembers());
		control.getGateway("gw1").unregister();
		assertEquals(GatewayEvent.GATEWAY_UNREGISTERED + " gw1", TestServer.next(gatewayEvents));
		assertNull(control.getGateway("gw1"));
		site.delete();
		assertNull(control.getNode("/site"));
	}

	@Test
	public void keepsDynamicGroups() throws Exception {
		DynamicGatewayGroup group = control.createDynamicGatewayGroup("dyn");
		group.setBaseNode("/");
		group.setGatewaysFilter("(ID==\"gw1\")");
		DynamicGatewayGroup[] groups = control.listDynamicGatewayGroups();
		assertEquals(1, groups.length);
		assertEquals("(ID==\"gw1\")", groups[0].getGatewaysFilter());
		control.removeDynamicGatewayGroup("dyn");
		assertNull(control.getDynamicGatewayGroup("dyn"));
		try {
			group.setBaseNode("/none");
			fail();
		} catch (ManagementException e) {
			assertEquals("There is no dynamic group dyn", e.getMessage());
		}
	}

	@Test
	public void refusesWrongPlacesInTheTree() throws Exception {
		try {
			register("/none", "gw-x", new Hashtable(), new Hashtable());
			fail();
		} catch (ManagementException e) {
			assertEquals("There is no node /none", e.getCause().getMessage());
		}
		GatewayGroup full = control.getRoot().createSubGroup("full", null);
		register("/full", "gw2", new Hashtable(), new Hashtable());
		try {
			full.delete();
			fail();
		} catch (ManagementException e) {
			assertEquals("The group /full is not empty", e.getMessage());
		}
		try {
			control.getRoot().createSubGroup("full", null);
			fail();
		} catch (ManagementException e) {
			assertEquals("There is a node /full already", e.getMessage());
		}
		try {
			control.getGateway("gw2").move("/none");
			fail();
		} catch (ManagementException e) {
			assertEquals("There is no node /none", e.getMessage());
		}
		full.deleteAll();
		assertNull(control.getGateway("gw2"));
		assertNull(server.server.controlUnits.get("mprm.osgi.device", "gw2"));
	}
}
