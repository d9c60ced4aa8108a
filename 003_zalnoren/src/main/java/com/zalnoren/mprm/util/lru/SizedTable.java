package com.zalnoren.mprm.util.lru;

import com.zalnoren.mprm.debug.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

public class SizedTable extends Dictionary implements Map {

  /** Supporting variables for operating.
    */
  protected Entry table[];
  protected int capacity;
  protected int entryPoint;
  protected int junk;
  protected int entryPointPercent;
  protected int count = 0;
  protected int modCount;
  protected Entry tail;
  protected Vector listeners;
  protected ReferenceQueue queue;
  protected boolean touchSupported;

  protected long maxsize = Long.MAX_VALUE;
  protected long currentload = 0;

  /** The initializing constructor.
    */
  public SizedTable(int capacity, int entryPointPercent, boolean touchSupported, long maxsize) {
    if(capacity < 0) {
      throw new IllegalArgumentException("Illegal Capacity: "+capacity + " . Cannot be less than 0.");
    }
    if(entryPointPercent < 0 || entryPointPercent > 100) {
      throw new IllegalArgumentException("Illegal Entry Point Percent: "+entryPointPercent);
    }
    this.capacity = capacity;
    this.entryPointPercent = entryPointPercent;
    table = new Entry[capacity];
    // entryPoint and junk come from the percentage. With capacity 100 and 90%, entryPoint is 90
    // and junk is 9 after the decrement. With capacity 10 and 100%, junk is 0, so entryPoint drops
    // to 9 instead.
    entryPoint = capacity*entryPointPercent/100;
    junk = capacity - entryPoint;
    if(junk == 0) --entryPoint; else --junk;
    queue = new ReferenceQueue();
    this.touchSupported = touchSupported;
    this.maxsize = maxsize;
  }

  /** The initializing constructor with default entryPointPercent.
    */
  public SizedTable(int capacity, boolean touchSupported) {
    this(capacity, 99, touchSupported, Long.MAX_VALUE);
  }

  /** Process references that need to be removed.
    */
  protected void processQueue() {
    Entry e;
    // Only entries whose strong value was already released can be cleared by the collector, and
    // those were taken out of count when they expired, so count is not changed here.
    while ((e = (Entry)queue.poll()) != null) {
      // Entries no longer in the table, such as those removed by put or remove, are skipped.
      if(e.key == null || getEntry(e.key, false) != e) continue;

      // The event holds the entry itself, so listeners run before dropEntry nulls its key.
      if(listeners != null) {
        LRUEvent le = new LRUEvent(e, this);
        for(int i=0;i<listeners.size();i++) {
          // Each listener is called on its own, so one that throws is logged and does not stop the
          // others or the rest of the queue.
          try {
            ((LRUEventListener)listeners.elementAt(i)).mappingDropped(le);
          } catch(Throwable trowable) {
            Log.error("SYSTEM.UTIL.LRU", trowable);
          }
        }
      }
      dropEntry(e);
    }
  }

  /** Adds a LRUEventListener.
    */
  public synchronized void addLRUEventListener(LRUEventListener ll) {
    if(listeners == null) listeners = new Vector();
    listeners.add(ll);
  }

  /** Removes a LRUEventListener.
    */
  public synchronized void removeLRUEventListener(LRUEventListener ll) {
    if(listeners != null) {
      listeners.remove(ll);
      // Listeners are set back to null when the last one goes, so processQueue then creates no
      // events.
      if(listeners.size() == 0) listeners = null;
    }
  }

  /** Returns an enumeration of the keys of this SizedTable.
    */
  public synchronized Enumeration keys() {
    return getEnumeration(KEYS);
  }

  /** Returns an enumeration of the non-expired elements in this SizedTable.
    */
  public synchronized Enumeration elements() {
    return getEnumeration(VALUES);
  }

  /** Return the state of an element in this SizedTable. It exists - then 1, preparing to expire - then -1, expired- then 0.
    */
  public synchronized byte state(Object value) {
    if(value == null) {
      throw new NullPointerException();
    }

    Entry tab[] = table;
    byte toreturn = 0;
    for(int i = tab.length ; i-- > 0 ;) {
      for(Entry e = tab[i] ; e != null ; e = e.next) {
        // This scans every bucket. A strongly held match returns at once, and a softly held match
        // is kept as -1 while the scan goes on.
        if(value.equals(e.value)) {
          return 1;
        } else {
          if(value.equals(e.get())) {
            toreturn = -1;
          }
        }
      }
    }
    return toreturn;
  }

  /** Tests if some element of this SizedTable is equal to this object.
    */
  public synchronized boolean contains(Object value) {
    return (state(value) != 0);
  }

  /** Tests if value is primarily element of this SizedTable. It is synonym of contains()
    */
  public synchronized boolean containsValue(Object value) {
    return contains(value);
  }

  /** Tests if the specified object is a key in this SizedTable.
    */
  public synchronized boolean containsKey(Object key) {
    return (stateKey(key) != 0);
  }

  /** Returns the state of the key. If it exists, but the content is expired - then -1, if it exists and is not expired - then 1, if it does not exist - then 0.
    */
  public synchronized byte stateKey(Object key) {
    // Zero capacity means a zero-length table, and the modulo below would divide by zero.
    if(capacity == 0) return 0;
    Entry tab[] = table;
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;
    for(Entry e = tab[index] ; e != null ; e = e.next) {
      if((e.hash == hash) && e.key.equals(key)) {
        // 1 means the value is strongly held. -1 means it has expired but the soft reference still
        // holds it. 0 means it has been collected or is absent.
        if(e.value != null) return 1;
        else if(e.get() != null) return -1;
        else return 0;
      }
    }
    return 0;
  }

  /** Touches a Touchable - moves up in the stack.
    */
  public synchronized boolean touch(Object o) {
    Entry e;

    // An entry is only reachable from a Touchable when touchSupported was set at the time the
    // entry was created.
    if(o != null 
      && o instanceof Touchable
      && (e = (Entry)((Touchable)o).getEntry()) != null
      && e.get() != null) {
        moveup(e);
      return true;
    }

    return false;
  }

  /** Returns the value to which the specified key is mapped in this SizedTable.
    */
  public synchronized Object get(Object key) {
    if(capacity == 0) {
      return null;
    }

    Entry tab[] = table;
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;

    for(Entry e = tab[index] ; e != null ; e = e.next) {
      if((e.hash == hash) && e.key.equals(key)) {
        Object toReturn = e.get();
        // A value found only through the soft reference is made live again by moveup.
        if(toReturn != null) moveup(e);
        return toReturn;
      }
    }

    return null;
  }

  /** Function that finds the key, based on another object's .equals() function. 
    * This function makes it possible to obtain the old key, without creating additional objects and without losing the history.
    */
  public synchronized Object getKey(Object key, boolean touch) {
    if(capacity == 0) {
      return null;
    }

    Entry tab[] = table;
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;

    for(Entry e = tab[index] ; e != null ; e = e.next) {
      if((e.hash == hash) && e.key.equals(key)) {
        if(touch) {
          Object toReturn = e.get();
          if(toReturn != null) moveup(e);
        }
        return e.key;
      }
    }

    return null;
  }

  /** Function that finds the key, based on another object's .equals() function and returns the corresponding entry.
    */
  public synchronized Object getEntry(Object key, boolean touch) {
    if(capacity == 0) {
      return null;
    }

    Entry tab[] = table;
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;

    for(Entry e = tab[index] ; e != null ; e = e.next) {
      if((e.hash == hash) && e.key.equals(key)) {
        if(touch) {
          Object toReturn = e.get();
          if(toReturn != null) moveup(e);
        }
        return e;
      }
    }

    return null;
  }

  /** Maps the specified key to the specified value in this SizedTable.
    */
  public synchronized Object put(Object key, Object value) {
    return put(key, value, 0);
  }

  /** Maps the specified key to the specified value in this SizedTable. It also takes into account the object's weight, which counts against the maximum size.
    */
  public synchronized Object put(Object key, Object value, int weight) {
    if(value == null) {
      throw new NullPointerException();
    }
    // With zero capacity, or a weight that could never fit, nothing is stored and null is
    // returned.
    if(capacity == 0 || weight > maxsize) return null;
    Object old = null;

    processQueue();

    Entry tab[] = table;
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;
    Entry e = null;
    e = tab[index];
    Entry prev = null;
    for(; e != null ; prev = e, e = e.next) {
      if((e.hash == hash) && e.key.equals(key)) {
        // Only a strongly held entry is part of count. An expired one was already removed from it.
        if(e.value != null) count--;
        // dropEntry clears e.next, so the loop ends after the first match.
        old = dropEntry(e, prev, tab, index);
      }
    }

    // Creates the new entry.
    e = new Entry(hash, key, value, tab[index], this, weight);
    tab[index] = e;

    insert(e);
    modCount++;
    return old;
  }

  /**
   * Puts e into the LRU list and updates count and currentload. Entries below tail keep their
   * links but have value null: they are expired and held only by the soft reference. Callers must
   * already have e in a bucket.
   */
  private void insert(Entry e) {

    // Expires entries from the tail until the new weight fits. put rejects any weight above
    // maxsize, so one entry alone always fits.
    while(currentload + e.weight > maxsize) {
      tail.value = null;
      currentload -= tail.weight;
      tail = tail.before;
      --count;
    }

    // Once count + junk passes capacity, the new entry goes in moved places above tail rather than
    // at the bottom. With capacity 10, junk 2 and count 9, moved is 1, so e is linked just above
    // tail.before and count becomes 10. At count 10, moved equals junk, so the tail is expired
    // instead and count stays at 10.
    if(count + junk > capacity) {
      Entry epn = tail;
      int i=0, moved = count + junk - capacity;
      while(i++<moved) epn = epn.before;
      e.before = epn.before;
      e.after = epn;
      if(epn.before != null) epn.before.after = e;
      epn.before = e;
      if(moved == junk) { 
        tail.value = null; 
        currentload -= tail.weight;
        tail = tail.before;
      } else ++count;
    } else {
      // e goes between tail and the first expired entry, so the expired entries stay linked after
      // the new tail.
      e.before = tail;
      if(tail != null) {
        Entry tn = tail.after;
        if(tn != null) tn.before = e;
        tail.after = e;
        e.after = tn;
      } else {
        e.after = null;
      }
      tail = e;
      ++count;
    }

    currentload += e.weight;
  }

  /** Removes the key (and its corresponding value) from this SizedTable.
    */
  public synchronized Object remove(Object key) {
    if(capacity == 0) return null;

    processQueue();

    Entry tab[] = table;
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;
    Entry e = tab[index];
    Entry prev = null;

    for(; e != null ; prev = e, e = e.next) {
      if((e.hash == hash) && e.key.equals(key)) {
        if(e.value != null) count--;
        modCount++;
        return dropEntry(e, prev, tab, index);
      }
    }

    return null;
  }

  /** Drops external entry. Useful when the entry needs to be dropped from outside of the class' code.
    */
  protected void dropEntry(Entry toDrop) {
    if(capacity == 0) return ;
    Entry tab[] = table;
    // dropEntry nulls the key. An entry that put or remove already dropped can still come off the
    // queue, and it is skipped here.
    if(toDrop.key==null) return;
    int hash = toDrop.key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;
    Entry e = tab[index];
    Entry prev = null;

    for(;e != null ;prev = e, e = e.next) {
      if(e == toDrop) {
        dropEntry(e,prev,tab,index);
        return;
      }
    }
  }

  /** Drops the entry.
    */
  protected Object dropEntry(Entry e, Entry prev, Entry tab[], int index) {

    // Remove the entry.
    if(prev != null) prev.next = e.next;
    else tab[index] = e.next;
    // Mark the entry
    Object oldValue = e.value;
    if(e.before != null) e.before.after = e.after;
    if(e.after != null) e.after.before = e.before;
    if(tail == e) tail = e.before;
    // If supports touching
    if(touchSupported) {
      Object o = e.key;
      release(o);
      o = e.value;
      release(o);
    }
    e.key = e.value = null;
    e.next = e.after = e.before = null;

    if(oldValue != null) currentload -= e.weight;

    return oldValue;
  }

  private void release(Object o) {
    if(o != null && o instanceof Touchable) {
      ((Touchable)o).setEntry(null);
    }
  }

  /** Clears this SizedTable so that it contains no keys.
    */
  public synchronized void clear() {
    Entry tab[] = table;
    for(int index = tab.length; --index >= 0; ) {
      tab[index] = null;
    }
    tail = null;
    count = 0;
    currentload = 0;
    modCount++;
  }

  /** Returns the number of elements in this SizedTable. 
    */
  public synchronized int size() {
    // Counts only strongly held entries. Enumerators also return expired entries whose values have
    // not been collected.
    return count;
  }

  /** Returns true if this SizedTable maps no keys to values. 
    */
  public synchronized boolean isEmpty() {
    // This checks buckets rather than count, so an expired entry still in a bucket makes it return
    // false even when size() is 0.
    Entry tab[] = table;
    for(int i=0;i<tab.length;i++) 
      if(tab[i] != null) return false;
    return true;
  }

  /** Sets the maximum size the cache can hold.
  */
  public synchronized void setMaxSize(int maxsize) {
    processQueue();
    if(maxsize < 0) {
      throw new IllegalArgumentException("Illegal maximum size: "+maxsize + " . Cannot be less than 0.");
    }
    // Entries are expired from the tail until the load fits the new limit.
    while(currentload > maxsize) {
      tail.value = null;
      currentload -= tail.weight;
      tail = tail.before;

      --count;
    }
    this.maxsize = maxsize;
  }

  /** Changes the capacity and rehashes the SizedTable. 
    */
  public synchronized void setCapacity(int capacity) {
    processQueue();
    if(capacity < 0) {
      throw new IllegalArgumentException("Illegal Capacity: "+capacity + " . Cannot be less than 0.");
    }
    this.capacity = capacity;
    entryPoint = capacity * entryPointPercent / 100;
    junk = capacity - entryPoint;
    if(junk == 0) --entryPoint; else --junk;
    int oldCapacity = table.length;
    Entry oldMap[] = table;
    Entry newMap[] = new Entry[capacity];
    // The table array is replaced, so open enumerators get a ConcurrentModificationException on
    // their next element.
    modCount++;
    table = newMap;
    Entry e = tail;
    // Shrinking expires entries from the tail until at most capacity remain strong.
    while(count > capacity && e != null) {
      e.value = null;
      currentload -= e.weight;
      e = e.before;
      --oldCapacity;
      --count;
    }
    tail = e;
    if(capacity == 0) return;

    // Only entries from tail toward the head are rehashed. Expired entries past tail are left out
    // of the new table.
    for(; e != null; e = e.before) {
      int index = ((e.hash & 0x7FFFFFFF) % capacity);
      e.next = newMap[index];
      newMap[index] = e;
    }

  }

  /** Sets the entryPointPercent for this SizedTable; 
  */
  public synchronized void setEntryPointPercent(int entryPointPercent) {
    if(entryPointPercent < 0 || entryPointPercent > 100) {
      throw new IllegalArgumentException("Illegal Entry Point Percent: "+entryPointPercent);
    }
    this.entryPointPercent = entryPointPercent;
    entryPoint = capacity*entryPointPercent/100;
    junk = capacity - entryPoint;
    if(junk == 0) --entryPoint; else --junk;
  }

  /** Copies all of the mappings from the specified Map to this SizedTable These mappings will replace any mappings that this SizedTable had for any of the keys currently in the specified Map.
    */
  public synchronized void putAll(Map t) {
    processQueue();
    Iterator i = t.entrySet().iterator();
    while(i.hasNext()) {
      Map.Entry e = (Map.Entry)i.next();
      put(e.getKey(), e.getValue());
    }
  }

  /** Moves the entry to the head of the stack.
    */
  protected void moveup(Entry e) {
    // The head has no predecessor and is left in place.
    Entry ep = e.before;
    if(ep != null) {
      Entry en = e.after;
      if(en != null) en.before = ep;
      ep.after = en;
      // An expired entry is given its strong value back from the soft reference and goes through
      // insert again, which counts it again and may expire another tail.
      if(e.value == null) {
        e.value = e.get();
        insert(e);
      } 
      else {
        // A live entry only swaps places with its predecessor, so each access moves it one step
        // toward the head.
        if(tail == e) tail = ep;
        e.before = ep.before;
        Entry t2 = e.before;
        if(t2!=null) t2.after = e;
        ep.before = e;
        e.after = ep;
      }
    }
  }

  /** Procedure for getting enumeration of this container's elements.
    */
  protected Enumeration getEnumeration(int type) {
    return new Enumerator(type, false);
  }

  /** Procedure for getting iterator (so the elements can be removed) of this container's elements.
    */
  protected Iterator getIterator(int type) {
    return new Enumerator(type, true);
  }

  /** Fields for implementing keySet(), entrySet(), values(), etc.
    */
  protected Set keySet = null;
  protected Set entrySet = null;
  protected Collection values = null;

  /** Keys collection.
    */
  public Set keySet() {
    if(keySet == null) keySet = Collections.synchronizedSet(new KeySet(this));
    return keySet;
  }
  protected static class KeySet extends AbstractSet {
    private final SizedTable owner;
    protected KeySet(SizedTable table) { 
      owner = table;
    }
    public Iterator iterator() {
      return  owner.getIterator(KEYS);
    }
    public int size() {
      return owner.count;
    }
    public boolean contains(Object o) { 
      return owner.containsKey(o);
    }
    public boolean remove(Object o) {
      return owner.remove(o) != null;
    }
    public void clear() {
      owner.clear();
    }
  }

  /** Entries Set collection.
    */
  public Set entrySet() {
    if(entrySet==null) entrySet = Collections.synchronizedSet(new EntrySet(this));
    return entrySet;
  }
  protected static class EntrySet extends AbstractSet {
    private final SizedTable owner;
    protected EntrySet(SizedTable table) { 
      owner = table;
    }
    public Iterator iterator() {
      return owner.getIterator(ENTRIES);
    }

    public boolean contains(Object o) {
      if(owner.capacity == 0) return false;
      if (!(o instanceof Map.Entry))
        return false;
      Map.Entry entry = (Map.Entry)o;
      Object key = entry.getKey();
      Entry[] tab = owner.table;
      int hash = key.hashCode();
      int index = (hash & 0x7FFFFFFF) % tab.length;

      for (Entry e = tab[index]; e != null; e = e.next)
        if (e.hash == hash && e.equals(entry))
          return true;
      return false;
    }

    public boolean remove(Object o) {
      if (!(o instanceof Map.Entry))
        return false;
      Map.Entry entry = (Map.Entry)o;
      synchronized(owner) {
        if(!contains(entry)) return false;
        return owner.remove(entry.getKey()) != null;
      }
    }

    public int size() {
      return owner.count;
    }

    public void clear() {
      owner.clear();
    }
  }

  /** Compares the specified Object with this Map for equality,
    * as per the definition in the Map interface.
    */
  public synchronized boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof Map))
      return false;
    Map t = (Map) o;
    if (t.size() != size())
      return false;

    Iterator i = entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry e = (Map.Entry) i.next();
      Object key = e.getKey();
      Object value = e.getValue();
      if (value == null) {
        if (!(t.get(key)==null && t.containsKey(key)))
          return false;
      } else {
        if (!value.equals(t.get(key)))
          return false;
      }
    }

    return true;
  }

  /** Returns the hash code value for this Map as per the definition in the Map interface.
    */
  public synchronized int hashCode() {
    int h = 0;
    Iterator i = entrySet().iterator();
    while (i.hasNext())
      h += i.next().hashCode();
    return h;
  }

  /** Returns a collection view of the values contained in this map.
    */
  public Collection values() {
    if(values==null) values = Collections.synchronizedCollection(new ValueCollection(this));
    return values;
  }
  protected static class ValueCollection extends AbstractCollection {
    private final SizedTable owner;
    protected ValueCollection(SizedTable table) { 
      owner = table;
    }
    public Iterator iterator() {
      return owner.getIterator(VALUES);
    }
    public int size() {
      return owner.count;
    }
    public boolean contains(Object o) {
      return owner.containsValue(o);
    }
    public void clear() {
      owner.clear();
    }
  }

  /** Table entry, chained in its hash bucket and linked into the LRU list.
    */
  protected static class Entry extends SoftReference implements Map.Entry {
    int hash;
    long weight;
    Object key;
    Object value;
    Entry next;
    Entry before;
    Entry after;
    SizedTable owner;

    protected Entry(int hash, Object key, Object value, Entry next, SizedTable table, long weight) {
      // The soft reference is registered with the table's queue, so that processQueue finds the
      // entry once its value is collected.
      super(value, table.queue);

      this.hash = hash;
      this.key = key;
      this.value = value;
      this.next = next;
      this.weight = weight;
      this.owner = table;

      // If supports touching
      if(table.touchSupported) {
        if(value instanceof Touchable) ((Touchable)value).setEntry(this);
        if(key instanceof Touchable) ((Touchable)key).setEntry(this);
      }
    }

    public Object getKey() {
      return key;
    }

    public Object getValue() {
      return value;
    }

    public Object setValue(Object value) {
      if (value == null)
        throw new NullPointerException();

      // The soft referent cannot change, so the table puts the value in a new entry of the same
      // weight. This entry, dropped by that put, keeps its key and takes the value. A changed value
      // is no structural change, so iterators go on.
      synchronized (owner) {
        Object key = this.key;
        int modCount = owner.modCount;
        Object oldValue = owner.put(key, value, (int) weight);
        owner.modCount = modCount;
        this.key = key;
        this.value = value;
        return oldValue;
      }
    }

    public boolean equals(Object o) {
      if (!(o instanceof Map.Entry))
        return false;
      Map.Entry e = (Map.Entry)o;
      return (key==null ? e.getKey()==null : key.equals(e.getKey())) &&
        (value==null ? e.getValue()==null : value.equals(e.getValue()));
    }

    public int hashCode() {
      // hash is the key's hashCode, so this matches the Map.Entry rule of key hash XOR value hash.
      return hash ^ (value==null ? 0 : value.hashCode());
    }

  };

  /** Fixed value constants
    */
  protected static final int KEYS = 0;
  protected static final int VALUES = 1;
  protected static final int ENTRIES = 2;

  /** Iterator implementation.
    */
  protected class Enumerator implements Enumeration, Iterator {
    Entry table[] = SizedTable.this.table;
    int index = table.length;
    Entry entry = null;
    Object prepared = null;
    Object preparedKey = null;
    Object lastKey = null;
    int type;
    boolean iterator;

    protected int expectedModCount = modCount;

    Enumerator(int type, boolean iterator) {
      this.type = type;
      this.iterator = iterator;
    }

    /**
     * Walks buckets from the highest index down and skips entries whose soft reference is cleared.
     * It returns null at the end, since keys and values are never null.
     */
    private Object prepare() {
      Entry e = entry;
      int i = index;
      Entry[] t = table;
      if (e != null)
        e = e.next;

      while (i >=0) {
        while (e != null) {
          Object val = e.get();
          if(val != null) {
            preparedKey = e.key;
            entry = e;
            index = i;
            return  type == KEYS ? preparedKey : (type == VALUES ? val : e);
          }
          e = e.next;
        }
        if(--i >=0) {
          e = t[i];
        }
      }
      return null;
    }

    public boolean hasMoreElements() {
      if(prepared == null) prepared = prepare();
      return prepared != null;
    }

    public Object nextElement() {
      Object toreturn = null;
      if(modCount != expectedModCount) throw new ConcurrentModificationException();

      if(prepared == null) {
        toreturn = prepare();
      } else {
        toreturn = prepared;
      }
      // The lookahead below moves entry to the next element, so the key just returned is kept for
      // remove().
      lastKey = preparedKey;
      prepared = prepare();

      if(toreturn == null) {
        throw new NoSuchElementException("SizedTable Enumerator");
      }

      return toreturn;
    }

    public boolean hasNext() {
      return hasMoreElements();
    }

    public Object next() {
      if(modCount != expectedModCount) throw new ConcurrentModificationException();
      return nextElement();
    }

    public void remove() {
      if (!iterator)
        throw new UnsupportedOperationException();
      if (lastKey == null)
        throw new IllegalStateException("SizedTable Enumerator");
      if(modCount != expectedModCount)
        throw new ConcurrentModificationException();

      synchronized(SizedTable.this) {
        if(SizedTable.this.remove(lastKey) == null && modCount == expectedModCount) throw new ConcurrentModificationException();
        // SizedTable.remove raised modCount, so the expected count follows it to keep this
        // iterator valid.
        expectedModCount++;
        lastKey = null;
      }
    }

  }
}
