package com.zalnoren.mprm.util.softrepository;

import com.zalnoren.mprm.data.Enumerator;

import java.util.HashSet;
import java.util.Vector;

/**
 * Internal class for processing Predicates. Presents one atomic term (leaf) or more than one atomic terms (child nodes)
 * with logical operations(AND and OR).
 *
 */
public class Node implements Comparable {

  /**
   * LDAP.parse treats codes above APPROXIMATELY_OPERATION as the single-char '<' and '>'
   * operators. GREATER and LESS must stay above 4.
   */
  public final static int EQUAL_OPERATION = 0x00;
  public final static int PRESENT_OPERATION = 0x01;
  public final static int GREATER_OR_EQUAL_OPERATION = 0x02;
  public final static int LESS_OR_EQUAL_OPERATION = 0x03;
  public final static int APPROXIMATELY_OPERATION = 0x04;
  public final static int MASK_OPERATION = 0x05;
  public final static int GREATER_OPERATION = 0x06;
  public final static int LESS_OPERATION = 0x07;

  /**
   * String filter representation of the current node.
   */
  String filter;

  /**
   * Logical operation of related sub nodes.
   */
  public boolean operation;

  /**
   * If a Node is already resolved.
   */
  boolean resolved = false;

  /**
   * evaluated value of the Filter.
   */
  boolean value;

  /**
   * For internal use.
   */
  HashSet matches = null;

  /**
   * For internal use.
   */
  Enumerator ematches = null;

  /**
   * Name of a property.
   */
  public String pname;

  /**
   * Value of the property.
   */
  public String pvalue;

  /**
   * One of the OPERATION values.
   */
  public int op;

  /**
   * Indicates that Filter has no nested filters.
   */
  public boolean isLeaf;

  /**
   * negotiation flag.
   */
  public boolean notFlag = false;

  /**
   * Filter depth position in the tree.
   */
  int depth;

  /**
   * Parent's Node.
   */
  Node parent = null;

  /**
   * Children.
   */
  public Vector children = null;

  private Node origParent;

  private Vector origChildren;

  private Boolean isVersion;

  private Boolean isNumber;

  /**
   * Orders by descending depth, so deeper nodes sort first. For example, this at depth 2 and o at
   * depth 1 gives 1 - 2 = -1.
   */
  public int compareTo(Object o) {
    return ((Node) o).depth - depth;
  }

  /**
   * Called once after parsing. It records the links that resolve later prunes.
   */
  void keep() {
    origParent = parent; // save for later
    origChildren = children;
  }

  void reset() {
    parent = origParent;
    if (origChildren != null) {
      // A clone, so pruning during a search never alters the snapshot.
      children = (Vector) origChildren.clone();
    }

    resolved = false;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(64);
    sb.append(" Leaf:" + isLeaf + "; depth:" + depth);

    if (isLeaf) {
      sb.append("; notFlag:");
      sb.append(notFlag);
      sb.append("; pname:");
      sb.append(pname);
      sb.append(", op:");

      switch (op) {
      case EQUAL_OPERATION:
        sb.append("'='");
        break;
      case PRESENT_OPERATION:
        sb.append("'=*'");
        break;
      case GREATER_OPERATION:
        sb.append("'>'");
        break;
      case LESS_OPERATION:
        sb.append("'<'");
        break;
      case GREATER_OR_EQUAL_OPERATION:
        sb.append("'>='");
        break;
      case LESS_OR_EQUAL_OPERATION:
        sb.append("'<='");
        break;
      case APPROXIMATELY_OPERATION:
        sb.append("'~='");
        break;
      case MASK_OPERATION:
        sb.append("'=mask'");
        break;
      }

      sb.append(", pvalue:" + pvalue + ";");
    } else {
      sb.append("; operation:");
      sb.append(operation ? "or" : "and");
    }
    if (children != null) {
      sb.append("; children:");
      sb.append(children.size());
      String s = "     ";
      for (int i = 0; i < depth; i++) {
        s += "     ";
      }
      for (int k = 0; k < children.size(); k++) {
        sb.append("\n" + s + "Child[" + k + "]:" + ((Node) children.elementAt(k)).toString());
      }
    }
    return sb.toString();
  }

  public boolean isVersion() {
    // Cached on first call, so pname must not change afterwards. A null pname gives false.
    if (isVersion == null) {
      isVersion = "version".equalsIgnoreCase(pname) ? Boolean.TRUE : Boolean.FALSE;
    }
    return isVersion.booleanValue();

  }

  public boolean isNumber() {
    if (isNumber == null) {
      // These names are compared as numbers by LDAP.resolveNumber, case-insensitively. The result
      // is cached, like isVersion.
      if ("SIZE".equalsIgnoreCase(pname)
          || "CONTENT_SIZE".equalsIgnoreCase(pname)
          || "DESCRIPTOR_SIZE".equalsIgnoreCase(pname)
          || "UPLOAD_TIME".equalsIgnoreCase(pname) || "State".equalsIgnoreCase(pname)) {
        isNumber = Boolean.TRUE;
      } else {
        isNumber = Boolean.FALSE;
      }
    }
    return isNumber.booleanValue();

  }

}
