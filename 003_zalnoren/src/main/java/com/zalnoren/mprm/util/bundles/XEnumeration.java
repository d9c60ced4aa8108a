/*
 * Wraps an Enumeration of XString objects and yields each one's plain String, casting every
 * element to XString.
 */
package com.zalnoren.mprm.util.bundles;

import java.util.Enumeration;

class XEnumeration implements Enumeration {
  private Enumeration enumLocal;
  public XEnumeration(Enumeration enumLocal) {
    this.enumLocal = enumLocal;
  }
  public boolean hasMoreElements() {
    return enumLocal.hasMoreElements();    
  }

  public Object nextElement() {
    return ((XString)enumLocal.nextElement()).s;    
  }
}
