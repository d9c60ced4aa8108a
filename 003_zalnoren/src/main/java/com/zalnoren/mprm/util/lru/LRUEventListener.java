/*
 * Callback interface whose single method receives an LRUEvent describing a dropped mapping.
 */
package com.zalnoren.mprm.util.lru;

public interface LRUEventListener {
  public void mappingDropped(LRUEvent entry) ;
}
