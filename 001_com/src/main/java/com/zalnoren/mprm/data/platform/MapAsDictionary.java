package com.zalnoren.mprm.data.platform;

import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements a wrapper class which delegates all its method calls
 * to the enclosed map. Works both ways - 
 * either delegates the calls to initialized instance or 
 * uses does nothing till externalized. 
 * The non-destructive operations (not having 0 create args)
 * are delegated directly. Both keys() and elements() methods
 * are delegated using an iterator wrapped in an Enumeration.
 * {@link Externalizable} methods are also supported. 
 * The methods are delegated directly.
 * The get() method provides a bit different values than the 
 * corresponding (value of) Map element. The get() method returns null, 
 * String, or String[] depending on the (List) value stored 
 * in the map. 
 * The List is converted to String or String[] depending on the 
 * number of Strings contained in it.  
 * The put() operation on the other hand transforms any String or String[] 
 * passed as a value to a List and adds it.
 * The returned value of both put() and remove() opeartions 
 * is not converted. 
 * 
 */
public class MapAsDictionary extends Dictionary implements Externalizable {
	/**
	 * An empty map; instances built with a null map get a fresh map of their own.
	 */
	private static Map EMPTY_MAP = new HashMap(0);
	private Map map;
	
	/**
	 * No values, used for serialization/deserialization.
	 */
	public MapAsDictionary() {
		this.map = new HashMap();
	}
		
	/**
	 * @param map the map to be attached.
	 */
	public MapAsDictionary(Map map) {
		this.map = map == null ? new HashMap(0) : map;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Dictionary#size()
	 */
	public int size() {
		return map.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Dictionary#isEmpty()
	 */
	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * Adapts an iterator to the Enumeration interface.
	 */
	private static class EnumerationImpl implements Enumeration {
		private Iterator i;
		
		/**
		 * @param iter a valid iterator.
		 */
		private EnumerationImpl(Iterator iter) {
			this.i = iter;
		}
		
		/* (non-Javadoc)
		 * @see java.util.Enumeration#hasMoreElements()
		 */
		public boolean hasMoreElements() {
			return i.hasNext();
		}

		/* (non-Javadoc)
		 * @see java.util.Enumeration#nextElement()
		 */
		public Object nextElement() {
			return i.next();
		}
		
	}
	
	/**
	 * @see java.util.Dictionary#keys()
	 */
	public Enumeration keys() {
		return new EnumerationImpl(map.keySet().iterator());
	}
	
	/* (non-Javadoc)
	 * @see java.util.Dictionary#elements()
	 */
	public Enumeration elements() {		
		return new EnumerationImpl(map.values().iterator());
	}

	/* (non-Javadoc)
	 * @see java.util.Dictionary#get(java.lang.Object)
	 */
	public Object get(Object key) {
		// List values are unwrapped. For example, ["a"] gives "a", ["a", "b"] gives {"a", "b"},
		// and an empty list gives an empty String[]. Non-List values are returned as stored.
		Object obj = map.get(key);
		if (obj instanceof List) {
			List list = (List) obj;
			if (list.size() == 1) {
				return list.get(0);
			} else {
				// toArray throws ArrayStoreException if the list holds anything that is not a
				// String.
				return (String[]) list.toArray(new String[list.size()]);
			}
		}
		return obj;
	}

	/* (non-Javadoc)
	 * @see java.util.Dictionary#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(Object key, Object value) {
		if (!(value instanceof List)) {
			List list;
			if (value instanceof String) {
				list = new ArrayList(1);
				list.add(value);
			} else { // >> here something is certainly wrong if no String[] passed!
				list = Arrays.asList((String[]) value);
			}
			value = list;
		}
		// The previous value is returned in its stored List form, without the conversion get
		// applies.
		return map.put(key, value);
	}

	/* (non-Javadoc)
	 * @see java.util.Dictionary#remove(java.lang.Object)
	 */
	public Object remove(Object key) {
		return map.remove(key);
	}
	
	public void writeObject(OutputStream os) throws Exception {
		DictionaryStreamer.writeDictionary(os, this);
	}

	public void readObject(InputStream is) throws Exception {
		DictionaryStreamer.readDictionary(is, this);
	}

	/**
	 * Returns the map object that this decorator delegates to.
	 * 
	 * @return the map object that this decorator delegates to.
	 */
	public Map getMap() {
		// This is the backing map itself, not a copy, so changes through either view are visible
		// in the other.
		return map;
	}	

}
