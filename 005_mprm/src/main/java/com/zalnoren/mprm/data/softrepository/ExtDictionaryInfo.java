/*
 * Forwards every Dictionary operation to a wrapped dictionary, and serializes it through the
 * static writeDictionary and readDictionary helpers of BundleChangesInfo, so those helpers define
 * the stream format. readObject replaces the wrapped dictionary instead of merging into it. clone
 * chooses a copy strategy based on the wrapped type and returns a new wrapper around the copy.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.io.ExternalizableDictionary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The <code>ExtDictionaryInfo</code> class wraps any
 * <code>java.util.Dictionary</code> object. It implements <code>Externalizable</code>
 * and <code>Cloneable</code> interfaces so its internal data can be easily persisted
 * and restored. It also provides a convenience method for accessing
 * values as strings by a String key.
 */
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
public class ExtDictionaryInfo extends Dictionary implements Externalizable, Cloneable {

    /**
     * An instance of <code>java.util.Dictionary</code> used to store the elements of this dictionary
     */
    private Dictionary dictionary;

    /**
     * Starts with an empty Hashtable, so the forwarding methods never see a null dictionary.
     */
    public ExtDictionaryInfo() {
        this.dictionary = new Hashtable(5);
    }

    /**
     * Wraps the given dictionary itself, not a copy, so later changes made through either
     * reference are visible through both; null falls back to a fresh Hashtable.
     */
    public ExtDictionaryInfo(Dictionary origDictionary) {
        this.dictionary = (origDictionary != null) ? origDictionary : (Dictionary) new Hashtable(5);
    }

    @Override
    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream)os : new DataOutputStream(os);
        BundleChangesInfo.writeDictionary(out, this.dictionary);
    }

    @Override
    public void readObject(InputStream is) throws Exception {
        DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream)is : new DataInputStream(is);
        // read
        this.dictionary = BundleChangesInfo.readDictionary(in);
    }

    public int size() {
        return this.dictionary.size();
    }

    public boolean isEmpty() {
        return this.dictionary.isEmpty();
    }

    public Enumeration keys() {
        return this.dictionary.keys();
    }

    public Enumeration elements() {
        return this.dictionary.elements();
    }

    public Object get(Object key) {
        return this.dictionary.get(key);
    }

    /**
     * When the backing store is a Hashtable, a null key or value throws NullPointerException.
     */
    public Object put(Object key, Object value) {
        return this.dictionary.put(key, value);
    }

    public Object remove(Object key) {
        return this.dictionary.remove(key);
    }

    /**
     * A Hashtable or ExternalizableDictionary is copied with its own clone, which for Hashtable is
     * shallow. Any other Dictionary is copied entry by entry, while holding its monitor, into a
     * Hashtable sized at about 1.25 times the entry count; for example, 8 entries give 8 + (8 >>
     * 2) = 10.
     */
    public Object clone() {
        Dictionary cloned;
        if (this.dictionary instanceof Hashtable) {
            cloned = (Dictionary) ((Hashtable)this.dictionary).clone();
        } else if ((Object) this.dictionary instanceof ExternalizableDictionary) {
            cloned = (Dictionary) ((ExternalizableDictionary) (Object) this.dictionary).clone();
        } else {
            synchronized (this.dictionary) {
                int mapSize = this.dictionary.size();
                Enumeration<Object> keys = this.dictionary.keys();
                Enumeration<Object> values = this.dictionary.elements();
                cloned = ((Dictionary) new Hashtable(mapSize + (mapSize >> 2)));
                // Pairs the nth key with the nth element for exactly the size read under the lock,
                // which relies on keys and elements listing entries in matching order.
                while ((mapSize--) > 0) {
                    cloned.put(keys.nextElement(), values.nextElement());
                }
            }
        }
        return new ExtDictionaryInfo(cloned);
    }

    /**
     * Returns null for a missing key and otherwise the value's toString, so an Integer 5 comes
     * back as "5".
     */
    public String getString(String key) {
        Object obj = this.get(key);
        return ((obj == null) ? null : obj.toString());
    }

    public String toString() {
        Enumeration<Object> keys;
        Enumeration<Object> values;
        synchronized (this.dictionary) {
            keys = this.dictionary.keys();
            values = this.dictionary.elements();
        }
        // The capacity allows about 30 characters per entry plus one more; the output looks like
        // ExtDictionaryInfo {[a=1], [b=2], }, with a trailing separator after the last entry.
        StringBuffer buffer = new StringBuffer(30 * (this.size() + 1));
        buffer.append("ExtDictionaryInfo {");
        while (keys.hasMoreElements()) {
            buffer.append('[').append(keys.nextElement()).append('=');
            buffer.append(values.nextElement()).append("], ");
        }
        buffer.append('}');
        return buffer.toString();
    }
}
