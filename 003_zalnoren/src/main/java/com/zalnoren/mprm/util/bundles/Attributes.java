package com.zalnoren.mprm.util.bundles;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Wraps APIs providing convenient way for reading and maintaining the
 * Manifest-file headers' names, that is represented as keys in Dictionary.
 *
 * Header names are stored as XString keys; get accepts String names only.
 *
 */
public class Attributes extends Hashtable {

  Manifest mf;

  public Attributes(int size, Manifest mf) {
    super(size);
    this.mf = mf;
  }

  public Enumeration keys() {
    return new XEnumeration(super.keys());
  }

  public Object put(Object name, Object val) {
    // Names must be Strings, else ClassCastException. They are interned and turned into keys by
    // the manifest.
    return super.put(mf.createKey(((String)name).intern()), val);
  }

  protected void add(XString name, String val) {
    super.put(name, val);
  }

  public Object get(Object key) {
    // Only String names are accepted; anything else, including an XString key, gets
    // IllegalArgumentException. get0 takes raw keys.
    if (key instanceof String) {
      key = new XString((String) key);
      return super.get(key);
    }

    throw new IllegalArgumentException();
  }

  protected Object get0(Object name) {
    return super.get(name);
  }

  protected void put0(XString key, String val) {
    super.put(key, val);
  }

  protected Enumeration xkeys() {
    return super.keys();
  }
}
