package com.zalnoren.mprm.admin.impl.softrepository;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * An extension of <code>Hashtable</code> that gives entries from it
 * lifespan till it gets garbage collected. Although it can be used like
 * any other <code>Hashtable</code> none of the entries in it can be considered
 * persistent.
 */
public class SoftHT extends Hashtable {
  
  /**
   * Values are held through SoftReferences. When the collector clears one, its Entry is put on
   * this queue.
   */
  ReferenceQueue queue = new ReferenceQueue();
  
  public SoftHT() {
    super();
  }
  
  public SoftHT(int initialCapacity) {
    super(initialCapacity);
  }
  
  /**
   * Drops mappings whose values were collected. It runs at the start of put, remove and get, so
   * purging is lazy.
   */
  protected void processQueue() {
    Entry e;
    while((e = (Entry)queue.poll()) != null) {
      super.remove(e.getKey());
    }
  }
  
  public synchronized Object put(Object key, Object value) {
    processQueue();
    Entry result = (Entry)super.put(key, new Entry(key, value, queue));
    
    if (result == null) {
      return null;
    }
    
    // The previous value may already be collected, so null can mean either no mapping or a cleared
    // one.
    return result.get();
  }
  
  public synchronized Object remove(Object key) {
    processQueue();
    Entry result = (Entry)super.remove(key);

    if (result == null) {
      return null;
    }

    return result.get();
  }
  
  public synchronized Object get(Object key) {
    processQueue();
    Entry result = (Entry)super.get(key);

    if (result == null) {
      return null;
    }

    return result.get();
  }

  /**
   * The key is held strongly so processQueue can still remove the mapping after the value is gone.
   */
  protected static class Entry extends SoftReference {
    Object key;

    protected Entry(Object key, Object value, ReferenceQueue queue) {
      super(value, queue);
      this.key = key;
    }

    protected Object getKey() {
      return key;
    }
  }
}
