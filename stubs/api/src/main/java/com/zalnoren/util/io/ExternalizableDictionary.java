package com.zalnoren.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stand-in for the maker's API (com.zalnoren.util.io): a Hashtable that is Externalizable and
 * Cloneable. Its stream form is an int byte count followed by the Java serialization of a plain
 * Hashtable copy, so values must be serializable classes of the Java platform and a reader never reads
 * past the entry.
 */
public class ExternalizableDictionary extends Hashtable implements Externalizable, Cloneable {

	private static final long serialVersionUID = 1L;

	public ExternalizableDictionary() {
	}

	public ExternalizableDictionary(int initialCapacity) {
		super(initialCapacity);
	}

	public ExternalizableDictionary(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Puts every entry of the given dictionary into this one.
	 */
	public void copyFrom(Dictionary source) {
		for (Enumeration e = source.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			put(key, source.get(key));
		}
	}

	public void writeObject(OutputStream out) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oout = new ObjectOutputStream(bytes);
		oout.writeObject(new Hashtable(this));
		oout.close();
		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt(bytes.size());
		bytes.writeTo(dout);
	}

	public void readObject(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] bytes = new byte[din.readInt()];
		din.readFully(bytes);
		ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			// The bytes may come from a peer, so only classes of the Java platform, and arrays of
			// them, are resolved; they are loaded without being initialised.
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class type = super.resolveClass(desc);
				Class element = type;
				while (element.isArray()) {
					element = element.getComponentType();
				}
				if (!element.isPrimitive() && !element.getName().startsWith("java.")) {
					throw new InvalidClassException(desc.getName(), "Not a class of the Java platform");
				}
				return type;
			}
		};
		try {
			putAll((Hashtable) oin.readObject());
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
	}
}
