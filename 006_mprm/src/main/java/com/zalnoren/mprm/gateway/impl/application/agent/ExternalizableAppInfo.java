/*
 * Extends ApplicationInfo with a requested state and a table that maps each bundle id to its
 * global id, and stores both after the base fields. The stream layout is: base fields, an int
 * requestedState, an int entry count, then one UTF key and one UTF value per entry. The copy
 * constructor and setGeneralProperties both rebuild the table from the bundles of a given
 * ApplicationInfo. LocalServiceStorage writes instances of this class to its database and reads
 * them back.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ExternalizableAppInfo extends ApplicationInfo {
	int requestedState = 0;
	/**
	 * Keys are bundle ids and values are global ids. Bundles whose global id is null are left out.
	 */
	Hashtable installedIDs = new Hashtable(5 ,2);

	ExternalizableAppInfo() {
	}
	
	/**
	 * Copies every ApplicationInfo field. requestedState is not taken from info and stays 0.
	 */
	ExternalizableAppInfo(ApplicationInfo info) {
		setApplicationId(info.getApplicationId());
		setVersion(info.getVersion());
		setBundles(info.getBundles());
		setDescription(info.getDescription());
		setResources(info.getResources());
		setProperties(info.getProperties());
		setDisplayName(info.getDisplayName());

		ClientBundleInfo[] bundles = info.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			String gid = bundles[i].getGlobalId();
			if (gid != null) {
				installedIDs.put(bundles[i].getId(), gid);
			}
		}
		setBundles(bundles);
	}

	/**
	 * Refreshes the descriptive fields and rebuilds installedIDs from scratch, so entries for
	 * bundles that are no longer listed disappear. requestedState is left unchanged.
	 */
	public void setGeneralProperties(ApplicationInfo info) {
		setApplicationId(info.getApplicationId());
		setVersion(info.getVersion());
		setDescription(info.getDescription());
		setResources(info.getResources());
		setProperties(info.getProperties());
		setDisplayName(info.getDisplayName());

		installedIDs.clear();
		ClientBundleInfo[] bundles = info.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			String gid = bundles[i].getGlobalId();
			if (gid != null) {
				installedIDs.put(bundles[i].getId(), gid);
			}
		}
		setBundles(bundles);
	}

	/**
	 * The read order must match writeObject exactly: base fields, then the state, then the table.
	 */
	public void readObject(InputStream istream) throws IOException {
		DataInputStream in = (istream instanceof DataInputStream) ? (DataInputStream)istream : new DataInputStream(istream);
		super.readObject(in);
		requestedState = in.readInt();
		readHashtable(in);
	}

	public void writeObject(OutputStream ostream) throws IOException {
		DataOutputStream out = (ostream instanceof DataOutputStream) ? (DataOutputStream)ostream : new DataOutputStream(ostream);
		super.writeObject(out);
		out.writeInt(requestedState);
		writeHashtable(out);
	}

	/**
	 * Reverse lookup by linear scan: it returns the bundle id whose global id equals
	 * installationID, or null if none does. If several bundles share a global id, which key is
	 * returned depends on Hashtable order.
	 */
	String getBundleID(String installationID) {
		for (Enumeration e = installedIDs.keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			String value = (String) installedIDs.get(key);

			if (value.equals(installationID)) {
				return key;
			}
		}
		return null;
	}

	private void readHashtable(InputStream istream) throws IOException {
		DataInputStream in = (istream instanceof DataInputStream) ? (DataInputStream)istream : new DataInputStream(istream);

		int size = in.readInt();
		// Replaces the table instead of merging into it. The capacity is sized so that size
		// entries stay under the default 0.75 load factor. For example, size 6 gives capacity 9,
		// and the threshold of 6.75 is never exceeded.
		installedIDs = new Hashtable((size*4)/3+1);
		for (int i = 0; i < size; i++) {
			installedIDs.put(in.readUTF(), in.readUTF());
		}
	}

	private void writeHashtable(OutputStream ostream) throws IOException {
		DataOutputStream out = (ostream instanceof DataOutputStream) ? (DataOutputStream)ostream : new DataOutputStream(ostream);

		// The count is written first so readHashtable knows how many UTF pairs follow.
		out.writeInt(installedIDs.size());
		for (Enumeration e = installedIDs.keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			out.writeUTF(key);
			out.writeUTF((String) installedIDs.get(key));
		}
	}



	/**
	 * Builds a multi-line debug dump of id, name, version and each bundle. A null bundle array
	 * just produces no bundle lines.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("\n[------------- ApplicationInfo----------]");
		sb.append("\napplicationId : ").append(getApplicationId());
		sb.append("\ndisplayName : ").append(getDisplayName());
		sb.append("\nversion : ").append(getVersion());

		ClientBundleInfo[] bundles = getBundles();
		for (int i = 0; bundles != null && i < bundles.length; i++) {
			sb.append("\nbundle ").append(i).append(" : ").append(bundles[i].toString());
		}
		sb.append("\n[---------------------------------------]");
		return sb.toString();
	}
}
