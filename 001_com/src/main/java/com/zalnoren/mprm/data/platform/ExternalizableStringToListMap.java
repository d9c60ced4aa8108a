package com.zalnoren.mprm.data.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;

/**
 * Represents a map between a string, e.g. profile name, 
 *  e.g. matcher's name and a list of values.
 * e.g. profile's key or Rancid attributes values	 
 */
public class ExternalizableStringToListMap extends ExternalizableMap {

	public ExternalizableStringToListMap() {		
	}
	
	public ExternalizableStringToListMap(Map orig) {
		super(orig);
	}

	public ExternalizableStringToListMap(Dictionary orig) {
		super(orig);
	}

	/* (non-Javadoc)
	 * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(Object key, Object value) {
		// Every stored value becomes a List, including values copied by the constructors, because
		// the superclass constructors call this put.
		return super.put(key, toList(value));
	}

	/**
	 * Depending on the types of parameter - String/String[] converts it to List.
	 * 
	 * @param value
	 * @return
	 */
	private static List toList(Object value) {
		List list;
		if (value instanceof List) {
			// A List is stored as given, not copied, so later changes by the caller show in the
			// map.
			list = (List) value;
		} else if (value instanceof String) {
			list = new ArrayList(1);
			list.add(value);
		} else if (value instanceof String[]) {
			// Arrays.asList is a fixed-size view backed by the array. Later changes to the array
			// show in the list, and add or remove on it throws UnsupportedOperationException.
			list = Arrays.asList((String[]) value);
		} else {
			throw new IllegalArgumentException("Value '" + value + "' is of unsupported type '" + value.getClass().getName() + "'!");
		}
		return list;
	}
	
}
