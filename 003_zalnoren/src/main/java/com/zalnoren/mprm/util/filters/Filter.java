package com.zalnoren.mprm.util.filters;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * nodes holds the parsed tree in pre-order, with the root at index 0.
 */
public class Filter {
  Vector nodes;

  // matches must be synchronized
  public synchronized boolean match(Dictionary d) throws ManagementException{
    // Every leaf counts as resolvable here, and reset restores the links pruned by the previous
    // match.
    Vector resolvable = new Vector(nodes.size());
    for (int i = 0; i < nodes.size(); i++) {
      Node n = (Node) nodes.elementAt(i);
      if (n.isLeaf) {
        resolvable.add(n);
      }
      n.reset();
    }

    // make all the Hashtables dictionaries case-insensitive
    // (dictionary key names are always converted to lower case)
    Hashtable d2 = new Hashtable(d.size());
    // Keys are lowercased to line up with the leaf names that parse lowercases. Keys differing
    // only in case collapse to one entry, and the last one enumerated wins.
    Enumeration e = d.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      d2.put(key.toString().toLowerCase(), d.get(key));
    }
    
    // A clone is passed because resolution removes pruned nodes from the vector it receives.
    LDAP.resolve( (Vector) nodes.clone(), resolvable, d2);
    return ((Node) nodes.elementAt(0)).value;
  }
}
