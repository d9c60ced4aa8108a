/*
 * Wraps a ListIterator so that moving and index queries pass through to it, while remove, add and
 * set always throw IllegalStateException and never reach the wrapped iterator or its list.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import java.util.ListIterator;

/**
 * List Iterator extension that cannot be modified.
 */
public class UListIterator implements ListIterator {
    
    protected ListIterator lit;

    UListIterator(final ListIterator lit) {
        this.lit = lit;
    }

    public boolean hasNext() {
        return lit.hasNext();
    }

    public Object next() {
        return lit.next();
    }

    public void remove() {
        exception();
    }

    public void add(final Object o) {
        exception();
    }

    public void set(final Object o) {
        exception();
    }

    public boolean hasPrevious() {
        return lit.hasPrevious();
    }

    public int nextIndex() {
        return lit.nextIndex();
    }

    public Object previous() {
        return lit.previous();
    }

    public int previousIndex() {
        return lit.previousIndex();
    }

    /**
     * Throws on every call; unlike UList, there is no lock flag here.
     */
    protected void exception() {
        throw new IllegalStateException("This iterator cannot be modified.");
    }
}
