package com.zalnoren.util.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's API (com.zalnoren.util.io): an object that writes its own state to a
 * stream and reads it back. Implementations have a public no-argument constructor, so a reader
 * can create one by class name and fill it through readObject.
 */
public interface Externalizable {

	public void writeObject(OutputStream out) throws Exception;

	public void readObject(InputStream in) throws Exception;
}
