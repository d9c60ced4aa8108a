/*
 * Wraps a Dictionary whose keys are LocaleInfo objects, and delegates every Dictionary operation
 * to a backing store that is a Hashtable unless one is supplied. writeObject writes the entry
 * count and then, for each entry, the key through LocaleInfo.writeObject and the value through
 * ObjectStreamer. readObject replaces the backing store with a fresh Hashtable and fills it from
 * those pairs. clone copies the backing store by one of three routes and wraps the copy in a new
 * instance.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.io.ExternalizableDictionary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class LocaleDictionaryInfo extends Dictionary implements Externalizable, Cloneable {

    /**
     * Every Dictionary method below forwards to this object, so the wrapper itself holds no
     * entries.
     */
    private Dictionary dictionary;

    public LocaleDictionaryInfo() {
        dictionary = new Hashtable(5);
    }

    public LocaleDictionaryInfo(Dictionary origDictionary) {
        // A non-null argument becomes the backing store itself rather than a copy, so changes made
        // through either reference are visible through both.
        dictionary = (origDictionary != null) ? origDictionary: new Hashtable(5);
    }

   // ================== EXTERNALIZABLE ====================

   /**
    * Writes to the specified data output stream the keys and values
    * of this dictionary.
    *
    * @param out the <code>IOStream</code> for writing data
    */
    public void writeObject(OutputStream out) throws Exception {
       DataOutputStream dataOut = (out instanceof DataOutputStream)
                                  ?(DataOutputStream)out
                                  :new DataOutputStream(out);
       if (dictionary == null) {
           // -1 stands in for the count, and the reader treats it as zero entries because its loop
           // does not run for a negative size.
           dataOut.writeInt(-1);
           return;
       }

       dataOut.writeInt(dictionary.size());
       Enumeration keys = dictionary.keys();
       while (keys.hasMoreElements()) {
           // Every key must be a LocaleInfo or this cast throws; values can be any type that
           // ObjectStreamer handles.
           LocaleInfo key = (LocaleInfo) keys.nextElement();
           key.writeObject(dataOut);
           ObjectStreamer.writeValue(dataOut, dictionary.get(key));
       }
   }

   /**
    * Reads from the specified data input stream the keys and values
    * of this dictionary.
    *
    * @param in the <code>IOStream</code> for reading data
    */
   public void readObject(InputStream in) throws Exception {
       // A new Hashtable replaces any supplied backing store, so after a read the dictionary is
       // always a Hashtable containing only the streamed entries.
       dictionary = new Hashtable();
       DataInputStream dataIn = (in instanceof DataInputStream)
                                 ?(DataInputStream)in
                                 :new DataInputStream(in);
       int size = dataIn.readInt();
       for (int i = 0; i < size; i++) {
           LocaleInfo key = new LocaleInfo();
           key.readObject(dataIn);
           Object val = ObjectStreamer.readValue(dataIn);
           // Null values are skipped because Hashtable rejects them, so the resulting size can be
           // smaller than the count that was written.
           if (val!= null) {
               dictionary.put(key, val);
           }
       }
   }

  // ================ END EXTERNALIZABLE ==================

    // ===== FUNCTIONS FROM java.util.Dictionary =====

    public int size() {
        return dictionary.size();
    }

    public boolean isEmpty() {
        return dictionary.isEmpty();
    }

    public Enumeration keys() {
        return dictionary.keys();
    }

    public Enumeration elements() {
        return dictionary.elements();
    }

    public Object get(Object key) {
        return dictionary.get(key);
    }

    public Object put(Object key, Object value) {
        return dictionary.put(key, value);
    }

    public Object remove(Object key) {
        return dictionary.remove(key);
    }

    public Object clone() {
        Dictionary cloned;
        if (dictionary instanceof Hashtable) {
            // Hashtable.clone copies the table but shares the key and value objects, so the copy
            // is shallow.
            cloned = (Hashtable) ((Hashtable) dictionary).clone();
        } else if ((Object) dictionary instanceof ExternalizableDictionary) {
            cloned = (Dictionary) ((ExternalizableDictionary) (Object) dictionary).clone();
        } else {
            // The lock is held while both enumerations are stepped in parallel, on the assumption
            // that keys() and elements() return entries in the same order.
            synchronized(dictionary) {
                int size = dictionary.size();
                Enumeration keys = dictionary.keys();
                Enumeration values = dictionary.elements();
                // Calculate an optimal initial hashtable's size
                cloned = new Hashtable(size + (size >> 2));
                // Exactly size pairs are taken, counting size down to zero, so a key never gets
                // paired with another entry's value.
                while (size-- > 0) {
                    cloned.put(keys.nextElement(), values.nextElement());
                }
            }
        }
        // The copy is returned as a LocaleDictionaryInfo.
        return new LocaleDictionaryInfo(cloned);
    }

    // Serves for quick receiving of text description for some of the fields.
    public String getString(String key) {
        // Returns the value's toString(), or null when the key is absent or maps to nothing.
        Object obj = get(key);
        return (obj == null)?null:obj.toString();
    }

    public String toString() {
        Enumeration keys, values;
        // Only the creation of the enumerations happens under the lock; the entries are read after
        // it is released.
        synchronized(dictionary) {
           keys = dictionary.keys();
           values = dictionary.elements();
        }
        // About 30 characters are reserved per entry plus one; for example, 3 entries give a
        // capacity of 120.
        StringBuffer buffer = new StringBuffer( 30 * (size() + 1) );
        buffer.append("DictionaryInfo {");
        while (keys.hasMoreElements()) {
            buffer.append('[').append(keys.nextElement()).append('=');
            buffer.append(values.nextElement()).append("], ");
        }
        buffer.append('}');
        return buffer.toString();
    }
}
