package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.gateways.Control;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.admin.osgi.Configuration;
import com.zalnoren.mprm.admin.osgi.MonitorJob;
import com.zalnoren.mprm.admin.osgi.OSGiBundle;
import com.zalnoren.mprm.admin.osgi.OSGiDevice;
import com.zalnoren.mprm.admin.osgi.OSGiDeviceManager;
import com.zalnoren.mprm.admin.osgi.ServiceApplication;
import com.zalnoren.mprm.admin.osgi.Service;
import com.zalnoren.mprm.admin.osgi.SoftwareComponent;
import com.zalnoren.mprm.admin.osgi.StatusVariable;
import com.zalnoren.mprm.commands.composite.ScriptCommand;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OSGi device management API (OSGiDeviceManager) as RemoteAccessClient hands it out, against the stand-in
 * server.
 */
public class OSGiDevicesTest {
	private static final String DEVICE = "mprm.osgi.device";
	private static TestServer server;
	private static OSGiDeviceManager manager;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TestServer();
		server.write("monitorables/dev1/memory.properties", "used=12\n");
		manager = (OSGiDeviceManager) server.rac.getService(OSGiDeviceManager.class.getName());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static OSGiDevice register(String group, String id) throws ManagementException {
		Hashtable capabilities = new Hashtable();
		capabilities.put("org.osgi.framework.version", "1.9");
		return manager.registerOSGiDevice(group, id, new Hashtable(), new Hashtable(), capabilities);
	}

	private static Vector list(Enumerator elements) throws Exception {
		Vector list = new Vector();
		while (elements.hasMoreElements()) {
			list.addElement(elements.nextElement());
		}
		return list;
	}

	@Test
	public void managesTheComponentsOfOneDevice() throws Exception {
		BlockingQueue deviceEvents = new LinkedBlockingQueue();
		manager.addOSGiDeviceListener(event -> deviceEvents.add(event.getEventType() + " " + event.getOSGiDeviceId()));
		OSGiDevice device = register("/", "dev1");
		assertEquals("1 dev1", TestServer.next(deviceEvents));
		assertEquals("dev1", device.getDeviceID());
		assertEquals("Offline", device.getStatus());
		assertEquals("1.9", device.getDeviceCapability("org.osgi.framework.version"));

		BlockingQueue bundleEvents = new LinkedBlockingQueue();
		device.addOSGiBundleListener(event -> bundleEvents.add(event.getEventType() + " " + event.getChangedAttribute()));
		String location = GatewaysControlTest.bundle(server.data, "svc.jar", "Export-Service", "org.example.A,org.example.B");
		OSGiBundle bundle = device.installBundle(location, false, true);
		assertEquals("1 null", TestServer.next(bundleEvents));
		assertEquals(32, bundle.getState());
		assertEquals(2, list(bundle.listServices()).size());
		assertTrue(((Service) list(device.listServices()).firstElement()).getObjectClasses()[0].startsWith("org.example."));
		bundle.stop();
		assertEquals("3 state", TestServer.next(bundleEvents));
		assertEquals(4, device.getOSGiBundle(location).getState());
		device.getFrameworkStartLevelManager().setFrameworkStartLevel(4);
		assertEquals(4, device.getFrameworkStartLevelManager().getFrameworkStartLevel());

		((OperationManager) server.rac.getService(OperationManager.class.getName())).executeOperationSync(DEVICE, "dev1",
				new ScriptCommand("CREATE \"f\":[\"a\"=\"1\"]; (Location==\"" + location + "\");"), null);
		device.getConfigurationFactory("f").createConfiguration(new Hashtable());
		assertEquals(2, list(bundle.listConfigurations()).size());
		Configuration configuration = device.getConfiguration("f.1");
		configuration.setProperty("b", "2");
		assertEquals("2", configuration.getConfigurationProperties().get("b"));
		assertEquals("f", configuration.getConfigurationProperties().get("service.factoryPid"));
		configuration.removeConfiguration();
		assertNull(device.getConfiguration("f.1"));

		SoftwareComponent component = device.installComponent(GatewaysControlTest.bundle(server.data, "comp.jar",
				"Bundle-Name", "Component", "Bundle-Version", "2.0"), null, false, true);
		assertEquals("2.0", component.getVersion());
		assertTrue(component.getActive());
		component.deactivateComponent();
		assertFalse(device.getSoftwareComponent("comp.jar").getActive());
		assertEquals(1, list(device.getSoftwareType("jar").listSoftwareComponents()).size());
		component.uninstallComponent(false);
		assertEquals(0, list(device.listSoftwareComponents()).size());

		StatusVariable used = device.getStatusVariable("memory/used");
		assertEquals("12", used.getValue());
		assertEquals("memory", device.getMonitorable("memory").getMonitorableID());
		MonitorJob job = device.addMonitoringJob(new String[] {"memory/used"}, 5);
		assertEquals(5, job.getReportCount());
		assertEquals(1, list(job.listStatusVariables()).size());
		used.resetVariable();
		assertEquals("0", device.getStatusVariable("memory/used").getValue());
		job.stopMonitoringJob();
		assertEquals(0, list(device.listMonitorJobs()).size());
		assertEquals(1, list(device.getMonitorable("memory").listStatusVariables()).size());

		ServiceApplication application = device.installApplication("app.one", true);
		assertEquals(3, application.getState());
		application.stopApplication();
		assertEquals(2, device.getServiceApplication("app.one").getState());
		application.uninstallApplication();
		assertNull(device.getServiceApplication("app.one"));

		device.getSystemProperties().setSystemProperty("k", "v");
		assertEquals("v", device.getSystemProperties().getSystemProperties().get("k"));
		device.unregister();
		assertEquals("2 dev1", TestServer.next(deviceEvents));
		assertNull(manager.getOSGiDevice("dev1"));
	}

	/**
	 * @return the operation, once it finished
	 */
	private static void finished(com.zalnoren.mprm.admin.operations.Operation operation) throws Exception {
		for (int i = 0; i < 500 && !Operation.STATUS_FINISHED.equals(operation.getStatus()); i++) {
			Thread.sleep(20);
		}
		assertEquals(Operation.STATUS_FINISHED, operation.getStatus());
	}

	@Test
	public void worksOnTheDevicesOfAGroupInBulk() throws Exception {
		((Control) server.rac.getService(Control.class.getName())).getRoot().createSubGroup("bulk", null);
		register("/bulk", "dev2");
		register("/bulk", "dev3");
		assertEquals(2, list(manager.listOSGiDevices("/bulk", null, false)).size());
		String location = GatewaysControlTest.bundle(server.data, "bulk.jar");
		finished(manager.installBundle("/bulk", "(ID==\"dev2\")", location, false, true));
		assertEquals(32, manager.getOSGiDevice("dev2").getOSGiBundle(location).getState());
		assertNull(manager.getOSGiDevice("dev3").getOSGiBundle(location));
		com.zalnoren.mprm.admin.operations.Operation stop = manager.stop("/bulk", null, "(location==\"" + location + "\")");
		finished(stop);
		assertEquals(1, stop.getSuccessRepliesNumber());
		assertEquals(1, stop.getWarningRepliesNumber());
		assertEquals(4, manager.getOSGiDevice("dev2").getOSGiBundle(location).getState());
		finished(manager.setSystemProperty("/bulk", null, "k", "v"));
		assertEquals("v", manager.getOSGiDevice("dev3").getSystemProperties().getSystemProperties().get("k"));
		finished(manager.unregister("/bulk", "(ID==\"dev3\")"));
		assertNull(manager.getOSGiDevice("dev3"));
		assertEquals(1, list(manager.listOSGiDevices("/", "(ID==\"dev2\")", true)).size());
		try {
			manager.listOSGiDevices("/none", null, true);
			fail();
		} catch (ManagementException e) {
			assertEquals("There is no group /none", e.getMessage());
		}
		try {
			manager.getOSGiDevice("dev2").addMonitoringJob(new String[] {"none/x"}, 1);
			fail();
		} catch (ManagementException e) {
			assertEquals("No control unit osgi.mntr.statusvar:none/x", e.getCause().getMessage());
		}
	}
}
