package com.zalnoren.mprm.data;

import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The <code>DictionaryInfo</code> class wraps any <code>java.util.Dictionary</code> object, so
 * that it can travel as an argument or result of a remote call. It is written with
 * <code>DictionaryStreamer</code>; a null dictionary is read back as an empty one.
 */
public class DictionaryInfo extends Dictionary implements Externalizable, Cloneable {

  /**
   * The wrapped dictionary; never null.
   */
  private Dictionary dictionary;

  public DictionaryInfo() {
    this.dictionary = new Hashtable(5);
  }

  /**
   * The given dictionary is wrapped without copying. Null gets a new empty Hashtable.
   */
  public DictionaryInfo(Dictionary origDictionary) {
    this.dictionary = (origDictionary != null) ? origDictionary : new Hashtable(5);
  }

  public void writeObject(OutputStream os) throws Exception {
    DictionaryStreamer.writeDictionary(os, this.dictionary);
  }

  public void readObject(InputStream is) throws Exception {
    Dictionary read = DictionaryStreamer.readDictionary(is, Hashtable.class);
    this.dictionary = (read != null) ? read : new Hashtable(5);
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

  public Object put(Object key, Object value) {
    return this.dictionary.put(key, value);
  }

  public Object remove(Object key) {
    return this.dictionary.remove(key);
  }

  /**
   * Copies the entries (not the values themselves) into a new Hashtable, so puts on the clone
   * leave this dictionary unchanged.
   */
  public Object clone() {
    Hashtable cloned = new Hashtable(size() + 1);
    synchronized (this.dictionary) {
      for (Enumeration keys = this.dictionary.keys(); keys.hasMoreElements();) {
        Object key = keys.nextElement();
        cloned.put(key, this.dictionary.get(key));
      }
    }
    return new DictionaryInfo(cloned);
  }

  public String toString() {
    return "DictionaryInfo " + this.dictionary;
  }
}
