package com.zalnoren.mprm.util.lru;

/**
 * An LRU table that holds every value strongly and keeps at most capacity mappings: it is a
 * SoftLRUTable that drops, instead of keeping softly, the entry that a put pushes out of the
 * strong part. Reads promote an entry as in SoftLRUTable, and a new entry in a full table goes to
 * the entry point.
 */
public class LRUTable extends SoftLRUTable {

    /**
     * A table with entry point percent 99.
     */
    public LRUTable(int capacity) {
        super(capacity, false);
    }

    public LRUTable(int capacity, int entryPointPercent) {
        super(capacity, entryPointPercent, false);
    }

    /**
     * In a full table SoftLRUTable releases the strong value of its tail, which then stays just
     * after the new tail; that entry is removed here.
     */
    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        if (tail != null && tail.n != null) {
            remove(tail.n.key);
        }
        return old;
    }
}
