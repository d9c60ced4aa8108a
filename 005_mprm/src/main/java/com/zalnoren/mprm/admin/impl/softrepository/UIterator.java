package com.zalnoren.mprm.admin.impl.softrepository;

import java.util.Iterator;

/**
 * Iterator extension that cannot be modified.
 */
public class UIterator implements Iterator {
    
    /**
     * Navigation is delegated to it. remove always throws and never reaches it.
     */
    protected Iterator it;

    UIterator(final Iterator it) {
        this.it = it;
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public Object next() {
        return it.next();
    }

    public void remove() {
        exception();
    }

    /**
     * Unconditional, unlike the lock check in UList and USet.
     */
    protected void exception() {
        throw new IllegalStateException("This iterator cannot be modified.");
    }
}
