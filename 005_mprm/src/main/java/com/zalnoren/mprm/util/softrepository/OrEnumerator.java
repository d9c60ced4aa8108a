/*
 * Yields the union of the sources by handing out the smallest element currently held, so ascending
 * sources give ascending output.
 */
package com.zalnoren.mprm.util.softrepository;

import com.zalnoren.mprm.data.Enumerator;

public class OrEnumerator extends MergedEnumerator {

  public OrEnumerator(Enumerator[] e) {
    super(e);
  }

  public boolean getNext() throws Exception {
    // find the minimum
    Comparable element = null;
    for (int i = 0; i < elements.length; i++) {
      retrieve(i);
      if (element == null) {
        element = elements[i];
      } else if (elements[i] != null && element.compareTo(elements[i]) > 0) {
        element = elements[i];
      }
    }
    if (element == null) {
      return false;
    }
    // nullify matching elements
    for (int i = 0; i < elements.length; i++) {
      // Every slot equal to the minimum is cleared, so slots holding 3, 5, 3 yield 3 once and keep
      // 5.
      if (element.equals(elements[i])) {
        elements[i] = null;
      }
    }
    cachedElement = element;
    return true;
  }

}
