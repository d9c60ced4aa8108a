/*
 * Provides a HashSet that accepts changes until lock() is called. After that, add, addAll, clear,
 * remove, removeAll and retainAll throw IllegalStateException before changing anything. Iteration
 * goes through a UIterator wrapper.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Set extension that cannot be modified once locked.
 */
public class USet extends HashSet {
    
    private boolean lockFlag = false;
    
    public USet(final int initSize) {
        super(initSize);
    }

    public boolean add(final Object o) {
        exception();
        return super.add(o);
    }
    
    public boolean addAll(final Collection c) {
        exception();
        return super.addAll(c);
    }
    
    public void clear() {
        exception();
        super.clear();
    }
    
    public Iterator iterator() {
        return new UIterator(super.iterator());
    }
    
    public boolean remove(final Object o) {
        exception();
        return super.remove(o);
    }
    
    public boolean removeAll(final Collection c) {
        exception();
        return super.removeAll(c);
    }
    
    public boolean retainAll(final Collection c) {
        exception();
        return super.retainAll(c);
    }

    /**
     * Does nothing while unlocked, so until then the set behaves like a plain HashSet.
     */
    protected void exception(){
        if (lockFlag) {
            throw new IllegalStateException("This set cannot be modified.");
        }
    }   
    
    /**
     * One-way, since no method clears lockFlag.
     */
    public void lock(){
        lockFlag = true;
    }
}
