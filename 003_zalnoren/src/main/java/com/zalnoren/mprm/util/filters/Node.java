package com.zalnoren.mprm.util.filters;

import com.zalnoren.mprm.data.Enumerator;

import java.util.HashSet;
import java.util.Vector;

/**
 * Resolution mutates resolved, value, parent and children; reset restores the links saved by keep.
 */
public class Node implements Comparable {
  public String filter;
  public boolean operation; // "|" -> true, "&" -> false (inverted when negated)

  public boolean resolved = false;
  public boolean value;
  public HashSet matches = null;
  public Enumerator ematches = null;

  public String pname;
  public String pvalue;
  public int op;

  public boolean isLeaf;
  public boolean notFlag = false;
  public int depth;

  public Node parent = null;
  public Vector children = null; // both parent and children are
  // convenient to be kept after the filter has been created to avoid
  // unnecessary link set up.

  // supposing filter is always associated with a certain thread, the below
  // references are written unsynchronized. The purpose is to cache and reuse
  // the node links between resolving of the filter.
  private Node origParent;
  private Vector origChildren;

  /**
   * Sorts deeper nodes first, so depth 3 precedes depth 1.
   */
  public int compareTo(Object o) {
    return ((Node) o).depth - depth;
  }

  /**
   * Caches the current parent and children links.
   */
  void keep() {
    origParent = parent;
    origChildren = children;
  }

  /**
   * Restores the cached links and clears the resolved flag.
   */
  void reset() {
    parent = origParent;
    // The cached list is cloned so pruning during a match never alters it. A leaf keeps a null
    // children list.
    if (origChildren != null)
      children = (Vector) origChildren.clone();
    // value stays from the previous match until this node resolves again.
    this.resolved = false;
  }

}
