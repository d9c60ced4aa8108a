/*
 * Carries a map entry together with the table it came from, for delivery to LRUEventListener. Both
 * are stored as given and are only read back.
 */
package com.zalnoren.mprm.util.lru;

import java.util.Map;

public class LRUEvent
{
  private Map.Entry source;
  private Object table;

  public LRUEvent( Map.Entry source,  Object table) {
    this.source = source;
    this.table = table;
  }

  public Map.Entry getSource() { return source; }

  public Object getTable() { return table; }
}
