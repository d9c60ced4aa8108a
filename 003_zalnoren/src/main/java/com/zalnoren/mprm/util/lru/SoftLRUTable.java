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

/**
 * Hash table based implementation of Dictionary and Map interfaces.
 * This implementation provides all of the optional map operations and its internal data table contains
 * SoftReferences to the values. This means that over this table are applied rules for Soft References:
 * the garbage collector does not firmly refer to the SoftReferences, but might clear them before the moment of
 * OutOfMemoryError. The ReferenceQueue is used to track the moments when the SoftReferences
 * contained are cleared and to drop the corresponding mappings.
 * In addition, this class implements LRU mechanism to order inner contained elements. Elements are promoted
 * when they are read with get or touched. When the table is full, new elements are inserted at the entry point
 * and the least recently used element keeps only its soft reference.
 * 
 * In addition this implementation provides:
 * 1. LRU fashioned listeners to get the notifications for mappings that are
 *    removed from the cache by garbage collector;
 * 
 * Null keys and null values are not allowed.
 */
public class SoftLRUTable extends Dictionary implements Map {
    /**
     * The hash table buckets.
     */
    protected Entry[] table;

    /**
     * The capacity of the table (Maximum size).
     */
    protected int capacity;

    /**
     * The position in the LRU order computed from the entry point percent of the capacity.
     */
    protected int entryPoint;

    /**
     * The number of elements between the tail and the position where new elements
     * are inserted when the table is full.
     */
    protected int junk;

    /**
     * The percent of the capacity used to compute the entry point.
     */
    protected int entryPointPercent;

    /**
     * The total number of the elements in the table.
     */
    protected int count = 0;

    /**
     * Incremented if the values of the table were changed.
     */
    protected int modCount;

    /**
     * The end of the LRU list; the element that loses its strong reference first when the table is full.
     */
    protected Entry tail;

    /**
     * The listeners for notifications about removed values from the inner table.
     */
    protected Vector listeners;

    /**
     * The Queue that tracks the Soft References that was destroyed by the gc.
     */
    protected ReferenceQueue queue;

    /**
     * Indicates if touching is supported.
     */
    protected boolean touchSupported;

    /**
     * Construct a table with specified capacity of the inner table and entryPoint in the table taken
     * from the percent of the table.
     * @see #SoftLRUTable(int,boolean) 
     */
    public SoftLRUTable(int capacity, int entryPointPercent, boolean touchSupported) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " +capacity +" . Cannot be less than 0."); //i18n
        }
        if (entryPointPercent < 0 || entryPointPercent>100) {
            throw new IllegalArgumentException("Illegal Entry Point Percent: " +entryPointPercent);         //i18n
        }        
        this.capacity = capacity;
        this.entryPointPercent = entryPointPercent;
        table = new Entry[capacity];

        // Example: capacity 100 at the default 99 percent gives entryPoint 99 and junk 1, then
        // junk 0, so a new entry in a full table becomes the tail. At 100 percent junk is already
        // 0 and entryPoint drops to 99 instead. For capacity >= 1 this keeps junk within [0,
        // capacity-1] for insert's walk from the tail.
        entryPoint = (capacity * entryPointPercent) / 100;
        junk = capacity - entryPoint;
        
        if (junk == 0) {
            entryPoint--;
        } else {
            junk--;
        }
        queue = new ReferenceQueue();
        this.touchSupported = touchSupported;
    }

    /**
     * Allocates a new table with specified capacity and entry point percent 99.
     */
    public SoftLRUTable(int capacity, boolean touchSupported) {
        this(capacity, 99, touchSupported);
    }
    
    /**
     * Cleans the queue to the references freed by the garbage collector.
     */
    protected void processQueue() {
        // Only put, remove, putAll and setCapacity poll the queue. get, containsKey and the
        // iterators still see cleared entries in place and treat them as absent.
        Entry e;
        // Every polled reference is an Entry, because each Entry registers itself with this queue
        // for its value.
        while ((e = (Entry) queue.poll()) != null) {
            // Entries no longer in the table, such as those removed by put or remove, are skipped.
            if ((e.key == null) || (getEntry(e.key, false) != e)) {
                continue;
            }
            // The event holds the entry itself, so listeners run before dropEntry nulls its key.
            if (listeners != null) {
                LRUEvent le = new LRUEvent(e, this);
                for (int i = 0; i < listeners.size(); i++) {
                    // A listener's exception is logged so that the remaining listeners still run
                    // and the calling operation continues.
                    try {
                        ((LRUEventListener) listeners.elementAt(i)).mappingDropped(le);
                    } catch (Throwable trowable) {
                        Log.error("SYSTEM.UTIL.LRU", trowable);   //i18n  
                    }
                }
            }
            dropEntry(e); //Removes the entry from the indexing structure
        }
    }

    /**
     * Adds listener to the inner set of listeners.
     * A listener is notified every time a mapping is dropped from the cache
     * after its value was cleared by the garbage collector.
     * @param ll The listener to be added.
     * @see com.zalnoren.mprm.util.lru.LRUEventListener LRUEventListener
     * @see #removeLRUEventListener(LRUEventListener) removeLRUEventListener
     */
    public synchronized void addLRUEventListener(LRUEventListener ll) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.add(ll);
    }

    /**
     * Removes listener from the inner list of listeners.
     * @param ll The listener to be removed.
     * @see com.zalnoren.mprm.util.lru.LRUEventListener LRUEventListener
     * @see #addLRUEventListener(LRUEventListener) addLRUEventListener
     */
    public synchronized void removeLRUEventListener(LRUEventListener ll) {
        if (listeners != null) {
            listeners.remove(ll);
            if (listeners.size() == 0) {
                // Dropping the Vector when it is empty lets processQueue skip building events.
                listeners = null;
            }
        }
    }

    /**
     * This method will not warrant that all the elements, present into the table,
     * will be returned because some of them may be deleted by the gc and to be dropped.
     *
     * @return an enumeration of the keys in this table.
     * @see #elements() elements
     */
    public synchronized Enumeration keys() {
        return getEnumeration(KEYS);      
    }

    /**
     * This method will not warrant that all the elements, present into the table,
     * will be returned because some of them may be deleted by the gc and to be dropped.
     *
     * @return an enumeration of the elements in this table.
     * @see #keys() keys
     */
    public synchronized Enumeration elements() 
    {
        return getEnumeration(VALUES);
    }
    
    /**
     * Returns the state of the value in the table:
     *   0 - value is not present in the table
     *   1 - value is present in the table and Reference to it is strong
     *  -1 - value is present into the table and Reference to it is only soft
     * @param value the value to be searched.
     * @return state.
     * @throws NullPointerException if the value is null.
     */
    public synchronized byte state(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        Entry[] tab = table;
        byte toreturn = 0;
        // A strong match returns at once. A soft-only match is remembered while the scan goes on,
        // in case another entry holds the value strongly. The search is linear over all buckets.
        for (int i = tab.length; i-- > 0;) {
            for (Entry e = tab[i]; e != null; e = e.next) {
                if (value.equals(e.value)) {
                    return 1;
                }
                if (value.equals(e.get())) {
                    toreturn = -1;
                }
            }
        }
        return toreturn;        
    }
    
    /**
     * Tests if some key maps into the specified value in this table.
     *
     * @return <code>true</code> if and only if some key maps to the <code>value</code>
     *         argument in this table as determined by the equals() method; <code>false</code>
     *         otherwise.
     * @throws NullPointerException if the value is null.
     * @see #containsKey(Object) containsKey
     */
    public synchronized boolean contains(Object value) {
        return state(value) != 0;
    }

    /**
     * Returns true if this Map maps one or more keys to the specified value.
     * This operation requires time linear in the Map size.
     *
     * @param value value whose presence in this Map is to be tested.
     * @return true if this Map maps one or more keys to the specified value.
     * @throws NullPointerException if the value is null.
     */
    public synchronized boolean containsValue(Object value) {
        return contains(value);
    }
     
    /**
     * Tests if the specified object is a key in this Map.
     * @param key possible key.
     * @return true if and only if the specified object is a key in this Map, as determined
     * by the equals method; false otherwise.
     * @throws NullPointerException if the key is null.
     * @see #contains(Object)
     */  
    public synchronized boolean containsKey(Object key) {
        return stateKey(key)!=0;
    }
    
    /**
     * Returns the state of the entry key:
     *   0 - key is not present in the table
     *   1 - key is present in the table and Reference to it refer to value
     *  -1 - key is present into the table and Reference to it does not refer value
     * @param key the key to be searched.
     * @return state.
     * @throws NullPointerException if the key is null.
     */
    public synchronized byte stateKey(Object key) {
        // A capacity of 0 leaves a zero-length table, where the modulo below would throw
        // ArithmeticException; such a table stores nothing.
        if (capacity == 0) {
            return 0;
        }
        Entry[] tab = table;
        int hash = key.hashCode();
        // Clearing the sign bit keeps the index non-negative. Example: a hash of -1 becomes
        // 2147483647, which maps to bucket 7 in a table of 10.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            if ( (e.hash == hash) && e.key.equals(key)) {
                // An entry whose soft referent is cleared but not yet polled from the queue
                // reports 0, like an absent key.
                if (e.value != null) {
                    return 1;
                }
                if (e.get() != null) {
                    return -1;
                }
                return 0;
            }
        }
        return 0;
    }
    
    /**
     * This is the operation for promoting the entry in the table. It is needed
     * the parameter to be created using the touchable mechanism or the promotion
     * will not be performed.
     * @param o the link to the entry to be promoted the LRU order (Touched).
     * @return true if the touched element is valid, false
     * otherwise.
     * @see #get(Object)
     */
    public synchronized boolean touch(Object o) {
        // Only Touchable objects bound to an entry by the Entry constructor with touchSupported,
        // and not yet released by dropEntry, can be promoted. A cleared referent gives false.
        if ((o != null) && (o instanceof Touchable)) {
            Entry e = (Entry) ((Touchable) o).getEntry();
            if (e != null) {
                Object reference = e.get();
                if (reference != null) {
                   moveup(e);
                   return true;
                }                
            }
        }       
        return false;
    }
    
    /**
     * Returns the value to which the specified key is mapped in this Map or null if the Map contains no
     * mapping for this key. If this operation succeeds the corresponding entry will be touched and promoted
     * in the LRU order (i.e. it may stay longer in the table).
     * @param key key whose associated value is to be returned.
     * @return element associated with this key or null if
     *         this element is not in the table or it is deleted
     *         or it was deleted by the gc.
     * @throws NullPointerException if the key is null.
     * @see #put(Object, Object) put
     * @see #setCapacity(int) setCapacity
     */
    public synchronized Object get(Object key) {
        if (capacity == 0) {
            return null;
        }
        Entry[] tab = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            if ( (e.hash == hash) && e.key.equals(key)) {   
                // Reads the soft referent rather than the strong field, so a softly held value is
                // still returned and is promoted back into the strong part.
                Object toReturn = e.get();
                if (toReturn != null) {
                   moveup(e);
                } 
                return toReturn;
            }
        }
        return null;
    }

    /** 
     * Returns the key stored in the container that equals the specified key
     * @param key - the object key used in search for equivalent key in container
     * @param touch - whether the entry with equivalent key should be touched
     * @return The key found in container that equals the key specified,
     * null if no equivalent key found                             
     */
    public synchronized Object getKey(Object key, boolean touch) {
        if (capacity == 0) return null;
        Entry[] tab = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            if ( (e.hash == hash) && e.key.equals(key)) {
                // The stored key is returned even when the value was cleared, as long as the entry
                // has not been polled from the queue.
                if (touch) {
                    Object ref = e.get();
                    if (ref != null)
                       moveup(e); //touches the element                                        
                }
                return e.key;
            }
        }
        return null;               
    }
    
    /**
     * Returns the entry whose key equals the specified key
     * @param key - the object key used in search for equivalent entry in container
     * @param touch - whether the entry with equivalent key should be touched
     * @return The entry found in container whose key equals the key specified,
     * null if no equivalent key found                               
     */
    public synchronized Object getEntry(Object key, boolean touch) {
        if (capacity == 0) return null;
        Entry[] tab = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            if ( (e.hash == hash) && e.key.equals(key)) {
                if (touch) {
                    Object ref = e.get();
                    if (ref != null)
                       moveup(e); //touches the element                                        
                }
                return e;
            }
        }
        return null;               
    }

    /**
     * This method will touch the element added.
     */
    public synchronized Object put(Object key, Object value) {
        // Null values are rejected here; a null key fails on hashCode below. With capacity 0
        // nothing is stored and null is returned.
        if (value == null) {
            throw new NullPointerException();
        }
        if (capacity == 0) {
            return null;
        }

        Object old = null;
        // Mappings whose values the gc cleared are dropped before the lookup, so they neither
        // match nor take a place in the list.
        processQueue();//Checks the referenced objects and removes them.

        Entry[] tab = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;

        Entry e,prev;
        e = tab[index];
        prev = null;
        // Only the first matching entry is dropped: dropEntry nulls e.next, so the loop ends right
        // after it. The old value returned is the strong one, so it is null when the previous
        // entry was held only softly.
        while (e != null) {
            if ( (e.hash == hash) && e.key.equals(key)) {
                // count tracks strongly held entries only, so a softly held entry is removed
                // without changing it.
                if (e.value != null) {
                    count--;
                }    
                old = dropEntry(e, prev, tab, index);
            }
            prev = e;
            e = e.next;
        }
        e = new Entry(hash, key, value, tab[index], this);
        tab[index] = e;
        insert(e);
        modCount++;
        return old;
    }
    
    /**
     * Links e into the LRU list, whose head has p == null. Entries from the head to tail hold
     * their value strongly, and entries after tail (reached through n) are held only softly. count
     * is the number of strongly held entries. When count reaches capacity, e is placed junk+1
     * steps before the tail and the tail gives up its strong value, so count stays at capacity.
     * Example: capacity 10 at 50 percent gives entryPoint 5 and junk 4, and a new entry ends up
     * 6th from the head, with entryPoint entries ahead of it.
     */
    private void insert(Entry e) {
        if (count == capacity) {
            // Insert before the entry that is junk steps away from the tail and
            // drop the strong reference of the tail.
            Entry epn = tail;
            int i = 0;
            // The walk cannot pass the head: count == capacity and junk is at most capacity - 1,
            // so the list holds at least junk+1 entries from the tail back.
            while (i++ < junk) {
                epn = epn.p;
            }
            e.p = epn.p;
            e.n = epn;
            if (epn.p != null) {
                epn.p.n = e;
            }
            epn.p = e;

            // The old tail stays in its bucket and right after the new tail. It is reachable only
            // through its SoftReference until the gc clears it or a promotion restores it.
            tail.value = null;             
            tail = tail.p;
        } else {
            // Not full: e is appended after the current tail and ahead of any softly held entries
            // that follow it (tail.n), and becomes the tail.
            e.p = tail;
            if (tail != null) {
                Entry tn = tail.n;
                if (tn != null) {
                    tn.p = e;
                }
                tail.n = e;
                e.n = tn;
            }
            else
                e.n = null;
            tail = e;
            count++;
        }                
    }
    

    /**
     * Removes the key (and its corresponding value) from this table. This method does nothing if the
     * key is not in the table.
     *
     * @param key the key that needs to be removed.
     * @return the value or null.
     */
    public synchronized Object remove(Object key) {
        if (capacity == 0) {
            return null;
        }
        processQueue(); //Cleans the deleted References.

        Entry[] tab = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;

        Entry e, prev;
        e = tab[index];
        prev = null;
        while (e != null) {
            // The return value is the strong value. It is therefore null both when the key is
            // absent and when its entry was held only softly, though in the latter case the entry
            // is still dropped.
            if ( (e.hash == hash) && e.key.equals(key)) {
                if (e.value != null) {
                    count--;
                }
                modCount++;
                return dropEntry(e, prev, tab, index);
            }
            prev = e;
            e = e.next;
        }
        return null;
    }

    /**
     * Handles entries polled from the reference queue. An entry already removed by put or remove
     * has its key nulled and may still be enqueued later, so it is skipped. Matching by identity
     * rather than by key leaves the table unchanged for an entry found in no bucket, such as one
     * dropped by clear or left out by setCapacity.
     */
    protected void dropEntry(Entry toDrop) {
        if (capacity == 0) {
            return;
        }
        Entry[] tab = table;
        if (toDrop.key == null) {
            return;
        }
        int hash = toDrop.key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;

        Entry e, prev;
        e = tab[index];
        prev = null;
        while (e != null) {
            if (e==toDrop) {
                dropEntry(e, prev, tab, index);
                return;
            }
            prev = e;
            e = e.next;
        }
    }

    /**
     * Unlinks e from its bucket chain and from the LRU list, and unbinds a Touchable key and
     * value. prev is e's predecessor in the chain, or null when e heads tab[index]. Returns the
     * strong value, which is null for a softly held entry; callers adjust count themselves. The
     * nulled key marks the entry as dropped for a later pass through processQueue.
     */
    protected Object dropEntry(Entry e, Entry prev, Entry[] tab, int index) {
        if (prev != null) {
            prev.next = e.next;
        } else {
            tab[index] = e.next;
        }

        Object oldValue = e.value;

        if (e.p != null) {
            e.p.n = e.n;
        }
        if (e.n != null) {
            e.n.p = e.p;
        }
        if (tail == e) {
            tail = e.p;
        }
        if (touchSupported) {
            Object o = e.key;
            release(o);
            o = e.value;
            release(o);
        }
        e.key = null;
        e.value = null;
        e.next = null;
        e.n = null;
        e.p = null;       
        return oldValue;
    }
    
    private void release(Object o) {
        if ((o != null) && (o instanceof Touchable)) {
            ((Touchable) o).setEntry(null);
        }        
    }

    /**
     * Resets the table, that is this Map contains no mapping from keys to values.
     */
    public synchronized void clear() {
        // Entries removed here stay registered with the queue. If one is enqueued later, dropEntry
        // finds it in no bucket and does nothing.
        Entry tab[] = table;
        for (int index = tab.length; --index >= 0; ) {
            tab[index] = null;
        }
        tail = null;
        count = 0;        
    }

    /**
     * @return the number of elements in this table.
     */
    public synchronized int size() {
        // Counts strongly held entries only. isEmpty looks at the buckets instead, so it can
        // return false while size() is 0.
        return count;
    }

    /**
     * Tests if this table maps no keys to values.
     *
     * @return <code>true</code> if this table maps no keys to values;
     *         <code>false</code> otherwise.
     */
    public synchronized boolean isEmpty() {
        Entry[] tab = table;
        for (int i = 0; i < tab.length; i++) {
            if (tab[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets new capacity to this cache. If the size of cache is less than current, the elements
     * within the range [capacity-1;newCapacity] are removed.
     * @param capacity the new cache size in number of elements
     * @throws IllegalArgumentException if the capacity is less than 0
     */
    public synchronized void setCapacity(int capacity) {
      processQueue();   
      
      if (capacity < 0) {
          throw new IllegalArgumentException("Illegal Capacity: " +capacity +" . Cannot be less than 0."); //i18n
      }
      this.capacity = capacity;
      // Same entryPoint and junk rule as in the constructor.
      entryPoint = (capacity * entryPointPercent) / 100;
      junk = capacity - entryPoint;
      if (junk == 0) {
        entryPoint--;
      } else {
        junk--;
      }      
      
      int oldCapacity = table.length;
      Entry oldMap[] = table;

      Entry newMap[] = new Entry[capacity];

      modCount++;
      table = newMap;

      // Example: shrinking a table of 10 to 6 strips the strong value from entries at the tail
      // end until at most 6 remain strong, and moves the tail past them.
      Entry e = tail;
      while ( (count > capacity) && (e != null)) {
        e.value = null;
        e = e.p;
        oldCapacity--;
        count--;
      }

      tail = e;

      // With capacity 0 the new table has no buckets, so rehashing would divide by zero and every
      // entry is left out.
      if (capacity == 0) {
          return;
      }

      // Only entries from the new tail back to the head are rehashed into the new table; softly
      // held entries after the tail are left out of it.
      while (e!= null) {
        int index = (e.hash & 0x7FFFFFFF) % capacity;
        e.next = newMap[index];
        newMap[index] = e;
        e = e.p;
      }
    }

    /**
     * Sets the entryPointPercent of the inner table.
     * This affect the order that priority of the opration if removal to be 
     * done. This means that the elements within the range [entryPoint,capacity]
     * are candidates for removal when new elements are added into the table or 
     * removals of the existing elements occurs.
     * @throws IllegalArgumentException if the newEntryPointPercent is less 0 or greater than 100
     */
    public synchronized void setEntryPointPercent(int entryPointPercent) {
      if (entryPointPercent < 0 || entryPointPercent>100) {
            throw new IllegalArgumentException("Illegal Entry Point Percent: " +entryPointPercent);     //i18n
        }             
      this.entryPointPercent = entryPointPercent;
      entryPoint = (capacity * entryPointPercent) / 100;
      junk = capacity - entryPoint;
      if (junk == 0) {
        entryPoint--;
      } else {
        junk--;
      }
    }
    
    /**
     * Copies all the mappings form the Map t to this Map
     * @param t Map to be copied
     * @throws NullPointerException if the key or the value is null
     *
     */ 
    public synchronized void putAll(Map t) {
        processQueue();
        for (Iterator i = t.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            put(e.getKey(), e.getValue());
        }
    }

    /**
     * Promotes e one place toward the head by swapping it with its predecessor, so climbing
     * further takes repeated touches. The head (p == null) stays where it is. Callers only call
     * this after e.get() returned non-null.
     */
    protected void moveup(Entry e) {
        Entry ep = e.p;
        if (ep == null) {
            return; //The entry is the head.
        }

        Entry en = e.n;

        if (en != null) {
            en.p = ep;
        }
        ep.n = en;

        //The element is dead
        if (e.value == null) {
            e.value = e.get();
            insert(e); //e wasn't in the queue so it will be inserted as new.
            return;
        }

        // If e was the tail, its predecessor becomes the tail once the two are swapped.
        if (tail == e) {
            tail = ep;
        }
        e.p = ep.p;
        Entry t2 = e.p;
        if (t2 != null) {
            t2.n = e;
        }
        ep.p = e;
        e.n = ep;
   }
      
    protected Enumeration getEnumeration(int type) {
        return new Enumerator(type, false);
    }

    protected Iterator getIterator(int type) {
        return new Enumerator(type, true);
    }

    protected Set keySet = null;
    protected Set entrySet = null;
    protected Collection values = null;    
    
    protected static final int KEYS = 0;
    protected static final int VALUES = 1;
    protected static final int ENTRIES = 2;

    /**
     * Returns a set view of the keys contained in this map. The set is <font color="red">Backed by the Map</font>, so changes
     * to the map are reflected in the set, and vice-versa. If the map is modified 
     * while an iteration over the set is in progress  the results of the 
     * iteration are undefined. The set supports element removal, which removes 
     * the corresponding mapping from the map, via the <code>Iterator.remove</code>, 
     * <code>Set.remove</code>, <code>removeAll</code>, <code>retainAll</code>, and 
     * <code>clear</code> operations.  It does not support the <code>add</code> or 
     * <code>addAll</code> operations.
     *
     * @return a set view of the keys contained in this map.
     */
    public Set keySet() {
        if (keySet == null) {
            // The synchronized wrapper locks on itself, while the table's own methods lock the
            // table.
            keySet = Collections.synchronizedSet(new KeySet(this));
        }
        return keySet;
    }
    
    protected  static class KeySet extends AbstractSet {
        private final SoftLRUTable owner;
        
        protected KeySet(SoftLRUTable table) {
            owner = table;
        }

        public Iterator iterator() {
            return owner.getIterator(KEYS);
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

    /**
     * Returns a collection view of the values contained in this map.
     * The collection is backed by the map, so changes to the map are
     * reflected in the collection, and vice-versa.  If the map is
     * modified while an iteration over the collection is in progress
     * (except through the iterator's own <tt>remove</tt> operation)
     * the results of the iteration are undefined.  The collection
     * supports element removal, which removes the corresponding
     * mapping from the map, via the <tt>Iterator.remove</tt>,
     * <tt>Collection.remove</tt>, <tt>removeAll</tt>,
     * <tt>retainAll</tt> and <tt>clear</tt> operations.  It does not
     * support the <tt>add</tt> or <tt>addAll</tt> operations.
     *
     * @return a collection view of the values contained in this map.
     */
    public Collection values() {
        if (values==null)
            values = Collections.synchronizedCollection(new ValueCollection(this));
        return values;
    }

    protected  static class ValueCollection extends AbstractCollection {
        private final SoftLRUTable owner;
                       
        protected ValueCollection(SoftLRUTable table) {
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
    
    /**
     * Returns a set view of the mappings contained in this map.   The set is
     * backed by the map, so changes to the map are reflected in the set, and
     * vice-versa.  If the map is modified while an iteration over the set is
     * in progress (except through the iterator's own <tt>remove</tt>
     * operation, or through the <tt>setValue</tt> operation on a map entry
     * returned by the iterator)  the results of the iteration are undefined.
     * The set supports element removal, which removes the corresponding
     * mapping from the map, via the <tt>Iterator.remove</tt>, <tt>Set.remove</tt>,
     * <tt>removeAll</tt>, <tt>retainAll</tt> and <tt>clear</tt> operations.
     * It does not support the <tt>add</tt> or <tt>addAll</tt> operations.
     *
     * @return a set view of the mappings contained in this map.
     */
    public Set entrySet() {
        if (entrySet==null)
              entrySet = Collections.synchronizedSet(new EntrySet(this));
        return entrySet;
    }

    protected static class EntrySet extends AbstractSet {         
       private final SoftLRUTable owner;
       
       protected EntrySet(SoftLRUTable table) {
           owner = table;
        }
                
        public Iterator iterator() {
            return owner.getIterator(ENTRIES);
        }

        public boolean contains(Object o) {
            if (owner.capacity == 0) {
                return false;
            }
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) o;
            Object key = entry.getKey();
            Entry[] tab = owner.table;
            int hash = key.hashCode();
            int index = (hash & 0x7FFFFFFF) % tab.length;
            for (Entry e = tab[index]; e != null; e = e.next) {
                // Entry.equals compares the strong value, so a softly held mapping matches only an
                // entry with a null value.
                if ( (e.hash == hash) && e.equals(entry)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes the mapping only when an equal entry is contained in this set.
         */
        public boolean remove(Object o) {
            if (! (o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) o;
            synchronized (owner) {
                if (!contains(entry)) {
                    return false;
                }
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
    
    /**
     * Compares the specified Object with this Map for equality. Returns true if the given Object is also a
     * Map and the two Maps represent the same mappings. More formally, two Maps t1 and
     * t2 represent the same mappings if
     * t1.entrySet().equals(t2.entrySet())). This ensures that the equals
     * method works properly across different implementations of the Map interface.
     *
     * @param o Object to be compared for equality with this
     * @return true if the specified Object is equal to this
     */   
    public synchronized boolean equals(Object o) {
       if (o == this) {
           return true;
       } else if (!(o instanceof Map)) {
           return false;
       }
       
       Map t = (Map) o;
       if (t.size() != size()) {
           return false;
       }
      
       // Iterating entrySet yields strong values, so a softly held entry compares with a null
       // value and matches only a key that the other map maps to null. size() likewise counts
       // strong entries only.
       for (Iterator i = entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            Object key = e.getKey();
            Object value = e.getValue();
            if (value == null) {
                if (!((t.get(key) == null) && t.containsKey(key))) {
                    return false;
                }
            } else {
                if (!value.equals(t.get(key))) {
                    return false;
                }
            }
       }
       return true;       
    }
   
   /**
    * Returns the hash code of this Map as defined in the Map interface.
    * @return hash code.
    */
   public synchronized int hashCode() {
       int h = 0;
       for (Iterator i = entrySet().iterator(); i.hasNext(); ) {
            h += i.next().hashCode();
        }
        return h;
   }
    
    /**
     * Hash Table entry definition.
     */
    protected static class Entry extends SoftReference implements Map.Entry {
        int hash;
        Object key;
        Object value;        
        Entry next;
        SoftLRUTable owner;

        //The references to the previous and the following element in the LRU list.
        Entry p;
        Entry n;
          
        protected Entry(int hash, Object key, Object value, Entry next, SoftLRUTable table) {
            super(value, table.queue);
            this.hash = hash;
            this.key = key;
            this.value = value;
            this.next = next;
            this.owner = table;
            // With touchSupported, a Touchable key or value is bound to this entry so that touch()
            // can find it; dropEntry unbinds them.
            if (table.touchSupported) {
               //if a value is instance of Touchable then bound entry to it
               if ((value instanceof Touchable)) {
                  ((Touchable)value).setEntry(this);
               }
                //if a key is instance of Touchable then bound entry to it
               if ((key instanceof Touchable)) {
                  ((Touchable)key).setEntry(this);
               }
            }
        }       
        /**
         * Returns the key corresponding to this entry.
         *
         * @return the key corresponding to this entry.
         */
        public Object getKey() {
            return key;
        }

      /**
       * Returns the strongly held value corresponding to this entry, or null
       * if the entry holds the value only softly or was removed.
       *
       * @return the value corresponding to this entry.
       */
        public Object getValue() {
            return value;
        }

        /**
         * Replaces the value corresponding to this entry with the specified
         * value.
         * @param value new value to be stored in this entry.
         *
         * @return old value corresponding to the entry.
         * @throws NullPointerException if the value is null
         */
        public Object setValue(Object value) {
           if (value == null) {
            throw new NullPointerException();
           }
            
           // The soft referent cannot change, so the table puts the value in a new entry, counted
           // and placed like any put. This entry, dropped by that put, keeps its key and takes the
           // value. A changed value is no structural change, so iterators go on.
           synchronized (owner) {
               Object key = this.key;
               int modCount = owner.modCount;
               Object oldValue = owner.put(key, value);
               owner.modCount = modCount;
               this.key = key;
               this.value = value;
               return oldValue;
           }
        }
   
	/**
         * Compares the specified object with this entry for equality.  Returns
         * <tt>true</tt> if the given object is also a map entry and the two
         * entries represent the same mapping.  More formally, two entries
         * <tt>e1</tt> and <tt>e2</tt> represent the same mapping
         * if<pre>
	 *     (e1.getKey()==null ?
	 *      e2.getKey()==null : e1.getKey().equals(e2.getKey()))  &amp;&amp;
	 *     (e1.getValue()==null ?
	 *      e2.getValue()==null : e1.getValue().equals(e2.getValue()))
	 * </pre>
	 * This ensures that the <tt>equals</tt> method works properly across
         * different implementations of the <tt>Map.Entry</tt> interface.
         *
         * @param o object to be compared for equality with this map entry.
         * @return <code>true</code> if the specified object is equal to this
	 *         map entry.
         * @see    #hashCode
         */
        public  boolean equals(Object o) {
	        if (!(o instanceof Map.Entry)) {
			return false;
		}
                Map.Entry e = (Map.Entry) o;
	        return (key==null ?
		        e.getKey()==null : key.equals(e.getKey()))  &&
	        	(value==null ?
		        e.getValue()==null : value.equals(e.getValue()));                        		
	}

	/**
	 * Returns the hash code value for this map entry: the hash code of
	 * the key XOR the hash code of the value (0 for a null value).
	 *
	 * @return the hash code value for this map entry.
	 * @see    #equals
	 */
	public int hashCode() {
	        // Uses the cached key hash. A softly held entry has a null value here and hashes as
	        // its key alone.
	        return hash ^ (value==null ? 0 : value.hashCode() );
        }               
    }

   /**
    * Walks the buckets from last to first over the table array captured at creation, so a later
    * setCapacity does not change what it walks. Entries whose soft referent is cleared are
    * skipped. VALUES yields the soft referent, and ENTRIES yields the Entry itself, whose getValue
    * is the strong field and may be null.
    */
   protected class  Enumerator implements Enumeration, Iterator {
        Entry table[] = SoftLRUTable.this.table;       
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

        private Object prepare() {
            Entry e = entry;
            int i = index;
            Entry[] t = table;
            if (e != null) {
                e = e.next;
            }
             
            while (i >= 0) {
                while (e != null) {
                    Object val = e.get();
                    if (val != null) {
                        preparedKey = e.key;
                        entry = e;
                        index = i;
                        return (type == KEYS) ? preparedKey : (type == VALUES) ? val : e;
                    }
                    e = e.next;
                }

                if (--i >= 0) {
                    e = t[i];
                }
            }
            return null;
        }

        public boolean hasMoreElements() {
            if (prepared == null) {
                prepared = prepare();
            }
            return (prepared != null);
        }

        public Object nextElement() {
            // modCount changes only on put, remove and setCapacity. Promotions and drops made
            // through the queue do not cause ConcurrentModificationException.
            if (modCount!= expectedModCount) throw new ConcurrentModificationException();
            Object toreturn = null;
            if (prepared == null) {
                toreturn = prepare();
            } else {
                toreturn = prepared;
            }
            // lastKey must be taken before the look-ahead prepare below overwrites preparedKey
            // with the next entry's key.
            lastKey = preparedKey;
            prepared = prepare();
            if (toreturn != null) {
                return toreturn;
            }
            throw new NoSuchElementException("SoftLRUTable Enumerator");
        }

        public boolean hasNext() {
            return hasMoreElements();
        }

        public Object next() {
            if (modCount!= expectedModCount) throw new ConcurrentModificationException();
            return nextElement();
        }

        public void remove() {
            if (!iterator) {
               throw new UnsupportedOperationException();
            }
            // lastKey is null before the first next and right after a remove, so a second remove
            // in a row is rejected.
            if (lastKey == null) {
                throw new IllegalStateException("SoftLRUTable Enumerator");                
             }
            if (modCount!= expectedModCount) throw new ConcurrentModificationException();
            synchronized (SoftLRUTable.this) {
                SoftLRUTable.this.remove(lastKey);
                // Taking the table's modCount after its remove keeps this iterator usable.
                expectedModCount = modCount;
                lastKey = null;
            }            
        }
    }
}
