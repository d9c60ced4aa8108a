/*
 * Round-trips values through ObjectStreamer.writeValue and readValue on in-memory bytes, using
 * write and read. The tests cover every tag inside one Object[], the single 0 byte for null, and
 * the rejection of a type without a tag and of an unknown tag. The last test checks
 * DictionaryStreamer's null marker and that it drops null values.
 */
package com.zalnoren.mprm.util.externalizable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/**
 * The value codec that handshake, event and control unit dictionaries travel in.
 */
public class ObjectStreamerTest {

	private static byte[] write(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectStreamer.writeValue(new DataOutputStream(bytes), value);
		return bytes.toByteArray();
	}

	private static Object read(byte[] bytes) throws IOException {
		return ObjectStreamer.readValue(new DataInputStream(new ByteArrayInputStream(bytes)));
	}

	@Test
	public void everyTaggedTypeSurvivesARoundTrip() throws IOException {
		ApplicationInfo app = new ApplicationInfo();
		app.setApplicationId("app.weather");
		Vector vector = new Vector();
		vector.addElement("v");
		vector.addElement(null);
		Properties props = new Properties();
		props.put("host.roles", new String[] {"mprm.cc", null});
		props.put("backend.host", "true");
		props.put("app", app);
		// The outer array is written under OBJECT_ARRAY and each element under its own tag.
		// Indexes 0 to 9 are null and the boxed scalars, 10 a byte[], 11 a Vector with a null
		// element, 12 a Properties holding a String[] and an Externalizable, and 13 a nested
		// Object[].
		Object[] args = {null, "s", Integer.valueOf(-7), Long.valueOf(1L << 40), Boolean.TRUE, Short.valueOf((short) 3),
				Byte.valueOf((byte) -1), Character.valueOf('\u00e9'), Float.valueOf(1.5f), Double.valueOf(-2.25),
				new byte[] {1, 2, 3}, vector, props, new Object[] {"nested"}};

		Object[] back = (Object[]) read(write(args));

		assertEquals(args.length, back.length);
		for (int i = 0; i < 10; i++) {
			assertEquals(args[i], back[i]);
		}
		// Arrays compare by identity in equals, which is why the loop above stops at index 10 and
		// arrays are checked with assertArrayEquals.
		assertArrayEquals((byte[]) args[10], (byte[]) back[10]);
		assertEquals(vector, back[11]);
		Dictionary dict = (Dictionary) back[12];
		// A Properties is a Dictionary but neither a List nor an Externalizable, so it goes under
		// DICTIONARY and always reads back into a new Hashtable.
		assertTrue(dict instanceof Hashtable);
		// String[] stays String[]: P2PConnectionImpl casts host.roles so
		assertArrayEquals(new String[] {"mprm.cc", null}, (String[]) dict.get("host.roles"));
		assertEquals("true", dict.get("backend.host"));
		// The ApplicationInfo goes under EXTERNALIZABLE: its class name is written, and readValue
		// loads that class, makes an instance with newInstance and fills it with readObject.
		assertEquals(app, dict.get("app"));
		assertArrayEquals(new Object[] {"nested"}, (Object[]) back[13]);
	}

	@Test
	public void aLoneZeroByteIsNull() throws IOException {
		// ExternalizableMap writes a single 0 byte before a list and relies on reading null there
		assertArrayEquals(new byte[] {0}, write(null));
		assertNull(read(new byte[] {0}));
	}

	@Test
	public void unsupportedTypesAndTagsAreRejected() {
		try {
			// A StringBuffer matches no instanceof branch and ends in the final else. The tag 99
			// is above the last tag, 15, so readValue falls to its default.
			write(new StringBuffer("x"));
			fail("a StringBuffer has no tag");
		} catch (IOException expected) {
		}
		try {
			read(new byte[] {99});
			fail("99 is no tag");
		} catch (IOException expected) {
		}
	}

	@Test
	public void dictionaryStreamerDropsNullValuesAndKeepsTheNullMarker() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		DictionaryStreamer.writeDictionary(out, null);
		// The second dictionary is written by hand: an int count of 2, then a UTF key and a tagged
		// value for each entry. The read must drop entry b, whose value is null, which leaves a
		// size of 1.
		out.writeInt(2);
		out.writeUTF("a");
		ObjectStreamer.writeValue(out, Integer.valueOf(1));
		out.writeUTF("b");
		ObjectStreamer.writeValue(out, null);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		assertNull(DictionaryStreamer.readDictionary(in, Hashtable.class));
		Dictionary dict = DictionaryStreamer.readDictionary(in, Hashtable.class);
		assertEquals(1, dict.size());
		assertEquals(Integer.valueOf(1), dict.get("a"));
	}
}
