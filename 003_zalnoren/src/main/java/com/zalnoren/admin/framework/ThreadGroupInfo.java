package com.zalnoren.admin.framework;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds information about specific thread group, its child groups and sub threads.
 */
public class ThreadGroupInfo {

	public String name;

	public String[] activeThreads;
	
	public ThreadGroupInfo[] subGroupsInfo;
	
	/**
	 * Writes thread group data to the specified data output
	 * @param out the specified output
	 */
	protected void writeThreadGroupInfo (DataOutputStream out) {
		// Format: name, thread count and names, subgroup count and each subgroup written the same
		// way; a null array is written as count 0. Errors are swallowed.
		try {
			out.writeUTF (name);
			int count = (activeThreads == null) ? 0 : activeThreads.length;
			out.writeInt (count);
			for (int i = 0; i < count; i++)
				out.writeUTF (activeThreads[i]);
			count = (subGroupsInfo == null) ? 0 : subGroupsInfo.length;
			out.writeInt (count);
			for (int i = 0; i < count; i++) {
				subGroupsInfo[i].writeThreadGroupInfo (out);
			}
		}
		catch (Exception e) {}
	}

	protected void readThreadGroupInfo (DataInputStream in) {
		// Read errors are rethrown unchecked; fields read before the failure keep their values.
		try {
			readGroup (in);
		}
		catch (IOException e) {
			throw new RuntimeException (e);
		}
	}

	private void readGroup (DataInputStream in) throws IOException {
		name = in.readUTF ();
		int count = in.readInt ();
		// A count of 0 leaves the array null, so an empty array written out comes back as null.
		if (count > 0) {
			Vector threads = new Vector ();
			for (int i = 0; i < count; i++)
				threads.addElement (in.readUTF ());
			activeThreads = new String [threads.size ()];
			threads.copyInto (activeThreads);
		}
		count = in.readInt ();
		if (count > 0) {
			Vector groups = new Vector ();
			for (int i = 0; i < count; i++) {
				ThreadGroupInfo group = new ThreadGroupInfo ();
				groups.addElement (group);
				group.readGroup (in);
			}
			subGroupsInfo = new ThreadGroupInfo [groups.size ()];
			groups.copyInto (subGroupsInfo);
		}
	}

}
