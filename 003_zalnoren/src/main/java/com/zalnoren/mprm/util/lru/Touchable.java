package com.zalnoren.mprm.util.lru;

/**
 * Touchable interface should be attached to the contained values that wants to provide their LRU ordering
 * of items after they are given to the LRU cache. A typical example could be an inner class where the owner
 * knows the entry in the map and implements this interface through which it may be promotes the ordering.
 */
public interface Touchable
{
  /**
   * This method should return the Entry to the Map where this value will be restored. This is needed
   * in case the inner structure that implements the LRU mechanism restructures itself.
   * @return the Entry to the Map or null if cleared. This should be cast when returns to 
   * {@link SoftLRUTable.Entry SoftLRUTable.Entry} in the used 
   * internal table.
   * @see SoftLRUTable.Entry SoftLRUTable.Entry
   */
  Object getEntry();
  
  /**
   * This method should set entry to value that implements Touchable interface.
   * The entry structure corresponds to inner table entry in is bounded value
   * used in {@link SoftLRUTable SoftLRUTable}   
   * @param entry Table entry
   */
  void setEntry(Object entry);
}
