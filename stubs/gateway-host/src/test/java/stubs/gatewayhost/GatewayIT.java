package stubs.gatewayhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalnoren.mprm.stubs.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * The gateway jobs run from the shell, as a user would, on an embedded Felix that installs
 * the bundles of target/felix as the gateway's start does (without the console shell), with the
 * stand-in management server in the same JVM; its software repository offers the example PAR.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GatewayIT {

	private static final String APP = "mprm.gwcu.service.application ";
	private static final String BUNDLE = "gw:plugin \"OSGi Bundle\" ";
	private static Framework felix;
	private static HttpServer http;
	private static String base;
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static Object session;
	private static StandInServer server;
	private static File apps;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("mprm.applications.init.dir", new File("felix/init/apps").getAbsolutePath());
		Properties settings = new Properties();
		String[] ports = {"server_port", "server_ssl_port", "server_http_port", "server_ws_port", "server_wss_port"};
		for (int i = 0; i < ports.length; i++) {
			ServerSocket free = new ServerSocket(0);
			settings.setProperty(ports[i], String.valueOf(free.getLocalPort()));
			free.close();
		}
		apps = Files.createTempDirectory("apps").toFile();
		Files.copy(new File("felix/examples/demo.par").toPath(), new File(apps, "demo.par").toPath());
		settings.setProperty("server_apps_dir", apps.getPath());
		server = new StandInServer(settings);
		server.start();
		System.setProperty("mprm.server.url", "http://localhost:" + settings.getProperty("server_http_port") + "/");
		System.setProperty("mprm.explicit.connect", "true");
		Map config = new HashMap();
		config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
		ServerSocket free = new ServerSocket(0);
		config.put("org.osgi.service.http.port", String.valueOf(free.getLocalPort()));
		free.close();
		// no ZIP packages of an earlier run: their factory reads pkgzip.db when it starts
		new File("pkgzip.db").delete();
		felix = new org.apache.felix.framework.FrameworkFactory().newFramework(config);
		felix.start();
		BundleContext bc = felix.getBundleContext();
		// the stand-in for the maker's framework starts first, as at start level 1
		File[] jars = new File("felix/bundle").listFiles();
		Bundle[] bundles = new Bundle[jars.length + 1];
		bundles[0] = bc.installBundle(new File("felix/host/gateway-host.jar").toURI().toString());
		for (int i = 0; i < jars.length; i++) {
			if (jars[i].getName().indexOf("gogo.shell") < 0) {
				bundles[i + 1] = bc.installBundle(jars[i].toURI().toString());
			}
		}
		for (int i = 0; i < bundles.length; i++) {
			if (bundles[i] != null) {
				bundles[i].start();
			}
		}
		// the test's own class path does not share the bundles' classes: all services are seen
		Object processor = bc.getService(bc.getAllServiceReferences("org.apache.felix.service.command.CommandProcessor", null)[0]);
		session = method(processor, "createSession", 3).invoke(processor, System.in, out, out);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				File file = new File("felix/examples" + exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		http.stop(0);
		felix.stop();
		felix.waitForStop(10000);
		server.stop();
	}

	private static Method method(Object target, String name, int parameters) {
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == parameters) {
				return methods[i];
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Runs a shell command and returns its result as the shell would print it. */
	private static String run(String command) throws Exception {
		try {
			Object result = method(session, "execute", 1).invoke(session, command);
			return String.valueOf(result);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	private static String printed() {
		String text = out.toString();
		out.reset();
		return text;
	}

	private static void fails(String command, String message) throws Exception {
		try {
			run(command);
			fail(command);
		} catch (Exception expected) {
			assertTrue(expected.toString(), String.valueOf(expected.getMessage()).indexOf(message) >= 0);
		}
	}

	private static Bundle bundle(String symbolicName) {
		Bundle[] all = felix.getBundleContext().getBundles();
		for (int i = 0; i < all.length; i++) {
			if (symbolicName.equals(all[i].getSymbolicName())) {
				return all[i];
			}
		}
		return null;
	}

	@Test
	public void t1TheAgentRegistersAndSeedsItsApplicationsFromTheInitDirectory() throws Exception {
		assertTrue(run("cu:list").indexOf(APP + "system.httptunnel") >= 0);
		assertEquals("3", run("cu:query " + APP + "system.httptunnel state"));
		assertEquals("HTTP tunnel", run("cu:query " + APP + "system.httptunnel name"));
	}

	@Test
	public void t2AnOsgiBundleIsDeliveredThroughItsPlugin() throws Exception {
		assertEquals("example.hello", run(BUNDLE + "install felix/examples/hello-1.0.0.jar"));
		assertEquals("3", run(BUNDLE + "start example.hello"));
		assertEquals("2", run(BUNDLE + "stop example.hello"));
		run(BUNDLE + "update example.hello felix/examples/hello-1.1.0.jar");
		assertEquals("1.1.0", bundle("example.hello").getVersion().toString());
		assertEquals("0", run(BUNDLE + "uninstall example.hello"));
		assertEquals(null, bundle("example.hello"));
	}

	@Test
	public void t3ADeploymentPackageIsDeliveredThroughItsPlugin() throws Exception {
		String plugin = "gw:plugin \"OSGi Deployment Package\" ";
		assertEquals("example.dp", run(plugin + "install felix/examples/demo.dp"));
		assertEquals(Bundle.ACTIVE, bundle("example.greeting").getState());
		assertEquals("0", run(plugin + "uninstall example.dp"));
		assertEquals(null, bundle("example.greeting"));
	}

	@Test
	public void t4APARArchiveIsImportedInstalledAndStarted() throws Exception {
		run("gw:par felix/examples/demo.par true");
		assertEquals(Bundle.ACTIVE, bundle("example.weather").getState());
		assertEquals("3", run("cu:query " + APP + "example.weather state"));
		fails("gw:par felix/examples/demo.zip true", "No meta-inf/provisioning.xml");
	}

	@Test
	public void t5ApplicationsAreControlUnits() throws Exception {
		run("cu:invoke " + APP + "example.weather stop");
		assertEquals(Bundle.RESOLVED, bundle("example.weather").getState());
		assertEquals("2", run("cu:query " + APP + "example.weather state"));
		// as after a restart with the cache kept: a new agent fills its cache while the OSGi bundle plug-in
		// and its way to the server (the messaging proxy) are not there yet
		bundle("com.zalnoren.mprm.007_msg").stop();
		bundle("com.zalnoren.mprm.010_osgibundle").stop();
		bundle("com.zalnoren.mprm.006_mprm").stop();
		bundle("com.zalnoren.mprm.006_mprm").start();
		bundle("com.zalnoren.mprm.010_osgibundle").start();
		bundle("com.zalnoren.mprm.007_msg").start();
		assertEquals("2", run("cu:query " + APP + "example.weather state"));
		run("cu:invoke " + APP + "example.weather start");
		assertEquals(Bundle.ACTIVE, bundle("example.weather").getState());
		// an update asks the management server for the new version
		run("cu:invoke " + APP + "example.weather update");
		assertEquals(Bundle.ACTIVE, bundle("example.weather").getState());
		assertEquals("system.httptunnel", run("cu:create " + APP + "'$create.install' system.httptunnel true"));
		fails("cu:create " + APP + "'$create.install' no.such.app", "cannot be resolved");
		fails("cu:create " + APP + "'$create.install'", "Missing serviceID");

		BundleContext bc = felix.getBundleContext();
		ServiceReference[] refs = bc.getAllServiceReferences("org.welnetra.services.cu.spi.ControlUnitFactory",
				"(mbs.control.type=mprm.gwcu.service.application)");
		Object factory = bc.getService(refs[0]);
		Method create = method(factory, "createControlUnit", 2);
		assertEquals("system.httptunnel", create.invoke(factory, "$create.install", new Object[] {"system.httptunnel"}));
		try {
			create.invoke(factory, "$create.install", new Object[] {null, Boolean.TRUE});
			fail("no service id");
		} catch (InvocationTargetException expected) {
			assertEquals("Missing serviceID argument!", expected.getCause().getMessage());
		}

		run("cu:destroy " + APP + "example.weather");
		assertEquals(null, bundle("example.weather"));
		assertFalse(run("cu:list").indexOf("example.weather") >= 0);
	}

	private static void zip(String name, String installScript) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("felix/examples/" + name));
		zip.putNextEntry(new ZipEntry("install.sh"));
		zip.write(installScript.getBytes("UTF-8"));
		zip.close();
	}

	@Test
	public void t6ZipPackagesAreControlUnits() throws Exception {
		String target = Files.createTempDirectory("zip-packages").toString();
		String create = "cu:create zippackage '$create.zip' " + base;
		assertEquals("demo", run(create + "demo.zip demo 1.0 Demo " + target + "/demo"));
		assertTrue(new File(target, "demo/installed.txt").isFile());
		assertTrue(run("cu:list").indexOf("zippackage demo") >= 0);
		// a factory that comes again, as after a restart of the gateway, has its units known before any cu:list
		bundle("com.zalnoren.mprm.013_systemagent").stop();
		bundle("com.zalnoren.mprm.013_systemagent").start();
		assertEquals("Demo", run("cu:query zippackage demo packagename"));
		run("cu:destroy zippackage demo");
		assertFalse(new File(target, "demo").exists());

		// an empty line on stderr is no error; a message on stderr is
		zip("quiet.zip", "echo >&2\n");
		run(create + "quiet.zip quiet 1.0 Quiet " + target + "/quiet");
		run("cu:invoke zippackage quiet clean.package");
		assertFalse(new File(target, "quiet").exists());
		zip("failing.zip", "echo broken >&2\nexit 3\n");
		fails(create + "failing.zip failing 1.0 Failing " + target + "/failing", "exit status[3], Error message: broken");
		assertFalse(new File(target, "failing").exists());
		fails(create + "missing.zip missing 1.0 Missing " + target + "/missing", "missing.zip");
		// an archive cut short leaves no folder behind, so the package can be created again
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			lines.append("echo line ").append(i).append('\n');
		}
		zip("cut.zip", lines.toString());
		byte[] whole = Files.readAllBytes(new File("felix/examples/cut.zip").toPath());
		Files.write(new File("felix/examples/cut.zip").toPath(), Arrays.copyOf(whole, whole.length / 2));
		fails(create + "cut.zip cut 1.0 Cut " + target + "/cut", "ZLIB");
		assertFalse(new File(target, "cut").exists());
		assertEquals("cut", run(create + "demo.zip cut 1.0 Cut " + target + "/cut"));

		// a package dropped from pkgzip.db is reported removed at the next listing
		run(create + "demo.zip demo 1.0 Demo " + target + "/demo");
		OutputStream db = new FileOutputStream("pkgzip.db");
		db.close();
		printed();
		assertFalse(run("cu:list").indexOf("zippackage demo") >= 0);
		assertTrue(printed().indexOf("CU event: removed zippackage demo") >= 0);
	}

	@Test
	public void t7TheServersApplicationsAreListedInstalledUpdatedAndUninstalled() throws Exception {
		assertTrue(run("gw:apps").indexOf("example.weather 1.0 (Weather)") >= 0);
		assertEquals("example.weather", run("cu:create " + APP + "'$create.install' example.weather true"));
		assertEquals(Bundle.ACTIVE, bundle("example.weather").getState());
		assertEquals("3", run("cu:query " + APP + "example.weather state"));

		// the repository now offers version 1.1
		ZipOutputStream par = new ZipOutputStream(new FileOutputStream(new File(apps, "demo.par")));
		par.putNextEntry(new ZipEntry("meta-inf/provisioning.xml"));
		par.write(new String(Files.readAllBytes(new File("../examples/par/meta-inf/provisioning.xml").toPath()), "UTF-8")
				.replace("<version>1.0</version>", "<version>1.1</version>").getBytes("UTF-8"));
		par.putNextEntry(new ZipEntry("tgt.xml"));
		par.write(Files.readAllBytes(new File("../examples/par/tgt.xml").toPath()));
		par.putNextEntry(new ZipEntry("weather.jar"));
		Manifest manifest = new Manifest(new java.io.FileInputStream("../examples/weather.mf"));
		manifest.getMainAttributes().putValue("Bundle-Version", "1.1.0");
		new JarOutputStream(par, manifest).finish();
		par.close();
		for (int i = 0; i < 500 && run("gw:apps").indexOf("example.weather 1.1 (Weather)") < 0; i++) {
			Thread.sleep(20);
		}
		run("cu:invoke " + APP + "example.weather update");
		assertEquals("1.1.0", bundle("example.weather").getVersion().toString());

		run("cu:destroy " + APP + "example.weather");
		assertEquals(null, bundle("example.weather"));
	}

	@Test
	public void t8AnHttpRequestOfTheServerReachesTheGatewaysWebServerAndItsResponseComesBack() throws Exception {
		String response = server.gateways.http(server.gateways.gateways()[0], "/no/such/page");
		assertTrue(response, response.startsWith("HTTP/1.1 404"));
	}
}
