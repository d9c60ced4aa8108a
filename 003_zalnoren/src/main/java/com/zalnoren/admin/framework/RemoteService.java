package com.zalnoren.admin.framework;

import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.io.PDataStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

/**
 * Remote service.
 * Provides access to a service properties.
 */
public class RemoteService implements Externalizable {
	/**
	 * service properties
	 */
	protected Dictionary props;
	/**
	 * bundle usages
	 */
	protected long[] usedBy;
	/**
	 * bundle with this service.
	 */
	protected long bid;
	
	/**
	 * Constructor for externalizable object
	 */
	public RemoteService() {
	}
	
	/**
	 * Creates a remote service with the given properties and no usages.
	 * @param bid bundle with this service
	 * @param props service properties
	 */
	public RemoteService (long bid, Dictionary props) {
		this.bid = bid;
		this.props = props;
		usedBy = new long [0];
	}
	
	/**
	 * Create a local representation of a service reference
	 * @param bid  service bundle
	 * @param ref service reference
	 */
	public RemoteService (long bid, ServiceReference ref) {
		this.bid = bid;
		String[] keys = ref.getPropertyKeys ();
		// String[] values are kept as they are and any other value is stored as its toString(), so
		// props only holds String and String[].
		props = new Hashtable (keys.length);
		for (int i = 0, size = keys.length; i < size; i++) {
			Object value = ref.getProperty (keys[i]);
			if (value instanceof String[])
				props.put (keys[i], value);
			else
				props.put (keys[i], value.toString ());
		}
		Bundle[] used = ref.getUsingBundles ();
		// getUsingBundles returns null when no bundle uses the service; the empty array keeps
		// getUsedByIds non-null.
		if (used == null)
			this.usedBy = new long [0];
		else {
			this.usedBy = new long [used.length];
			for (int i = 0; i < usedBy.length; i++)
			this.usedBy[i] = used[i].getBundleId ();
		}
	}

	/**
	 * Write the service properties.
	 */
	public void writeObject(OutputStream output) throws Exception {
		//not used
	}

	/**
	 * Read the service properties.
	 */
	public void readObject(InputStream input) throws Exception {
		// Stream order: bundle id, entry count, then per entry a flag byte; only flag 1 is
		// followed by key, count and values, yet other flags still use up one entry.
		bid = PDataStream.readLong (input);
		int size = PDataStream.readInt (input);
		props = new Hashtable ();
		for (int i = 0; i < size; i++) {
			int tmp = PDataStream.readByte (input);
			if (tmp == 1) {
				String key = PDataStream.readUTF (input);
				int count = PDataStream.readInt (input);
				// A count of 0 marks one plain string, so array values arrive only with at least
				// one element.
				if (count == 0) {
					props.put (key, PDataStream.readUTF (input));
				} else {
					Vector list = new Vector ();
					for (int j = 0; j < count; j++)
						list.addElement (PDataStream.readUTF (input));
					String[] values = new String [list.size ()];
					list.copyInto (values);
					props.put (key, values);
				}
			}
		}
		// Then the number of using bundles, followed by one long id each.
		int usedCount = PDataStream.readInt (input);
		Vector ids = new Vector ();
		for (int i = 0; i < usedCount; i++)
			ids.addElement (new Long (PDataStream.readLong (input)));
		usedBy = new long [ids.size ()];
		for (int i = 0; i < usedBy.length; i++)
			usedBy[i] = ((Long) ids.elementAt (i)).longValue ();
	}
	
	/**
	 * Gets the service properties.
	 * @return the service properties.
	 */
	public Dictionary getProperties () {
		return props;
	}
	
	/**
	 * Gets the usage of this service.
	 * @return the id's of the bundles which uses this service
	 */
	public long[] getUsedByIds () {
		return usedBy;
	}
	
	/**
	 * Gets the bundle id of this service.
	 * @return the bundle id
	 */
	public long getBundleID () {
		return bid;
	}

}
