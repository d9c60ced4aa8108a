package com.zalnoren.mprm.util.softrepository;

import com.zalnoren.mprm.backend.softrepository.VersionPolicy;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides method for searching object based on values of some of its properties according to given LDAP filter.
 */
public class Filter {

  /**
   * All nodes of the filter tree.
   */
  Vector nodes;

  VersionPolicy vp = null;

  boolean caseSensitive = true;

  /**
   * Set the version policy for the version fields in the search.
   *
   * @param vp
   *            the version policy for the version properties.
   */
  public void setVersionPolicy(VersionPolicy vp) {
    this.vp = vp;
  }

  /**
   * Set the comparison method for string fields;
   *
   * @param caseSensitive -
   *          true for case senstive comparison.
   */
  public void setCaseSensitive(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  /**
   * Compares the values in the dictionary to the filter and returns true if they match. If there are more than one
   * nodes in the dictionary for the same property name the dictionary should contain vectors with values instead of
   * single values.
   *
   * @param dict
   *            property names and values that should be checked against the filter.
   * @return true if the values match the filter, false otherwise.
   */
  public synchronized boolean match(Dictionary dict) throws ManagementException {
    // initialize
    Vector resolvable = new Vector(nodes.size());
    // Leaves become the resolvable list. reset() restores the parent links and child lists that a
    // previous match pruned.
    for (int i = 0; i < nodes.size(); i++) {
      Node n = (Node) nodes.elementAt(i);
      if (n.isLeaf) {
        resolvable.add(n);
      }
      n.reset();
    }

    // build case insensitive keys
    Hashtable lowerCased = new Hashtable(dict.size());
    for (Enumeration keys = dict.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();

      // parse lowercases property names, so dictionary keys are lowercased to line up with them.
      // Keys that differ only in case collapse to one entry, and whichever the enumeration yields
      // last wins.
      lowerCased.put(key.toString().toLowerCase(), dict.get(key));
    }

    // perform search
    LDAP.resolve((Vector) nodes.clone(), resolvable, lowerCased, vp, caseSensitive);

    // return result
    return ((Node) nodes.elementAt(0)).value;
  }

  /**
   * Returns root node of the filter tree.
   *
   * @return root node of the filter tree.
   */
  public Node getRootNode() {
    // The root is always the first node parse added.
    if (nodes == null || nodes.isEmpty()) {
      return null;
    }
    return (Node) nodes.elementAt(0);
  }

}
