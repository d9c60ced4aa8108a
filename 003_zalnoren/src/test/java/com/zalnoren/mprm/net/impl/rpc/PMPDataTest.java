package com.zalnoren.mprm.net.impl.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.net.impl.event.EventMarshaller;
import com.zalnoren.util.io.ExternalizableDictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InvalidClassException;
import java.util.Date;
import java.util.Hashtable;

import org.junit.ComparisonFailure;
import org.junit.Test;

/**
 * The serialized objects that RPC calls and events read from a peer.
 */
public class PMPDataTest {

	@Test
	public void onlyClassesOfThePlatformOSGiAndTheProductAreReadFromAPeer() throws Exception {
		Hashtable known = new Hashtable();
		known.put("since", new Date(0));
		known.put("names", new String[] {"gw1"});
		// Another class, in a plain table and in one that reads itself from the stream
		Hashtable[] others = {new Hashtable(), new ExternalizableDictionary()};
		for (int marshaller = 0; marshaller < 2; marshaller++) {
			Hashtable read = (Hashtable) read(known, marshaller);
			assertEquals(new Date(0), read.get("since"));
			assertEquals("gw1", ((String[]) read.get("names"))[0]);
			for (int i = 0; i < others.length; i++) {
				others[i].put("failure", new ComparisonFailure("", "a", "b"));
				try {
					read(others[i], marshaller);
					fail();
				} catch (InvalidClassException e) {
					assertEquals(ComparisonFailure.class.getName(), e.classname);
				}
			}
		}
	}

	/**
	 * @param marshaller 0 for PMPData, which RPC calls use, 1 for EventMarshaller, which events use
	 */
	private static Object read(Hashtable table, int marshaller) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PMPData.writeNonPrimitive(new DataOutputStream(bytes), table, table.getClass());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		return marshaller == 0 ? PMPData.readNonPrimitive(in, table.getClass())
				: EventMarshaller.readNonPrimitive(in, table.getClass());
	}
}
