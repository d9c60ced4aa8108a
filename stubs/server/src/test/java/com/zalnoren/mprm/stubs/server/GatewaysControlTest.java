package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.gateways.BundleEvent;
import com.zalnoren.mprm.admin.gateways.CommandResultListener;
import com.zalnoren.mprm.admin.gateways.Control;
import com.zalnoren.mprm.admin.gateways.DeployedBundle;
import com.zalnoren.mprm.admin.gateways.DynamicGatewayGroup;
import com.zalnoren.mprm.admin.gateways.Gateway;
import com.zalnoren.mprm.admin.gateways.GatewayEvent;
import com.zalnoren.mprm.admin.gateways.GatewayGroup;
import com.zalnoren.mprm.admin.gateways.Node;
import com.zalnoren.mprm.admin.gateways.NodeEvent;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationFilter;
import com.zalnoren.mprm.admin.gateways.OperationResult;
import com.zalnoren.mprm.admin.gateways.PendingCommand;
import com.zalnoren.mprm.admin.gateways.PlatformCapabilities;
import com.zalnoren.mprm.admin.gateways.PlatformCapability;
import com.zalnoren.mprm.commands.basic.BasicCommand;
import com.zalnoren.mprm.commands.basic.BundleCommand;
import com.zalnoren.mprm.commands.composite.ScriptCommand;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.cm.Configuration;
import org.osgi.service.permissionadmin.PermissionInfo;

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
		server.write("metatypes/gdm.node.properties.xml", metatype("Node properties", "gdm.node.properties"));
		server.write("metatypes/my.pid.xml", metatype("My service", "my.pid"));
		control = (Control) server.rac.getService(Control.class.getName());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static String metatype(String name, String pid) {
		return "<metatype-provider><objectclass><name>" + name + "</name><id>" + pid
				+ "</id><description/></objectclass></metatype-provider>";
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
		Node[] members = control.getRoot().getMembers();
		assertEquals(2, members.length);
		assertEquals("/site/gw1", members[0].getPath());
		assertEquals("/site", members[1].getPath());
		assertEquals("Node properties", control.getNodePropertiesMetaData().getName());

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
		other.delete();
		assertFalse(control.getRoot().hasMembers());
	}

	/**
	 * @return the URL of a bundle with the headers
	 */
	static String bundle(File folder, String name, String... headers) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		for (int i = 0; i < headers.length; i += 2) {
			manifest.getMainAttributes().putValue(headers[i], headers[i + 1]);
		}
		File jar = new File(folder, name);
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		return jar.toURI().toString();
	}

	@Test
	public void managesTheBundlesAndSettingsOfAGateway() throws Exception {
		Gateway gateway = register("/", "gw3", new Hashtable(), new Hashtable());
		BlockingQueue bundleEvents = new LinkedBlockingQueue();
		gateway.addBundleListener(event -> bundleEvents.add(event.getType() + " "
				+ (event.getType() == BundleEvent.BUNDLE_UNINSTALLED ? event.getSource() : event.getSource().getState())));
		String location = bundle(server.data, "hello.jar", "Bundle-Name", "Hello", "Bundle-Vendor", "Example", "Export-Service",
				"org.example.Hello");
		DeployedBundle bundle = gateway.installBundle(location, true, false);
		assertEquals(BundleEvent.BUNDLE_INSTALLED + " 32", TestServer.next(bundleEvents));
		assertEquals("Hello", bundle.getBundleName());
		assertEquals(1, bundle.getBundleID());
		assertArrayEquals(new String[] {"org.example.Hello"}, bundle.getServiceClasses());
		bundle.stop();
		assertEquals(BundleEvent.BUNDLE_CHANGED + " 4", TestServer.next(bundleEvents));
		assertEquals(0, gateway.getBundle(location).getServiceClasses().length);
		assertEquals(location, gateway.getBundle(1).getLocation());
		assertEquals(1, gateway.findBundles("(Bundle-Vendor==\"Example\")").length);
		bundle.setStartLevel(5);
		gateway.setStartLevel(3);
		assertEquals(5, gateway.listBundles()[0].getStartLevel());
		assertEquals(3, gateway.getStartLevel());

		gateway.setSystemProperty("os.name", "Linux");
		assertEquals("Linux", gateway.getOSName());
		gateway.removeSystemProperty("os.name");
		assertNull(gateway.getOSName());

		PermissionInfo read = new PermissionInfo("java.io.FilePermission", "/tmp", "read");
		PermissionInfo write = new PermissionInfo("java.io.FilePermission", "/tmp", "write");
		bundle.addPermission(read);
		assertArrayEquals(new PermissionInfo[] {read}, bundle.getPermissions());
		bundle.setPermissions(new PermissionInfo[] {write});
		assertArrayEquals(new PermissionInfo[] {write}, bundle.getPermissions());
		bundle.setPermissions(null);
		assertEquals(0, bundle.getPermissions().length);

		gateway.executeOperationSync("SET \"my.pid\":[\"port\"=\"80\" AS int]; (Location==\"" + location + "\");");
		assertArrayEquals(new String[] {"my.pid"}, bundle.getConfigurationPids());
		Configuration configuration = bundle.getConfiguration("my.pid");
		assertEquals(new Integer(80), configuration.getProperties().get("port"));
		Hashtable properties = new Hashtable();
		properties.put("port", new Integer(81));
		configuration.update(properties);
		assertEquals(new Integer(81), bundle.listConfigurations()[0].getProperties().get("port"));
		assertEquals("My service", bundle.getMetaTypeProviders()[0].getObjectClassDefinition("my.pid", null).getName());
		gateway.executeOperationSync("CREATE \"my.factory\":[\"a\"=\"1\"]; (Location==\"" + location + "\");");
		bundle.createFactoryConfiguration("my.factory");
		assertArrayEquals(new String[] {"my.factory"}, bundle.getFactoryConfigurationPids());
		assertEquals(2, bundle.getPidsOfFactoryConfiguration("my.factory").length);
		configuration.delete();
		assertEquals(2, bundle.getConfigurationPids().length);

		try {
			gateway.executeConsoleCommand("ss");
			fail();
		} catch (ManagementException e) {
			assertEquals("Device gw3 is not connected", e.getMessage());
		}
		bundle.uninstall();
		assertEquals(BundleEvent.BUNDLE_UNINSTALLED + " null", TestServer.next(bundleEvents));
		assertEquals(0, gateway.listBundles().length);
		gateway.unregister();
		gateway = register("/", "gw3", new Hashtable(), new Hashtable());
		assertEquals(1, gateway.installBundle(location, false, false).getBundleID());
		assertEquals(1, gateway.listBundles().length);
		gateway.unregister();
	}

	/**
	 * @return the operation, once it finished
	 */
	private static Operation finished(Operation operation) throws Exception {
		for (int i = 0; i < 500 && !Operation.STATUS_FINISHED.equals(operation.getStatus()); i++) {
			Thread.sleep(20);
		}
		assertEquals(Operation.STATUS_FINISHED, operation.getStatus());
		return operation;
	}

	@Test
	public void runsScriptOperationsOnGroupsAndGateways() throws Exception {
		GatewayGroup group = control.getRoot().createSubGroup("ops", null);
		Gateway a = register("/ops", "gw-a", new Hashtable(), new Hashtable());
		Gateway b = register("/ops", "gw-b", new Hashtable(), new Hashtable());
		String location = bundle(server.data, "ops.jar", "Bundle-Name", "Ops", "Bundle-Vendor", "Example", "Bundle-Version", "1.0");
		BlockingQueue results = new LinkedBlockingQueue();
		control.addCommandResultListener((stage, path, gateway, status, result) -> results.add(gateway + " " + status
				+ " " + path), new String[] {ScriptCommand.SCRIPT_TYPE});

		Operation install = finished(group.installBundle(null, location, true, false));
		assertEquals(2, install.getInvolvedGatewaysNumber());
		assertEquals(2, install.getSuccessRepliesNumber());
		assertNull(install.getStatusRemark());
		assertEquals("gw-a " + CommandResultListener.SUCCESS + " /ops/gw-a", TestServer.next(results));
		assertEquals(32, b.getBundle(location).getState());
		finished(group.stopBundle("(ID==\"gw-a\")", a.getBundle(location), false));
		assertEquals(4, a.getBundle(location).getState());
		assertEquals(32, b.getBundle(location).getState());

		Operation console = finished(group.executeConsoleCommand(null, "ss"));
		assertEquals(2, console.getErrorRepliesNumber());
		OperationResult error = (OperationResult) console.getErrorResults().nextElement();
		assertEquals("Device " + error.getGatewayId() + " is not connected", error.getMessage());
		console.delete();
		assertNull(control.getOperation(console.getOperationId()));
		Operation missing = finished(a.uninstallBundle(null, definition("file:none.jar"), false));
		assertEquals(1, missing.getWarningRepliesNumber());

		// the command bean travels with the operation and runs by its script text
		Operation beans = control.createOperation("stop all", new BundleCommand(BasicCommand.STOP_BUNDLE,
				new String[] {location}), "/ops");
		assertEquals("{\r\nSTOP;\r\n} (location == \"" + location + "\")", beans.getCommand().toString());
		beans.start();
		finished(beans);
		assertEquals(4, b.getBundle(location).getState());
		OperationFilter stopAll = control.createOperationFilter("(operation.name=stop all)");
		assertEquals(beans.getOperationId(), ((Operation) stopAll.listOperations().nextElement()).getOperationId());
		assertTrue(stopAll.match(beans));
		assertFalse(stopAll.match(install));

		Operation later = control.createOperation("later", new ScriptCommand("SET SYSTEM PROPERTY \"k\"=\"v\";"), "/ops");
		later.schedule(new Date(System.currentTimeMillis() + 3600000));
		assertEquals(Operation.STATUS_SCHEDULED, later.getStatus());
		PendingCommand[] pending = a.getPendingCommands();
		assertEquals(1, pending.length);
		assertEquals(later.getOperationId(), pending[0].getOperationId());
		a.removePendingOperation(later.getOperationId());
		assertEquals(0, a.getPendingCommands().length);
		assertArrayEquals(new String[] {later.getOperationId()}, b.getPendingOperationIds());
		later.cancel();
		assertEquals(0, b.getPendingCommands().length);
		later.schedule(new Date(System.currentTimeMillis() + 100));
		finished(later);
		assertEquals("v", a.getSystemProperties().get("k"));
		try {
			later.delete();
			later.start();
			fail();
		} catch (ManagementException e) {
			assertEquals("There is no operation " + later.getOperationId(), e.getMessage());
		}
		group.deleteAll();
	}

	/**
	 * @return a bundle definition with only a location
	 */
	private static DeployedBundle definition(String location) {
		return (DeployedBundle) Proxy.newProxyInstance(GatewaysControlTest.class.getClassLoader(),
				new Class[] {DeployedBundle.class}, (proxy, method, args) -> method.getName().equals("getLocations")
						? new String[] {location} : null);
	}

	@Test
	public void repeatsAPeriodicOperationUntilItIsCancelled() throws Exception {
		control.getRoot().createSubGroup("periodic", null);
		register("/periodic", "gw-p", new Hashtable(), new Hashtable());
		Operation sync = control.createOperation("sync", new ScriptCommand("SYNC;"), "/periodic");
		sync.setPeriod(50);
		BlockingQueue results = new LinkedBlockingQueue();
		sync.start((stage, path, gateway, status, result) -> results.add(gateway + " " + status));
		assertEquals("gw-p " + CommandResultListener.SUCCESS, TestServer.next(results));
		assertEquals("gw-p " + CommandResultListener.SUCCESS, TestServer.next(results));
		assertTrue(sync.isPeriodic());
		sync.cancel();
		assertEquals(Operation.STATUS_FINISHED, sync.getStatus());
		((GatewayGroup) control.getNode("/periodic")).deleteAll();
	}

	@Test
	public void refusesWrongOperations() throws Exception {
		try {
			control.createOperation("bad", new ScriptCommand("FLY (\"x\");"), "/");
			fail();
		} catch (ManagementException e) {
			assertEquals("Unknown command FLY in: FLY (\"x\");", e.getMessage());
		}
		try {
			control.createOperation("nowhere", new ScriptCommand("SYNC;"), "/none");
			fail();
		} catch (ManagementException e) {
			assertEquals("There is no node /none", e.getMessage());
		}
		Operation later = control.createOperation("later", new ScriptCommand("SYNC;"), "/");
		later.schedule(new Date(System.currentTimeMillis() + 3600000));
		try {
			later.delete();
			fail();
		} catch (ManagementException e) {
			assertEquals("The operation " + later.getOperationId() + " is not finished", e.getMessage());
		}
		later.cancel();
	}

	@Test
	public void keepsDynamicGroups() throws Exception {
		DynamicGatewayGroup group = control.createDynamicGatewayGroup("dyn");
		group.setBaseNode("/");
		group.setGatewaysFilter("(ID==\"gw1\")");
		DynamicGatewayGroup[] groups = control.listDynamicGatewayGroups();
		assertEquals(1, groups.length);
		assertEquals("(ID==\"gw1\")", groups[0].getGatewaysFilter());
		register("/", "gw1", new Hashtable(), new Hashtable());
		register("/", "gw-n", new Hashtable(), new Hashtable());
		Enumerator members = group.getCurrentMemberGateways();
		assertEquals("gw1", ((Gateway) members.nextElement()).getGatewayId());
		assertFalse(members.hasMoreElements());
		group.setBaseNode("/gw1");
		try {
			group.getCurrentMemberGateways();
			fail();
		} catch (ManagementException e) {
			assertEquals("There is no gateway group /gw1", e.getMessage());
		}
		control.getGateway("gw1").unregister();
		control.getGateway("gw-n").unregister();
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
