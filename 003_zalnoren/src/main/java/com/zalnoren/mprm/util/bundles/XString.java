/*
 * Wraps a String for case-insensitive hash keys: the hash folds each character to lower case and
 * equality uses equalsIgnoreCase, so "Foo" and "foo" find one entry.
 */
package com.zalnoren.mprm.util.bundles;

public class XString {
  protected String s; 
  private int hash;

  int id = -1;

  public XString(String s) {
    this.s = s;
    hash = -1;
  }

  public XString(String s, int id) {
    this.s = s;
    hash = -1;
    this.id = id;
  }

// hashCode method made case-insensitive!
  public int hashCode() {
    // -1 marks a hash not yet computed; the result is then cached.
    if (hash == -1) {
      int hash = 0;
      int len = s.length();
      for (int i=0; i<len; i++) {
        hash = 31 * hash + Character.toLowerCase(s.charAt(i));
      }
      this.hash = hash;
    }
    return hash;
  }
  
  public boolean equals(Object o) {
    return o == s || (o instanceof XString
        && (s == ((XString)o).s || s.equalsIgnoreCase(((XString)o).s))); 
  }
  
  public String toString() {return s;}
}
