/*
 * Holds thread group, memory, space and class path figures that readObject fills from a stream;
 * writeObject writes nothing.
 */
package com.zalnoren.admin.framework;

import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Gets information about current threads, memory space and class path
 */
public class RuntimeInfo implements Externalizable {
	public ThreadGroupInfo threadsInfo;
	public long memoryUsage = 0;
	public long totalMemory = 0;	
	public long freeMemory = 0;	
	public long spaceUsage = 0;
	public long totalSpace = 0;
	public long freeSpace = 0;
	public String[] classpath = new String[0];

	/**
	 * The read order must match the sender: thread group tree, six longs in field order, then a
	 * count and that many class path strings. Any exception, including the unchecked one from
	 * readThreadGroupInfo, is swallowed, so the fields not yet read keep their previous values.
	 */
	public void readObject(InputStream input) {
		DataInputStream dis = new DataInputStream (input);
		try {
			threadsInfo = new ThreadGroupInfo ();
			threadsInfo.readThreadGroupInfo (dis);
			memoryUsage = dis.readLong ();
			totalMemory = dis.readLong ();
			freeMemory = dis.readLong ();
			spaceUsage = dis.readLong ();
			totalSpace = dis.readLong ();
			freeSpace = dis.readLong ();
			int size = dis.readInt ();
			Vector entries = new Vector ();
			for (int i = 0; i < size; i++)
				entries.addElement (dis.readUTF ());
			classpath = new String [entries.size ()];
			entries.copyInto (classpath);
		}
		catch (Exception e) {}
	}

	public void writeObject(OutputStream output) {
	}
}
