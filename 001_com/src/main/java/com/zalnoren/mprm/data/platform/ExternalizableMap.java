package com.zalnoren.mprm.data.platform;

import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements externalizable Map implementation.
 * All the saved objects should be supported by the ObjectStreamer class.
 */
public class ExternalizableMap extends HashMap implements Externalizable {
	
	public ExternalizableMap() {		
	}

	public ExternalizableMap(Map orig) {
		// The initial capacity is the source size with load factor 1, so copying does not trigger
		// a resize. Keys are cast to String, so a non-String key throws ClassCastException. put is
		// called virtually, which means a subclass override such as ExternalizableStringToListMap
		// also converts the copied values.
		super(orig == null ? 0 : orig.size(), 1);		
		if (orig != null) {
			Iterator i = orig.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				put(key, orig.get(key));
			}
		}
	}

	public ExternalizableMap(Dictionary orig) {
		// Same copy rules as the Map constructor: the size is used as capacity with load factor 1,
		// and keys must be Strings.
		super(orig == null ? 0 : orig.size(), 1);		
		if (orig != null) {
			Enumeration i = orig.keys();
			while (i.hasMoreElements()) {
				String key = (String) i.nextElement();
				put(key, orig.get(key));
			}
		}
	}

	/**
	 * @see com.zalnoren.util.io.Externalizable#readObject(java.io.InputStream)
	 */
	public void readObject(InputStream is) throws IOException {
		readMap(is, this);
	}

	/**
	 * @see com.zalnoren.util.io.Externalizable#writeObject(java.io.OutputStream)
	 */
	public void writeObject(OutputStream os) throws IOException {
		writeMap(os, this);
	}
	
	/* (non-Javadoc)
	 * @see java.util.AbstractMap#toString()
	 */
	public String toString() {
		if (isEmpty()) {
			return "[]";
		} else {
			StringBuffer temp = new StringBuffer(128).append("[\n");
			Iterator keys = keySet().iterator();
			while (keys.hasNext()) {
				String name = (String) keys.next();
				temp.append("  ").append(name).append("=[");
				Object value = get(name);
				if (value instanceof String) {
					// This drops the "[" just appended, so a String value prints as key=value.
					// Arrays and lists print as key=[a, b].
					temp.deleteCharAt(temp.length() - 1);
					temp.append((String) value);
				} else if (value instanceof String[]) {
					String[] sar = ((String[]) value);
					for (int i = 0; i < sar.length;) {
						temp.append(sar[i++]).append(", ");
					}
					// This replaces the trailing ", " with "]". For example, {"a", "b"} becomes "
					// key=[a, b]".
					temp.replace(temp.length() - (sar.length == 0 ? 0 : 2), temp.length(), "]");
				} else if (value instanceof List) {
					List list = (List) value;
					for (Iterator i = list.iterator(); i.hasNext();) {
						temp.append((String) i.next()).append(", ");
					}
					temp.replace(temp.length() - (list.isEmpty() ? 0 : 2), temp.length(), "]");
				} else {
					temp.append("Unsupported object type (" + (value == null ? null : value.getClass()) + ')').append(']');
				}				
				if (keys.hasNext()) {
					temp.append(",\n");
				}
			}
			return temp.append("\n]").toString();
		}		
	}
	
	/**
	 * A helper method. Simplifies serialization of collection of classes.
	 */
	public static void writeMap(OutputStream os, Map map) throws IOException {
		DataOutputStream dos = (os instanceof DataOutputStream) ? (DataOutputStream) os :
			new DataOutputStream(os);
		if (map == null) {
			// -1 marks a null map, which is distinct from an empty map (0). readMap returns null
			// for it.
			dos.writeInt(-1);
			return;
		}
		dos.writeInt(map.size());
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			dos.writeUTF(key);
			Object value = map.get(key);
			// A List is written as byte 0, then the element count, then each element as a string.
			// readMap recognises this form only when ObjectStreamer.readValue returns null. The
			// marker byte must therefore be one that readValue reads back as null.
			if (value instanceof List) {
				dos.write(0);
				List list = (List) value;
				dos.writeInt(list.size());
				for (Iterator it = list.iterator(); it.hasNext();) {
					// This writes to os rather than dos. Both reach the same underlying stream,
					// and DataOutputStream does not buffer, so the order is preserved.
					StringStreamer.writeString(os, (String) it.next());
				}
			} else {
				ObjectStreamer.writeValue(dos, value);
			}
		}
	}
	
	/**
	 * A helper method. 
	 * Deserializes a map written by writeMap. If null is specified as the 
	 * toMap parameter, a new map is created. 
	 * 
	 * @param is the stream to be read.
	 * @param toMap a map or <code>null</code>. If a map is passed as 
	 * an argument it will be modified and the return value of the method
	 * would be the same object.
	 * @return the read map, or <code>null</code> if a null map was written.
	 * 
	 * @throws IOException
	 */
	public static Map readMap(InputStream is, Map toMap) throws IOException {
		DataInputStream dis = (is instanceof DataInputStream) ? (DataInputStream) is :
			new DataInputStream(is);
		int n = dis.readInt();
		if (n == -1) {
			return null;
		}
		if (toMap == null) {
			// A supplied toMap keeps its existing entries. Read entries are added to it and
			// overwrite only matching keys.
			toMap = new HashMap(n);
		}		
		for (int i = n; i-- > 0;) {
			String str = dis.readUTF();
			Object o = ObjectStreamer.readValue(dis);
			if (o == null) {
				int size = dis.readInt();
				List list = new ArrayList(size);
				for (int j = 0; j < size; j++) {
					// This reads from is rather than dis. DataInputStream does not buffer, so both
					// see the same position.
					list.add(j, StringStreamer.readString(is));
				}
				toMap.put(str, list);
			} else {
				toMap.put(str, o);
			}
		}
		return toMap;
	}
}
