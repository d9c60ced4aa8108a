package com.zalnoren.util.hash;

/**
 * Stand-in for the maker's API (com.zalnoren.util.hash): the synchronized form of HashIntObjNS.
 */
public class HashIntObjS extends HashIntObjNS {

	public synchronized int size() {
		return super.size();
	}

	public synchronized Object get(int key) {
		return super.get(key);
	}

	public synchronized Object put(int key, Object value) {
		return super.put(key, value);
	}

	public synchronized Object remove(int key) {
		return super.remove(key);
	}
}
