package com.zalnoren.util.hash;

/**
 * Stand-in for the maker's API (com.zalnoren.util.hash): a map from int keys to objects, not
 * synchronized. It is an open hash table whose parallel arrays are public for reading: slot i
 * maps keys[i] to values[i], and a null value marks a free slot, so null values can't be stored.
 */
public class HashIntObjNS {

	public int[] keys;

	public Object[] values;

	private int count;

	private final double loadFactor;

	public HashIntObjNS() {
		this(11, 0.75);
	}

	public HashIntObjNS(int capacity, double loadFactor) {
		this.loadFactor = loadFactor;
		keys = new int[Math.max(capacity, 1)];
		values = new Object[keys.length];
	}

	public int size() {
		return count;
	}

	public Object get(int key) {
		return values[slot(key)];
	}

	/**
	 * @return the value the key had, or null; a null value removes the key
	 */
	public Object put(int key, Object value) {
		if (value == null) {
			return remove(key);
		}
		int i = slot(key);
		Object old = values[i];
		if (old == null) {
			// one slot always stays free, so a search for an absent key ends
			if (count + 1 >= keys.length || count + 1 > keys.length * loadFactor) {
				rehash(keys.length * 2 + 1);
				i = slot(key);
			}
			count++;
			keys[i] = key;
		}
		values[i] = value;
		return old;
	}

	public Object remove(int key) {
		int i = slot(key);
		Object old = values[i];
		if (old == null) {
			return null;
		}
		values[i] = null;
		count--;
		// moves back the entries that follow, so none of them is cut off from its home slot
		for (int j = next(i); values[j] != null; j = next(j)) {
			int home = home(keys[j]);
			if (i <= j ? (home <= i || home > j) : (home <= i && home > j)) {
				keys[i] = keys[j];
				values[i] = values[j];
				values[j] = null;
				i = j;
			}
		}
		return old;
	}

	/**
	 * @return the slot that holds the key, or the free slot where it would go
	 */
	private int slot(int key) {
		int i = home(key);
		while (values[i] != null && keys[i] != key) {
			i = next(i);
		}
		return i;
	}

	private int home(int key) {
		return (key & 0x7FFFFFFF) % keys.length;
	}

	private int next(int i) {
		return (i + 1) % keys.length;
	}

	private void rehash(int capacity) {
		int[] oldKeys = keys;
		Object[] oldValues = values;
		keys = new int[capacity];
		values = new Object[capacity];
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldValues[i] != null) {
				int s = slot(oldKeys[i]);
				keys[s] = oldKeys[i];
				values[s] = oldValues[i];
			}
		}
	}
}
