/*
 * Provides a Vector that can be filled normally and then frozen. Each overridden mutator first
 * calls exception(), which throws IllegalStateException once lock() has set lockFlag, and
 * otherwise passes the call on to Vector. Locking is one-way, since no method clears the flag.
 * Plain iterators are wrapped in UIterator, and list iterators in UListIterator.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * List extension that cannot be modified once locked.
 */
public class UList extends Vector {
    
    /**
     * Set by lock() and never reset.
     */
    private boolean lockFlag = false;
    
    public UList(final int initSize) {
        super(initSize);
    }
    
    public void add(final int index, final Object element) {
        exception();
        super.add(index, element);
    }
    
    public boolean add(final Object o) {
        exception();
        return super.add(o);
    }
    
    public boolean addAll(final Collection c) {
        exception();
        return super.addAll(c);
    }
    
    public boolean addAll(final int index, final Collection c) {
        exception();
        return super.addAll(index, c);
    }
    
    public void clear() {
        exception();
        super.clear();
    }
    
    public Iterator iterator() {
        return new UIterator(super.iterator());
    }
    
    /**
     * UListIterator rejects remove, add and set outright, so changes made through a list iterator
     * fail whether or not the list is locked.
     */
    public ListIterator listIterator(int index) {
        return new UListIterator(super.listIterator(index));
    }

    public ListIterator listIterator() {
        return new UListIterator(super.listIterator());
    }

    public Object remove(final int index) {
        exception();
        return super.remove(index);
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
    
    public Object set(final int index, final Object element) {
        exception();
        return super.set(index, element);
    }
    
    public void addElement(final Object obj) {
        exception();
        super.addElement(obj);
    }
    
    public void insertElementAt(final Object obj, final int index) {
        exception();
        super.insertElementAt(obj, index);
    }
    
    public boolean removeElement(final Object obj) {
        exception();
        return super.removeElement(obj);
    }
    
    public void removeElementAt(final int index) {
        exception();
        super.removeElementAt(index);
    }
    
    public void removeAllElements() {
        exception();
        super.removeAllElements();
    }
    
    public void setElementAt(final Object obj, final int index) {
        exception();
        super.setElementAt(obj, index);
    }
    
    /**
     * Guarded too, since growing the size adds null elements and shrinking it drops elements.
     */
    public void setSize(final int newSize) {
        exception();
        super.setSize(newSize);
    }
    
    /**
     * Runs before the change in every overridden mutator, so a locked list throws with its
     * elements untouched; while unlocked it does nothing.
     */
    protected void exception(){
        if (lockFlag) {
            throw new IllegalStateException("This list cannot be modified.");
        }
    }
    
    /**
     * Lock of the list modification methods.
     */
    public void lock(){
        lockFlag = true;
    }
}
