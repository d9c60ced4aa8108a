package com.zalnoren.mprm.net.impl.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the serialized objects that RPC calls and events carry. It resolves only classes of the Java
 * platform, OSGi and this product, and arrays of them, so a peer cannot have any other class on the
 * class path deserialized.
 */
public class FilteredObjectInputStream extends ObjectInputStream {
	private static final String[] PACKAGES = {"java.", "javax.provisioning.", "org.osgi.", "com.zalnoren."};

	public FilteredObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// The class is loaded without being initialised, so a refused class runs no code.
		Class type = super.resolveClass(desc);
		Class element = type;
		while (element.isArray()) {
			element = element.getComponentType();
		}
		if (element.isPrimitive()) {
			return type;
		}
		for (int i = 0; i < PACKAGES.length; i++) {
			if (element.getName().startsWith(PACKAGES[i])) {
				return type;
			}
		}
		throw new InvalidClassException(desc.getName(), "Not a class that may be read from a peer");
	}
}
