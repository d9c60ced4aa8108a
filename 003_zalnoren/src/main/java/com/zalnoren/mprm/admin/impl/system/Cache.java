/*
 * Base for single-value caches that hold their data through a SoftReference, so the garbage
 * collector may drop it under memory pressure. Subclasses call getCached and, on null, fetch and
 * call init. When the system property is true, getCached always returns null and init and clear do
 * nothing, so every read goes remote.
 */
package com.zalnoren.mprm.admin.impl.system;

import java.lang.ref.SoftReference;

public class Cache {
    /**
     * Read once when the class loads; changing the property afterwards has no effect.
     */
    protected static boolean CACHE_ENABLED = !Boolean.getBoolean("mprm.acm.cache.disable");
    private SoftReference cache;

    protected final Object getCached() {
	if (CACHE_ENABLED) {
	    if (Debug.isOn())
		Debug.dump(this.toString().concat(" get"));
	    return cache == null ? null : cache.get();
	} else
	    return null;
    }

    protected final void init(Object data) {
	if (CACHE_ENABLED) {
	    if (Debug.isOn())
		Debug.dump(this + " init with=" + data);
	    cache = new SoftReference(data);
	}
    }

    /**
     * Empties the reference without replacing it, so getCached returns null until the next init.
     */
    protected final void clear() {
	if (CACHE_ENABLED) {
	    if (Debug.isOn())
		Debug.dump(this.toString().concat(" clear"));
	    if (cache != null)
		cache.clear();
	}
    }

    /**
     * Short class name plus identity hash, for example "BundleCache[12345]", used in the debug
     * dumps above.
     */
    public String toString() {
	StringBuffer buffer = new StringBuffer(25);
	String className = getClass().getName();
	buffer.append(className.substring(1 + className.lastIndexOf('.')));
	buffer.append('[').append(hashCode()).append(']');
	return buffer.toString();
    }
}
