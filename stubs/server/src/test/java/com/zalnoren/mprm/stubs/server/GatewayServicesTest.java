package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.impl.cup.radmin.AdminProxy;
import com.zalnoren.mprm.admin.logfile.LogFilesReader;
import com.zalnoren.mprm.admin.provisioning.DiscoveredGateway;
import com.zalnoren.mprm.admin.provisioning.ProvisioningManager;
import com.zalnoren.mprm.admin.systemcu.BackendControlUnitProxyFactory;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.metatype.ObjectClassDefinition;
import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

/**
 * The control units, log files and provisioning services of the stand-in server, used through the admin
 * services that RemoteAccessClient hands out.
 */
public class GatewayServicesTest {
	private static final String DEVICE = "mprm.osgi.device";
	private static final String BUNDLE = "mprm.osgi.bundle";
	private static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("provisioning_features", "log:Logging:org.example.log");
		server = new TestServer(settings);
		server.write("logs/gw-logs/system.log", "started\n");
		server.write("logs/gw-logs/agent.log", "connected\n");
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.stop();
	}

	private static Object[] registration(String id) {
		Hashtable provisioning = new Hashtable();
		provisioning.put("gateway.host", "localhost");
		return new Object[] {id, provisioning, new Hashtable(), new Hashtable()};
	}

	/**
	 * The admin of a device's components, as the device manager gives it.
	 */
	private static RemoteCUAdmin componentsOf(String deviceId) throws ManagementException {
		return ((DeviceManager) server.rac.getService(DeviceManager.class.getName())).getCUAdminToComponentsOf(DEVICE, deviceId);
	}

	@Test
	public void registersAGatewayAndInstallsABundleOnIt() throws Exception {
		RemoteCUAdmin admin = (RemoteCUAdmin) server.rac.getService(RemoteCUAdmin.class.getName());
		assertEquals("1.0.0", admin.getControlUnitTypeVersion(BUNDLE));
		assertArrayEquals(new String[] {"mprm.osgi.bundle.root"}, admin.getParentControlUnitTypes(BUNDLE));
		ObjectClassDefinition ocd = admin.getMetadata(DEVICE).getObjectClassDefinition(null, null);
		assertEquals("OSGi Device", ocd.getName());
		assertEquals("PNG", new String(ObjectStreamer.toByteArray(ocd.getIcon(16)), 1, 3, "US-ASCII"));

		final BlockingQueue events = new LinkedBlockingQueue();
		admin.registerControlUnitListener((type, cuType, id) -> events.add(type + " " + cuType + ":" + id), null);
		assertEquals("gw1", admin.createControlUnit(DEVICE, "$create.register.device", registration("gw1")));
		assertEquals("2 " + DEVICE + ":gw1", events.poll(10, TimeUnit.SECONDS));
		ControlUnit gateway = admin.getControlUnit(DEVICE, "gw1");
		assertEquals("Offline", gateway.queryStateVariable("status"));
		assertNull(gateway.queryStateVariable("host"));
		assertArrayEquals(new String[] {"Bundles"}, admin.getSubControlUnits(DEVICE, "gw1", "mprm.osgi.bundle.root"));

		RemoteCUAdmin components = componentsOf("gw1");
		assertEquals("localhost", ((Hashtable) components.queryStateVariable("mprm.osgi.provisioning.props",
				"Initial Provisioning Properties", "props")).get("gateway.host"));
		final BlockingQueue changes = new LinkedBlockingQueue();
		components.registerStateVariableListener((cuType, id, var, value) -> changes.add(id + " " + var + "=" + value),
				null);
		final BlockingQueue parents = new LinkedBlockingQueue();
		components.registerHierarchyListener((type, subType, subId, parentType, parentId) -> parents.add(type + " " + subType
				+ ":" + subId + " " + parentType + ":" + parentId), null);
		assertEquals("file:a.jar", components.createControlUnit(BUNDLE, "$create.install",
				new Object[] {"file:a.jar", Boolean.FALSE, Boolean.TRUE}));
		assertEquals("1 " + BUNDLE + ":file:a.jar mprm.osgi.bundle.root:Bundles", TestServer.next(parents));
		ControlUnit bundle = components.getControlUnit(BUNDLE, "file:a.jar");
		assertEquals(new Long(1), bundle.queryStateVariable("id"));
		assertEquals(new Integer(32), bundle.queryStateVariable("state"));
		bundle.invokeAction("stop", null);
		assertEquals(new Integer(4), components.queryStateVariable(BUNDLE, "file:a.jar", "state"));
		assertEquals("file:a.jar state=4", changes.poll(10, TimeUnit.SECONDS));
		assertArrayEquals(new String[] {"Bundles"},
				components.getParentControlUnits(BUNDLE, "file:a.jar", "mprm.osgi.bundle.root"));
		assertArrayEquals(new String[] {"file:a.jar"}, componentsOf("gw1").findControlUnits(BUNDLE,
				ControlUnits.FIND_BY_LDAP_FILTER, "(persistently.started=false)"));

		admin.destroyControlUnit(DEVICE, "gw1");
		assertEquals("4 " + DEVICE + ":gw1", events.poll(10, TimeUnit.SECONDS));
		assertNull(admin.getControlUnit(DEVICE, "gw1"));
		admin.close();
		components.close();
	}

	@Test
	public void refusesUnknownUnitsAndFailingActions() throws Exception {
		RemoteCUAdmin admin = (RemoteCUAdmin) server.rac.getService(RemoteCUAdmin.class.getName());
		admin.createControlUnit(DEVICE, "$create.register.device", registration("gw2"));
		try {
			admin.invokeAction(DEVICE, "gw-none", "$sync", null);
			fail();
		} catch (Exception e) {
			assertEquals("No control unit " + DEVICE + ":gw-none", e.getMessage());
		}
		try {
			admin.queryStateVariable(DEVICE, "gw-none", "status");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Control unit type:" + DEVICE + " id:gw-none not found.", e.getMessage());
		}
		try {
			admin.getControlUnit(DEVICE, "gw2").invokeAction("console.command", "ss");
			fail();
		} catch (Exception e) {
			assertEquals("Device gw2 is not connected", e.getMessage());
		}
		try {
			admin.createControlUnit(DEVICE, "$create.register.device", registration("gw2"));
			fail();
		} catch (Exception e) {
			assertEquals("Control unit " + DEVICE + ":gw2 exists already", e.getMessage());
		}
		try {
			componentsOf("gw-none");
			fail();
		} catch (ManagementException e) {
			assertEquals("No control unit agent for (&(mbs.control.type=" + DEVICE + ")(mbs.control.id=gw-none))",
					e.getCause().getMessage());
		}

		// the proxy factory's own application takes the proxy, and keeps the error it may be given instead
		BackendControlUnitProxyFactory factory = (BackendControlUnitProxyFactory) server.rac.getService(
				BackendControlUnitProxyFactory.class.getName());
		AdminProxy application = new AdminProxy();
		application.setProxy(factory.createBackendControlUnitProxy(application), null);
		assertEquals(OSGiDeviceTypes.TYPES.length, application.getControlUnitTypes().length);
		Exception error = new ManagementException("no agent");
		application.setProxy(null, error);
		try {
			application.getProxy();
			fail();
		} catch (Exception e) {
			assertSame(error, e);
		}
		admin.destroyControlUnit(DEVICE, "gw2");
	}

	@Test
	public void readsAGatewaysLogFiles() throws Exception {
		LogFilesReader reader = (LogFilesReader) server.rac.getService(LogFilesReader.class.getName());
		assertArrayEquals(new String[] {"agent.log", "system.log"}, reader.getLogFileNames("gw-logs"));
		assertEquals(0, reader.getLogFileNames("gw-none").length);
		assertEquals("started\n", new String(ObjectStreamer.toByteArray(reader.getLogFile("gw-logs", "system.log")), "UTF-8"));
		try {
			reader.getLogFile("gw-logs", "missing.log");
			fail();
		} catch (ManagementException e) {
			assertEquals("Device gw-logs has no log file missing.log", e.getCause().getMessage());
		}
	}

	@Test
	public void discoversRegisteredGatewaysAndMakesTheirProvisioningAgents() throws Exception {
		server.server.controlUnits.create(DEVICE, "$create.register.device", registration("gw3"));
		server.server.controlUnits.get(DEVICE, "gw3").getComponents().invoke("mprm.osgi.system.props", "System Properties",
				"add.property", new Object[] {"org.osgi.service.http.port", "8080"});
		ProvisioningManager provisioning = (ProvisioningManager) server.rac.getService(ProvisioningManager.class.getName());
		DiscoveredGateway[] found = provisioning.discoverGateways(null, null, 1, ProvisioningManager.HTTP);
		assertEquals(1, found.length);
		assertEquals("gw3", found[0].getGatewayId());
		assertEquals("8080", found[0].getHttpPort());
		assertEquals("stand-in", found[0].getDiscovererMS());
		assertEquals(0, provisioning.discoverGateways(null, null, 1, ProvisioningManager.HTTPS).length);
		assertEquals("8080", provisioning.getHttpPort("gw3"));
		assertEquals("-1", provisioning.getHttpsPort("gw3"));

		Hashtable props = new Hashtable();
		props.put("remote.port", "1449");
		Properties agent = new Properties();
		agent.load(provisioning.createProvisioningAgent("gw3", props, new String[] {"ptu.a", "ptu.b"}, true, false));
		assertEquals("gw3", agent.get("provisioning.spid"));
		assertEquals("1449", agent.get("remote.port"));
		assertEquals("ptu.a,ptu.b", agent.get("provisioning.types"));
		try {
			provisioning.createProvisioningAgent("gw-none", props, null);
			fail();
		} catch (ManagementException e) {
			assertEquals("Unknown gateway gw-none", e.getCause().getMessage());
		}

		assertEquals("Logging", provisioning.getOptionalFeatures().get("log"));
		assertEquals("org.example.log", provisioning.getOptionalFeatureBundle("log"));
		server.server.controlUnits.destroy(DEVICE, "gw3");
	}
}
