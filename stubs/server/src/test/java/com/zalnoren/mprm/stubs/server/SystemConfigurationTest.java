/*
 * Each test gets a fresh TestServer with its own data folder, and the ConfiguratorManager of its
 * admin client, whose configuration and host listeners feed one shared queue. awaitEvent takes the
 * next queue item within 10 seconds and compares a HostEvent by its state and anything else as it
 * is, so an event that never comes is compared as null. jar builds an in-memory zip with the
 * manifest first, and bundle turns such a jar into an ISO-8859-1 string so it can be an entry of
 * another jar.
 */
package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.system.BackendBundle;
import com.zalnoren.mprm.admin.system.BackendBundlePack;
import com.zalnoren.mprm.admin.system.BackendServerHost;
import com.zalnoren.mprm.admin.system.ConfigurationWarning;
import com.zalnoren.mprm.admin.system.Configurator;
import com.zalnoren.mprm.admin.system.ConfiguratorManager;
import com.zalnoren.mprm.admin.system.DeployedBackendBundle;
import com.zalnoren.mprm.admin.system.HostEvent;
import com.zalnoren.mprm.admin.system.ManagementServer;
import com.zalnoren.mprm.admin.system.SystemState;
import com.zalnoren.mprm.backend.radmin.system.BundleEvent;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The ConfiguratorManager admin service against the stand-in server, as a user of the library gets it:
 * a configurator's transaction, the bundle inventory and deployed bundles, the events, the error paths,
 * and a reconnect.
 */
public class SystemConfigurationTest {
	private TestServer server;
	private RemoteAccessClient rac;
	private ConfiguratorManager cm;
	private final BlockingQueue events = new LinkedBlockingQueue();

	@Before
	public void start() throws Exception {
		server = new TestServer();
		rac = server.rac;
		cm = (ConfiguratorManager) rac.getService(ConfiguratorManager.class.getName());
		cm.addConfigurationListener(() -> events.add("config"));
		cm.addHostListener(event -> events.add(event));
		cm.getSystemState();
	}

	@After
	public void close() throws IOException {
		rac.close();
		server.stop();
	}

	static Dictionary dictionary(String... keysAndValues) {
		Hashtable dictionary = new Hashtable();
		// Reads keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			dictionary.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return dictionary;
	}

	static ByteArrayInputStream jar(String manifest, String... namesAndContents) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write(manifest.getBytes("UTF-8"));
		for (int i = 0; i < namesAndContents.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndContents[i]));
			zip.write(namesAndContents[i + 1].getBytes("ISO-8859-1"));
		}
		zip.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private static String bundle(String name) throws IOException {
		ByteArrayInputStream jar = jar("Manifest-Version: 1.0\r\nBundle-SymbolicName: com.example." + name
				+ "\r\nBundle-Name: " + name + "\r\nExport-Service: com.example." + name + "\r\n"
				+ "Database-Config: xml=META-INF/db.xml;pid=com.example.db;database=" + name + ";scope=common\r\n\r\n",
				"META-INF/db.xml", "<metatype-provider><objectclass><name>DB</name><id>com.example.db</id>"
						+ "<description/></objectclass></metatype-provider>");
		// A ByteArrayInputStream's available() is all its remaining bytes, so one read takes the
		// whole jar.
		byte[] bytes = new byte[jar.available()];
		jar.read(bytes);
		return new String(bytes, "ISO-8859-1");
	}

	private void awaitEvent(Object expected) throws InterruptedException {
		Object event = events.poll(10, TimeUnit.SECONDS);
		assertEquals(expected, event instanceof HostEvent ? ((HostEvent) event).getState() : event);
	}

	@Test
	public void aConfiguratorsChangesAreSeenOnlyOnceApplied() throws Exception {
		assertEquals(SystemState.NOT_CONFIGURED, cm.getSystemState().getState());
		assertEquals("stand-in", cm.getSystemState().getHostConfig().get("mprm.host.id"));
		Configurator configurator = cm.getConfigurator();
		configurator.addManagementServer(dictionary(ManagementServer.ID, "ms-1", ManagementServer.CONTEXT, "42"));
		configurator.addBackendServerHost(dictionary(BackendServerHost.HOST_ID, "bs-1",
				BackendServerHost.ADDRESS, "10.0.0.5", BackendServerHost.PORT, "1449"));
		configurator.setBackendServerHostRoles("bs-1", new String[] {"ms-1", "mprm.ms"});
		configurator.addNetwork("plant");
		String filterId = configurator.addNetworkFilter("default", "plant", 1, "10.0.0.0", "255.0.0.0");
		configurator.changeNetworkFilterPriority(filterId, 5);
		configurator.changeBackendServerNetwork("bs-1", "plant");
		configurator.setBackendServerNetworkURLs("bs-1", "plant", new String[] {"socket://10.0.0.5:1449"});
		assertEquals("/Plant", configurator.createNode("Plant", "/").getPath());
		configurator.createNode("Hall", "/Plant");
		cm.uploadDriver("h2.jar", new ByteArrayInputStream(new byte[] {1, 2}));
		configurator.addDBServer(dictionary("dbserver.name", "db", "dbserver.type", "JDBC", "driverLibName", "h2.jar"));
		configurator.setDBServiceConfiguration(null, dictionary("service.pid", "db.cfg", "database.name", "mprm"));
		assertEquals(1, configurator.getManagementServerIds().length);
		// The configurator shows its added server before apply, while the manager still shows
		// none.
		assertEquals(0, cm.getManagementServerIds().length);

		configurator.apply();
		awaitEvent("config");
		assertFalse(configurator.isActive());
		assertEquals(SystemState.CONFIGURED, cm.getSystemState().getState());
		assertEquals("42", cm.getManagementServer("ms-1").getContext());
		assertEquals("ms-1", cm.getStrictContextManagementServerId("42"));
		BackendServerHost host = cm.getManagementServer("ms-1").getHosts()[0];
		assertEquals("socket://10.0.0.5:1449", host.getNetURL("plant", "socket"));
		assertEquals(BackendServerHost.STATE_RUNNING, host.getState());
		assertEquals(5, cm.getNetwork("default").getFilters()[0].getPriority());
		assertEquals("plant", cm.getNetwork("default").getNetwork("10.1.2.3"));
		assertEquals(1, cm.getNetworkBackendServerHosts("plant").length);
		assertArrayEquals(new String[] {"db"}, cm.getDBServerNames());
		assertEquals("mprm", cm.getDBConfiguration("db.cfg").get("database.name"));
		assertEquals(2, cm.getDriver("h2.jar").skip(2));

		configurator = cm.getConfigurator();
		assertEquals("Hall", configurator.getSubGroups("/Plant")[0].getName());
		assertEquals("/Plant", configurator.getParent("/Plant/Hall").getPath());
		configurator.removeNode("/Plant");
		assertEquals(0, configurator.getSubGroups("/").length);
		configurator.release();
		assertEquals("/Plant/Hall", cm.getConfigurator().getGroup("/Plant/Hall").getPath());

		cm.shutdown("bs-1");
		awaitEvent(new Integer(BackendServerHost.STATE_OFFLINE));
		assertEquals(BackendServerHost.STATE_OFFLINE, cm.getBackendServerHost("bs-1").getState());
	}

	@Test
	public void bundlesAndPacksAreAddedFromJarsAndRunOnTheirTargets() throws Exception {
		// after the manager has dropped its caches
		rac.addEventListener(BundleEvent.BUNDLE_EVENT_TYPE, event -> events.add("bundle"));
		Configurator configurator = cm.getConfigurator();
		configurator.addBackendServerHost(dictionary(BackendServerHost.HOST_ID, "bs-1"));
		configurator.setBackendServerHostRoles("bs-1", new String[] {"mprm.ms"});
		configurator.apply();
		awaitEvent("config");

		BackendBundle weather = cm.addBundle(new ByteArrayInputStream(bundle("weather").getBytes("ISO-8859-1")),
				new String[] {"mprm.ms"});
		awaitEvent("bundle");
		assertEquals("com.example.weather", weather.getLocation());
		assertEquals("weather", cm.getBundle("com.example.weather").getBundleName());
		assertEquals("com.example.db", cm.getDBConfigMetaData("weather")[0].getProvidedPid());
		assertArrayEquals(new String[] {"weather"}, cm.getConfigurableDatabases());

		DeployedBackendBundle deployed = cm.getBackendBundleAdmin("bs-1").getBundle("com.example.weather");
		assertEquals(Bundle.ACTIVE, deployed.getState());
		assertEquals("com.example.weather", ((String[]) deployed.getServices()[0].get("objectClass"))[0]);
		deployed.stop();
		assertEquals(Bundle.RESOLVED, deployed.getState());
		assertEquals(0, deployed.getServices().length);
		deployed.start();
		assertEquals(Bundle.ACTIVE, deployed.getState());

		BackendBundlePack pack = cm.addBundlePack(jar("Manifest-Version: 1.0\r\nmPRM-Package-Name: tools\r\n"
				+ "mPRM-Package-Version: 1.0\r\n\r\n", "lib/clock.jar", bundle("clock")));
		awaitEvent("bundle");
		assertEquals("1.0", pack.getVersion());
		assertFalse(pack.isActive());
		BackendBundle clock = pack.getBundles()[0];
		assertTrue(clock.isOptional());
		cm.updateBundleTargets(clock.getLocation(), new String[] {"bs-1"});
		awaitEvent("bundle");
		assertEquals(1, cm.getBackendBundleAdmin("bs-1").getBundles().length);
		pack.setActive(true);
		awaitEvent("bundle");
		assertEquals(2, cm.getBackendBundleAdmin("bs-1").getBundles().length);

		cm.removeBundlePack("tools");
		cm.removeBundle("com.example.weather");
		awaitEvent("bundle");
		awaitEvent("bundle");
		assertEquals(0, cm.getBundles().length);
		assertNull(cm.getBackendBundleAdmin("bs-1").getBundle("com.example.weather"));
	}

	@Test
	public void warnsOfTheHostsOfARemovedServerAndRefusesWhatIsNotThere() throws Exception {
		Configurator configurator = cm.getConfigurator();
		configurator.addManagementServer(dictionary(ManagementServer.ID, "ms-1"));
		configurator.addBackendServerHost(dictionary(BackendServerHost.HOST_ID, "bs-1"));
		configurator.setBackendServerHostRoles("bs-1", new String[] {"ms-1"});
		try {
			configurator.removeManagementServer("ms-1");
			fail();
		} catch (ConfigurationWarning warning) {
			assertEquals(ConfiguratorService.MS_HOSTS_WARNING, warning.getId());
			configurator.selectWarningOption(warning.getId(), warning.getOptions()[warning.getDefaultOption()]);
		}
		configurator.removeManagementServer("ms-1");
		assertEquals(0, configurator.getBackendServerHostIds().length);
		try {
			configurator.addDBServer(dictionary("dbserver.name", "db", "driverLibName", "no-such-driver.jar"));
			fail();
		} catch (IOException e) {
			assertEquals(0, configurator.getDBServerNames().length);
		}
		try {
			configurator.changeBackendServerNetwork("bs-1", "default");
			fail();
		} catch (Exception e) {
			assertEquals("No such backend host: bs-1", e.getMessage());
		}
		configurator.release();
		try {
			configurator.apply();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Configurator released...", e.getMessage());
		}
		try {
			cm.getBackendBundleAdmin("bs-1");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("No such role: bs-1", e.getMessage());
		}
	}

	@Test
	public void theManagerListensAndWorksOnAfterAReconnect() throws Exception {
		rac.close();
		events.clear();
		rac = server.connect();
		cm = (ConfiguratorManager) rac.getService(ConfiguratorManager.class.getName());
		cm.addConfigurationListener(() -> events.add("config"));
		cm.getSystemState();
		BlockingQueue reconnects = new LinkedBlockingQueue();
		rac.addConnectionListener(event -> reconnects.add(new Integer(event)));
		// A second client shares the connection and restores it too. The listeners that each client
		// added itself still hear events afterwards.
		RemoteAccessClient sharing = server.connect();
		sharing.addConnectionListener(event -> reconnects.add(new Integer(event)));
		BlockingQueue listened = new LinkedBlockingQueue();
		rac.addEventListener("event.system.config", event -> listened.add("first"));
		sharing.addEventListener("event.system.config", event -> listened.add("second"));

		P2PConnection[] connections = server.server.connectionManager.getConnections();
		for (int i = 0; i < connections.length; i++) {
			connections[i].close(0);
		}
		// One poll for each of the two clients that share the closed connection.
		assertEquals(new Integer(2), reconnects.poll(10, TimeUnit.SECONDS));
		assertEquals(new Integer(2), reconnects.poll(10, TimeUnit.SECONDS));
		RemoteAccessClient other = server.connect();
		((ConfiguratorManager) other.getService(ConfiguratorManager.class.getName())).getConfigurator().apply();
		other.close();
		awaitEvent("config");
		TreeSet reached = new TreeSet();
		reached.add(String.valueOf(listened.poll(10, TimeUnit.SECONDS)));
		reached.add(String.valueOf(listened.poll(10, TimeUnit.SECONDS)));
		assertEquals("[first, second]", reached.toString());
		sharing.close();
		assertNull(events.poll(500, TimeUnit.MILLISECONDS));
		assertEquals(SystemState.NOT_CONFIGURED, cm.getSystemState().getState());
	}
}
