/*
 * Merges several source enumerators into one stream. Each source has a one-element lookahead slot
 * in elements, a subclass's getNext stores the chosen result in cachedElement, and nextElement
 * hands it out once and then clears it.
 */
package com.zalnoren.mprm.util.softrepository;

import com.zalnoren.mprm.data.Enumerator;

/*
 abstract class which provides navigation through a set of merged enumerators; subclasses decide which elements are taken.
 enumerators should enumerate Comparable objects.
 */

abstract class MergedEnumerator implements Enumerator {

  Enumerator[] enumerators;
  Comparable[] elements;
  Object cachedElement;
  boolean isClosed;

  MergedEnumerator(Enumerator[] sources) {
    enumerators = sources;
    elements = new Comparable[sources.length];
    isClosed = false;
  }

  protected abstract boolean getNext() throws Exception;

  public void close() {
    if (!isClosed) {
      for (int i = 0; i < enumerators.length; i++) {
        enumerators[i].close();
      }
      enumerators = null;
      elements = null;
      isClosed = true;
    }
  }

  public void finalize() {
    close();
  }

  public synchronized boolean hasMoreElements() throws Exception {
    if (isClosed) {
      return false;
    }
    if (cachedElement != null) {
      return true;
    }
    // This runs only when nothing is cached. A false result closes every source, so later calls
    // return false at once.
    boolean result = getNext();
    if (!result) {
      close();
    }
    return result;
  }

  public synchronized Object nextElement() throws Exception {
    if (hasMoreElements()) {
      Object element = cachedElement;
      cachedElement = null;
      return element;
    }
    return null;
  }

  /**
   * Pulls from a source only when its slot is empty, so a held element is never skipped. A slot
   * stays null once its source runs out.
   */
  void retrieve(int index) throws Exception {
    if (elements[index] == null && enumerators[index].hasMoreElements()) {
      elements[index] = (Comparable) enumerators[index].nextElement();
    }
  }
}
