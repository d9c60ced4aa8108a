/*
 * Builds a PAR archive in memory and reads it with PARProcessor.processPAR. par() writes a
 * provisioning.xml with two client bundles. The first is the application, whose bundle-type the
 * caller picks and whose tgt.xml lists two OSGi bundle jars and a text resource. The second has an
 * mprm.xml that gives the start orders. Each jar is itself a zip made by zip() that holds only a
 * manifest. One test checks the application data and the bundle order, the other that a
 * non-APPLICATION type is refused.
 */
package com.zalnoren.mprm.gateway.impl.application.agent.par;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;
import com.zalnoren.util.ref.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

/**
 * Reading a PAR archive: meta-inf/provisioning.xml, the bundle descriptor it names, the optional
 * MPRM descriptor with start orders, the bundles' manifests and the res/ entries.
 */
public class PARProcessorTest {

	@Rule
	public TemporaryFolder dataDir = new TemporaryFolder();

	/**
	 * The proxy answers getDataFile with the temporary folder's root whatever its argument, and
	 * returns null for every other method called on it.
	 */
	private PARProcessor processor() {
		// the bundle context only gives the data directory; there is no LogService
		BundleContext bc = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {BundleContext.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getDataFile".equals(method.getName()) ? dataDir.getRoot() : null;
					}
				});
		return new PARProcessor(bc, new Log(bc));
	}

	/**
	 * The array alternates entry name and text, so each pair sits at indexes i and i + 1, and each
	 * text is written as UTF-8.
	 */
	private static byte[] zip(String[] namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return bytes.toByteArray();
	}

	private static byte[] par(String bundleType) throws IOException {
		// The jar bytes travel in a String through ISO-8859-1, which maps each byte 0 to 255 to
		// one char, so the ISO-8859-1 write in the loop below gives back the exact zip bytes. This
		// manifest uses CRLF line ends and a singleton directive, and the test still expects the
		// id com.a. Bundle B has only a Bundle-Name and LF line ends, and the test expects com.b.
		String bundleA = new String(zip(new String[] {"META-INF/MANIFEST.MF",
				"Manifest-Version: 1.0\r\nBundle-SymbolicName: com.a;singleton:=true\r\nBundle-Version: 2.0\r\n\r\n"}), "ISO-8859-1");
		String bundleB = new String(zip(new String[] {"META-INF/MANIFEST.MF",
				"Manifest-Version: 1.0\nBundle-Name: com.b\nBundle-Version: 1.0\n"}), "ISO-8859-1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// The descriptors name /tgt.xml, /a.jar and /res/icon.png with a leading slash while their
		// entries have none, and name mprm.xml and b.jar without one, so the test expects both
		// forms to resolve. notes.txt has no entry, and its text/plain type keeps it out of the
		// two bundles expected.
		String[] entries = {
				"META-INF/provisioning.xml",
				"<?xml version=\"1.0\"?>\n<provisioning-archive>\n"
				+ " <client-bundle>\n  <content-id>app.weather</content-id>\n  <version>1.2</version>\n"
				+ "  <bundle-type>" + bundleType + "</bundle-type>\n"
				+ "  <descriptor-file mime-type=\"application/x-tgt-descriptor\">/tgt.xml</descriptor-file>\n"
				+ "  <tool-descriptions><display-name>Weather</display-name><description> Shows the weather </description>"
				+ "<icon>/res/icon.png</icon></tool-descriptions>\n"
				+ "  <catalog-property><property-name>category</property-name><property-value>tools</property-value></catalog-property>\n"
				+ "  <vendor-info><vendor-url>http://acme.example</vendor-url></vendor-info>\n </client-bundle>\n"
				+ " <client-bundle><content-id>app.weather.mprm</content-id>"
				+ "<descriptor-file mime-type=\"mprm/service-descriptor\">mprm.xml</descriptor-file></client-bundle>\n"
				+ "</provisioning-archive>\n",
				"tgt.xml",
				"<bundle-tgt-descriptor><resource mime-type=\"application/x-osgi-bundle\" href=\"/a.jar\"/>"
				+ "<resource mime-type=\"text/plain\" href=\"notes.txt\"/>"
				+ "<resource mime-type=\"application/x-osgi-bundle\" href=\"b.jar\"/></bundle-tgt-descriptor>",
				"mprm.xml",
				"<service-mprm-descriptor><variant><bundles>"
				+ "<bundle><name>com.a</name><order>2</order></bundle><bundle><name>com.b</name><order>1</order></bundle>"
				+ "</bundles></variant></service-mprm-descriptor>",
				"a.jar", bundleA, "b.jar", bundleB, "res/icon.png", "ICON"};
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes(entries[i].endsWith(".jar") ? "ISO-8859-1" : "UTF-8"));
		}
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void readsTheApplicationAndItsBundlesInStartOrder() throws Exception {
		ApplicationInfo info = processor().processPAR(new ByteArrayInputStream(par("APPLICATION")));

		assertEquals("app.weather", info.getApplicationId());
		assertEquals("1.2", info.getVersion());
		assertEquals("Weather", info.getDisplayName());
		// The description is expected with its surrounding spaces trimmed, and the vendor-url is
		// expected in the properties under Vendor.
		assertEquals("Shows the weather", info.getDescription());
		assertEquals("tools", info.getProperties().get("category"));
		assertEquals("http://acme.example", info.getProperties().get("Vendor"));
		// The icon's bytes are expected both under $application_icon$ and under its own entry
		// name. $all_resources_names$ lists the res/ entries, each followed by a comma; here that
		// is only res/icon.png.
		assertArrayEquals("ICON".getBytes("UTF-8"), (byte[]) info.getResources().get("$application_icon$"));
		assertArrayEquals("ICON".getBytes("UTF-8"), (byte[]) info.getResources().get("res/icon.png"));
		assertEquals("res/icon.png,", info.getResources().get("$all_resources_names$"));

		ClientBundleInfo[] bundles = info.getBundles();
		assertEquals(2, bundles.length);
		// mprm.xml gives com.b order 1 and com.a order 2, so com.b must come first although
		// tgt.xml lists a.jar first, and its order is kept as the param "1".
		assertEquals("com.b", bundles[0].getGlobalId());
		assertEquals("1.0", bundles[0].getVersion());
		assertEquals("1", bundles[0].getParams().get("order"));
		assertEquals("com.a", bundles[1].getGlobalId());
		assertEquals("2.0", bundles[1].getVersion());
		assertEquals("OSGi Bundle", bundles[1].getType());
		assertTrue(bundles[1].getSize() > 0);
	}

	@Test
	public void onlyApplicationArchivesAreAccepted() throws Exception {
		try {
			processor().processPAR(new ByteArrayInputStream(par("LIBRARY")));
			fail("bundle-type LIBRARY");
		} catch (IllegalStateException expected) {
			// The message must quote the rejected type as 'LIBRARY', and indexOf > 0 also rules
			// out the quote standing at the very start.
			assertTrue(expected.getMessage().indexOf("'LIBRARY'") > 0);
		}
	}
}
