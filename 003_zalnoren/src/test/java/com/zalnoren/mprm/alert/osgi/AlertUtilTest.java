/*
 * Starts an embedded Felix framework with a fresh storage directory and makes it export the alert
 * package from the test's class path. It then installs a bundle built in memory whose activator is
 * Raiser, and drives that bundle's AlertUtil. The test checks that a Supervisable service appears
 * with its "Alerts Count:" property while alerts are raised, and that it goes away after clearAll
 * or when the bundle stops. The framework is stopped in a finally block, so a failed assertion
 * does not leave it running.
 */
package com.zalnoren.mprm.alert.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnoren.mprm.alert.Alert;
import com.zalnoren.mprm.alert.AlertUtil;
import com.zalnoren.mprm.alert.Supervisable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * A bundle raises and pulls down alerts with AlertUtil in Felix, which publishes them as a Supervisable
 * service with their count while there are any.
 */
public class AlertUtilTest {

	/** The bundle's activator: it keeps its AlertUtil where the test finds it. */
	public static class Raiser implements BundleActivator {
		/**
		 * Set in start. The framework loads the bundle's own copy of Raiser from the jar, so the
		 * test reads this field by reflection through the bundle instead of through the Raiser
		 * class on its own class path.
		 */
		public static AlertUtil alerts;

		public void start(BundleContext context) {
			// Built with the bundle's context, so the services it registers belong to this bundle
			// and the framework withdraws them when the bundle stops.
			alerts = new AlertUtil(context);
		}

		/**
		 * Nothing to undo here, because stopping a bundle makes the framework unregister every
		 * service the bundle registered.
		 */
		public void stop(BundleContext context) {
		}
	}

	/**
	 * Returns a jar held in memory that holds the manifest and Raiser's class file, copied byte by
	 * byte from the test's class path.
	 */
	private static InputStream bundle() throws Exception {
		Manifest manifest = new Manifest();
		Attributes headers = manifest.getMainAttributes();
		headers.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		headers.putValue("Bundle-ManifestVersion", "2");
		headers.putValue("Bundle-SymbolicName", "alert.raiser");
		headers.putValue("Bundle-Activator", Raiser.class.getName());
		// Both packages come from the system bundle, so the alert classes the bundle sees are the
		// test's own. That is what lets the field's value be cast to AlertUtil.
		headers.putValue("Import-Package", "org.osgi.framework, com.zalnoren.mprm.alert");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes, manifest);
		String name = Raiser.class.getName().replace('.', '/') + ".class";
		jar.putNextEntry(new ZipEntry(name));
		InputStream activator = Raiser.class.getClassLoader().getResourceAsStream(name);
		for (int b; (b = activator.read()) != -1;) {
			jar.write(b);
		}
		jar.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private static ServiceReference supervisable(BundleContext context) {
		// Returns null while no Supervisable service is registered.
		return context.getServiceReference(Supervisable.class.getName());
	}

	@Test
	public void publishesTheAlertsOfABundleWithTheirCount() throws Exception {
		Map config = new HashMap();
		// A new temporary directory, so the framework starts with no bundles cached from an
		// earlier run.
		config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
		// Exports the alert package from the system bundle so that the bundle's Import-Package can
		// resolve.
		config.put("org.osgi.framework.system.packages.extra", "com.zalnoren.mprm.alert");
		Framework felix = new FrameworkFactory().newFramework(config);
		felix.start();
		try {
			BundleContext context = felix.getBundleContext();
			Bundle bundle = context.installBundle("alert.raiser", bundle());
			bundle.start();
			AlertUtil alerts = (AlertUtil) bundle.loadClass(Raiser.class.getName()).getField("alerts").get(null);
			// No service exists before the first alert is raised.
			assertNull(supervisable(context));

			alerts.raise(new Alert(Alert.CRITICAL_LEVEL_ERROR, "Sensor lost"));
			alerts.raise(new Alert(Alert.LOW_LEVEL_ERROR, "Battery low"));
			alerts.raise(new Alert(Alert.LOW_LEVEL_ERROR, "Battery low"));
			// Three raises, one of them a repeat, and the test expects a count of 2, so the
			// repeated alert is counted once.
			assertEquals(new Integer(2), supervisable(context).getProperty("Alerts Count:"));
			assertSame(alerts, context.getService(supervisable(context)));
			// A newly built alert with the same level and message is expected to remove the one
			// that was raised.
			alerts.pullDown(new Alert(Alert.CRITICAL_LEVEL_ERROR, "Sensor lost"));
			assertEquals(new Integer(1), supervisable(context).getProperty("Alerts Count:"));
			assertEquals("Battery low", alerts.getAlerts()[0].getMessage());
			alerts.clearAll();
			assertNull(supervisable(context));
			assertEquals(0, alerts.getAlerts().length);

			// This alert is left raised, so stopping the bundle is the only thing that can remove
			// the service.
			alerts.raise(new Alert(Alert.MIDDLE_LEVEL_ERROR, "Door open"));
			bundle.stop();
			assertNull(supervisable(context));
		} finally {
			felix.stop();
			// Waits up to ten seconds for the framework to finish stopping.
			felix.waitForStop(10000);
		}
	}
}
