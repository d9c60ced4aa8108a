/*
 * Checks that an ApplicationInfo written with writeObject reads back through readObject into a
 * fresh instance. Both tests go through roundTrip. The first fills every part, including a null
 * bundle slot and three kinds of resource value, and compares the parts one by one. The second
 * sets only the application id and expects the unset bundles and resources to stay null.
 */
package com.zalnoren.mprm.data.appagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;

/**
 * ApplicationInfo is what the agent stores in the DB and what the server sends in
 * appsagent.ApplicationInfo(s) replies.
 */
public class ApplicationInfoTest {

	/**
	 * Writes into memory and reads the same bytes into a new ApplicationInfo, so any field that
	 * writeObject and readObject lay out differently shows up as a wrong value or a failed read.
	 */
	private static ApplicationInfo roundTrip(ApplicationInfo info) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		info.writeObject(bytes);
		ApplicationInfo back = new ApplicationInfo();
		back.readObject(new ByteArrayInputStream(bytes.toByteArray()));
		return back;
	}

	@Test
	public void writeThenReadGivesTheSameApplication() throws IOException {
		ClientBundleInfo bundle = new ClientBundleInfo();
		bundle.setId("f1");
		bundle.setGlobalId("com.a");
		bundle.setVersion("2.0");
		bundle.setType("OSGi Bundle");
		bundle.setSize(1234);
		Hashtable params = new Hashtable();
		params.put("order", "1/2");
		params.put("optional", "true");
		bundle.setParams(params);
		Hashtable resources = new Hashtable();
		resources.put("$application_icon$", new byte[] {9, 8});
		resources.put("res/names", new String[] {"x", "y"});
		resources.put("res/count", Integer.valueOf(5));
		Properties props = new Properties();
		props.put("Vendor", "ACME");
		ApplicationInfo info = new ApplicationInfo();
		info.setApplicationId("app.weather");
		info.setVersion("1.2");
		info.setDisplayName("Weather");
		// The null second element checks that the array keeps its length of 2 and its null slot
		// rather than being compacted.
		info.setBundles(new ClientBundleInfo[] {bundle, null});
		info.setResources(resources);
		info.setProperties(props);

		ApplicationInfo back = roundTrip(info);

		// The description is never set, so it must come back null; the bundle's params and size
		// are also checked on their own further down.
		assertNull(back.getDescription());
		assertEquals("ACME", back.getProperties().get("Vendor"));
		assertArrayEquals(new byte[] {9, 8}, (byte[]) back.getResources().get("$application_icon$"));
		assertArrayEquals(new String[] {"x", "y"}, (String[]) back.getResources().get("res/names"));
		// any other resource value comes back as its text
		assertEquals("5", back.getResources().get("res/count"));
		ClientBundleInfo[] bundles = back.getBundles();
		assertEquals(2, bundles.length);
		assertNull(bundles[1]);
		assertEquals(true, bundle.fullEquals(bundles[0]));
		assertEquals(params, bundles[0].getParams());
		assertEquals(1234, bundles[0].getSize());
	}

	@Test
	public void nullBundlesStayNull() throws IOException {
		ApplicationInfo info = new ApplicationInfo();
		info.setApplicationId("app.empty");
		ApplicationInfo back = roundTrip(info);
		assertEquals("app.empty", back.getApplicationId());
		assertNull(back.getBundles());
		assertNull(back.getResources());
	}
}
