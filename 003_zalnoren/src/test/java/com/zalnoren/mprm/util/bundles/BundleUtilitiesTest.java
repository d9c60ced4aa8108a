/*
 * Builds temporary bundle jars from a manifest and a metatype descriptor and reads them back with
 * BundleUtilities. It checks the parsed manifest, the factory metatype provider named by the
 * FactoryConfig header, and the default configurations made from it. It also round-trips a
 * MetaTypeProviderInfo through its stream form and checks the messages given for a broken
 * descriptor and for a missing entry.
 */
package com.zalnoren.mprm.util.bundles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;
import com.zalnoren.mprm.util.metatype.ObjectClassInfo;
import com.zalnoren.mprm.util.metatype.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * Manifest and metatype descriptor of a bundle jar, read as the admin services read them, and the
 * default configurations made from them.
 */
public class BundleUtilitiesTest {

	private static final String PID = "com.example.weather.station";

	/**
	 * The FactoryConfig value continues on a line that starts with a space, so the pid reads
	 * com.example.weather.station. The section after the blank line is a per-entry section, and
	 * the test expects it to be left out of the headers.
	 */
	private static final String MANIFEST = "Manifest-Version: 1.0\r\n"
		+ "Bundle-Name: Weather\r\n"
		+ "FactoryConfig: xml=META-INF/weather.xml;pid=com.example.weather\r\n"
		+ " .station;name=Stations\r\n\r\n"
		+ "Name: ignored/section\r\n";

	/**
	 * The objectclass has no locale element, so the provider stores it under "*". Its id becomes
	 * the factory PID for the "roof" configobject, whose light-attribute sets interval to 30. The
	 * selected-pairs scalars alternate label and value, which gives the labels Metric and
	 * Imperial.
	 */
	private static final String DESCRIPTOR = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE metatype-provider SYSTEM \"metatype-provider.dtd\">\n"
		+ "<metatype-provider>\n"
		+ " <objectclass>\n"
		+ "  <name>Station</name><id>" + PID + "</id><description>A weather station</description>\n"
		+ "  <icon size=\"16\">http://example.com/station.png</icon>\n"
		+ "  <attribute modifier=\"req\"><name>Interval</name><id>interval</id><description/>\n"
		+ "   <type>&int;</type><value><scalar>60</scalar></value></attribute>\n"
		+ "  <attribute modifier=\"opt\" load=\"false\"><name>Units</name><id>units</id><description/>\n"
		+ "   <type>&string;</type><value><scalar>metric</scalar></value>\n"
		+ "   <selected-pairs><scalar>Metric</scalar><scalar>metric</scalar><scalar>Imperial</scalar><scalar>imperial</scalar></selected-pairs>\n"
		+ "  </attribute>\n"
		+ " </objectclass>\n"
		+ " <configobject><id>roof</id><light-attribute><id>interval</id><value><scalar>30</scalar></value></light-attribute></configobject>\n"
		+ "</metatype-provider>\n";

	/**
	 * The manifest is written as the first entry, followed by one entry named xmlName. The file is
	 * deleted when the JVM exits.
	 */
	private static File jar(String manifest, String xmlName, String xml) throws IOException {
		File file = File.createTempFile("bundle", ".jar");
		file.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write(manifest.getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry(xmlName));
		zip.write(xml.getBytes("UTF-8"));
		zip.close();
		return file;
	}

	@Test
	public void readsManifestAndMetatypeAndMakesTheDefaultConfigurations() throws Exception {
		Dictionary props = BundleUtilities.getBundleProperties(jar(MANIFEST, "META-INF/weather.xml", DESCRIPTOR).getPath());

		Manifest mf = (Manifest) props.get(BundleUtilities.MANIFEST);
		// The mixed-case key still finds Bundle-Name, so header lookup ignores case.
		assertEquals("Weather", mf.get("bundle-NAME"));
		assertEquals(null, mf.get("Name"));
		MTPInfo info = (MTPInfo) ((Vector) props.get(BundleUtilities.MTPs)).firstElement();
		assertEquals(PID, info.pid);
		assertTrue(info.isFactory);

		// "de_AT" is tried as given and then as "de". Neither is stored, so the lookup falls back
		// to the only main definition, the one stored under "*".
		ObjectClassDefinition ocd = info.mtp.getObjectClassDefinition(null, "de_AT");
		assertEquals("Station", ocd.getName());
		// Of the two attributes only units is optional, so it is the single element of this array.
		AttributeDefinition units = ocd.getAttributeDefinitions(ObjectClassDefinition.OPTIONAL)[0];
		assertArrayEquals(new String[] {"Metric", "Imperial"}, units.getOptionLabels());

		// Expected: first the definition's own defaults under the pid PID_0, then the "roof"
		// configobject. The second keeps interval 30 from its light-attribute, takes units from
		// the definition's default, and names PID as its factory.
		Dictionary[] configs = BundleUtilities.getDefaultConfigurations(info);
		assertEquals(2, configs.length);
		assertEquals(new Integer(60), configs[0].get("interval"));
		assertEquals(PID + "_0", configs[0].get("service.pid"));
		assertEquals(new Integer(30), configs[1].get("interval"));
		assertEquals("metric", configs[1].get("units"));
		assertEquals(PID, configs[1].get("service.factoryPid"));
	}

	@Test
	public void aMetatypeProviderSurvivesItsStreamForm() throws Exception {
		// This constructor closes the stream once parsing ends.
		MetaTypeProviderInfo mtp = new MetaTypeProviderInfo(new ByteArrayInputStream(DESCRIPTOR.getBytes("UTF-8")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writes one main definition under "*", then one factory (PID) with its one configuration.
		// readObject marks the configurations it reads as config objects again.
		mtp.writeObject(bytes);
		MetaTypeProviderInfo back = new MetaTypeProviderInfo();
		back.readObject(new ByteArrayInputStream(bytes.toByteArray()));

		// A null locale skips the locale lookup and takes any main definition. The id matches that
		// definition's own id, so the definition itself comes back rather than a nested one.
		ObjectClassDefinition ocd = back.getObjectClassDefinition(PID, null);
		assertEquals(Util.ocdToDictionary(mtp.getObjectClassDefinition(null, null)), Util.ocdToDictionary(ocd));
		assertEquals("true", ((ObjectClassInfo) ocd).getModifier("load"));
		// Icons are looked up by their size, here 16, from the icon element's size attribute.
		assertEquals("http://example.com/station.png", ((ObjectClassInfo) ocd).getIcons().get(16));
		assertEquals("roof", back.getConfigurationObjects(PID)[0].getID());
	}

	@Test
	public void brokenDescriptorsAndMissingEntriesAreReported() throws Exception {
		try {
			new MetaTypeProviderInfo(new ByteArrayInputStream(
				"<metatype-provider>\n<objectclass><name>x</name></objectclass></metatype-provider>".getBytes("UTF-8")));
			fail();
		} catch (IllegalArgumentException e) {
			// The objectclass has a name but no id, and it starts on the descriptor's second line.
			assertEquals("Child element 'id' expected at position 2 in 'objectclass' element at line 2", e.getMessage());
		}
		try {
			// The manifest points at META-INF/weather.xml, but the jar holds the descriptor under
			// another name, so reading fails with an IOException that names the entry in lower
			// case.
			BundleUtilities.getBundleProperties(jar(MANIFEST, "META-INF/other.xml", DESCRIPTOR).getPath());
			fail();
		} catch (IOException e) {
			assertEquals("Configuration entry `meta-inf/weather.xml` of `" + PID + "` not found.", e.getMessage());
		}
	}
}
