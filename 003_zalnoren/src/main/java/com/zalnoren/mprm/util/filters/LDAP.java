/*
 * Parses LDAP-style filter strings into Node trees and evaluates them against a property
 * dictionary. createFilter calls parse, which adds nodes to one Vector in pre-order, so the root
 * is element 0. parse also links children to parents and pushes negation down: '!' only flips
 * notFlag, and an AND or OR node stores operation = isOr != notFlag, its De Morgan dual.
 * Filter.match then calls resolve, which computes each leaf XORed with notFlag, and resolveParent
 * carries results upward until the root is decided. escape and unescapeLDAP convert special
 * characters to and from backslash-hex pairs.
 */
package com.zalnoren.mprm.util.filters;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;
import java.util.StringTokenizer;
import java.util.Vector;

public class LDAP {
  private static int hibyte;

  static {
    hibyte = 0;
  }

  /**
   * Escaped parentheses arrive as \28 or \29 and pass this check.
   */
  private static void checkSpecials(String s) throws ManagementException {
    if ((s.indexOf('(') >= 0) || (s.indexOf(')') >= 0))
      throw new ManagementException
          ("Property name or value contains non-escaped '(' or ')'");
  }

  protected static String unescapeLDAP(String s) throws ManagementException {
    int len = s.length();
    StringBuffer result = new StringBuffer();

    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);

      // A backslash plus two hex digits becomes one character: "\2A" gives hi 2 and lo 10, so c is
      // 0x2A and i skips both digits. A backslash in the last two positions is copied as is.
      if (c == '\\' && i < len - 2) {
        int hi = Character.digit(s.charAt(i + 1), 16);
        int lo = Character.digit(s.charAt(i + 2), 16);

        if (hi < 0 || lo < 0) {
          error("Invalid escape character.");
        }

        c = (char) (hibyte | (hi << 4) | lo);
        i += 2;
      }

      result.append(c);
    }

    return result.toString();
  }

  private static String[] getSubFilters(String f) throws ManagementException {
    // Splits "(a=1) (b=2)" into "(a=1)" and "(b=2)" by counting bracket depth; spaces between
    // siblings are skipped, and any other character there is rejected.
    int len = f.length();
    if (f.charAt(0) != '(' || f.charAt(len-1) != ')')
      error("Subfilter does not start or end with bracket.");
    Vector result = new Vector();
    
    int lpos = 0;
    int count = 1;
    
    for (int pos = 1; pos < len; pos++) {
      if (f.charAt(pos) == ')') {
        if (--count == 0) {
          result.add(f.substring(lpos, pos + 1));
          lpos = pos + 1;
          if (lpos == len)    
            break;
          while (f.charAt(lpos) == ' ') {
            lpos ++;
          }
          if (f.charAt(lpos) != '(')
            error("Subfilter does not start with bracket.");
          pos = lpos + 1;
          count = 1;
        }
      }
      else if (f.charAt(pos) == '(') {
        count++;
      }
    }
    
    String[] ret = new String[result.size()]; 
    result.copyInto(ret);
    return ret;
  }

  private static void error(String s) throws ManagementException {
    throw new ManagementException("Filter cannot be parsed! It does not " +
       "conform to LDAP filter specification. Details: " + s);
  }
  
  public static Filter createFilter(String filter) throws ManagementException {
    Filter f = new Filter();
    f.nodes = new Vector(1);
    // No dictionary is passed, so parse queues no resolvable leaves; Filter.match gathers them
    // later. keep then caches each node's links so reset can restore children that resolveParent
    // removes during matching.
    LDAP.parse(filter, 0, null, false, f.nodes, null, null);
    
    // cache obtained node links
    for (int i = 0; i < f.nodes.size(); i++) {
      ((Node)f.nodes.elementAt(i)).keep();
    }
    
    return f;
  }

  private static void deleteChildren(Vector nodes, Node node) {
    for (int i = 0; i < node.children.size(); i++)
      deleteNode(nodes, (Node) node.children.elementAt(i));
    node.children = null;
  }
  
  private static void deleteNode(Vector nodes, Node node) {
    // Marking the node resolved makes resolve skip pending leaves under a subtree whose outcome is
    // already known.
    node.resolved = true;
    nodes.remove(node);
    if (node.children != null)
      deleteChildren(nodes, node);
  }

  
  /**
   * Matches '*'-separated parts case-sensitively, taking the leftmost occurrence of each, except
   * that a final part not followed by '*' is taken at its rightmost occurrence. Parts
   * are unescaped after splitting, so "\2A" stays a literal '*'. A null value or empty mask gives
   * false, and a mask of only stars matches any non-null value.
   */
  public static boolean match(String s, String mask)
      throws ManagementException {
    if (s == null || mask == null || "".equals(mask)) {
      return false;
    }

    StringTokenizer st = new StringTokenizer(mask, "*");
    int ct = st.countTokens();
    // No tokens means the mask is made only of stars.
    if (ct <= 0)
      return true; // both mask and value can be resolved here!

    int i = 0;
    int pos = 0;

    // resolve the first part
    if (mask.charAt(0) != '*') {
      String token = unescapeLDAP(st.nextToken());
      ct--;
      if (! s.startsWith(token))
        return false;
      else
        pos += token.length();
    }

    while (i < ct) {
      String token = unescapeLDAP(st.nextToken());
      // Trace: for s "abcde" and mask "a*c*e", "a" matches as the prefix and pos becomes 1. "c" is
      // found at 2 and pos becomes 3. "e" is the final part with no trailing star, so lastIndexOf
      // gives 4 and pos becomes 5, the length of s, so the result is true.
      if (i == ct - 1 && mask.charAt(mask.length() - 1) != '*') {
        int last = s.lastIndexOf(token);
        pos = last >= pos ? last : -1;
      } else
        pos = s.indexOf(token, pos);
      if (pos < 0)
        return false;
      i++;
      pos += token.length();
    }

    // Without a trailing star the match must reach the end of s.
    if ((pos < s.length()) && (mask.charAt(mask.length() - 1) != '*'))
      return false;

    return true;
  }

  protected static void parse(
      String filter,
      int depth,
      Node parent,
      boolean notFlag,
      Vector nodes,
      Dictionary nonDBProperties,
      Vector resolvable) throws ManagementException {
    Node current = new Node();

    filter = filter.trim();
    current.filter = filter;

    int len = filter.length();
    // Five characters is the shortest form, such as (a=b).
    if (len < 5) {
      error("Too short filter content.");
    }

    if (filter.charAt(0) != '(' || filter.charAt(len-1) != ')')
      error("Filter component does not start or end with bracket.");

    filter = filter.substring(1, len-1).trim();
    len = filter.length();

    int rval;
    switch (filter.charAt(0)) {
      case '!':
        // Negation adds no node; the sub-filter keeps the same depth and parent with notFlag
        // flipped.
        parse(filter.substring(1),
            depth, parent, !notFlag, nodes, nonDBProperties, resolvable);
        break;
      case '&':
      case '|':
          boolean isOr = false;
          isOr = filter.charAt(0) == '|';
          String[] subfilters = getSubFilters(filter.substring(1).trim());
          // A single operand is parsed in place, with no AND/OR node.
          if (subfilters.length == 1) {
            parse(subfilters[0], depth, parent, notFlag, nodes,
                nonDBProperties, resolvable);
            break;
          }
          // Example: (!(|(a=1)(b=2))) arrives with notFlag true, so operation is false, an AND
          // whose leaves each invert their result.
          current.operation = isOr != notFlag;
          current.isLeaf = false;
          current.depth = depth;
          if (parent != null) {
            current.parent = parent;
            parent.children.add(current);
          }

          current.children = new Vector();
          // Added before its children, which keeps the root first in nodes.
          nodes.add(current);
          for (int i = 0; i < subfilters.length; i++) {
            parse(subfilters[i],
                depth + 1, current, notFlag, nodes, nonDBProperties, resolvable);
          }
          break;
          
      default:
        // The character before the first '=' picks '<' LE, '>' GE or '~' APPROX; otherwise a value
        // of "*" means PRESENT, a value containing '*' means MATCH, and anything else means EQ.
        rval = filter.indexOf('=');
        if (rval < 1) {
          error("Attribute name empty.");
        }
  
        char prev = filter.charAt(rval - 1);
        int opCode = 0;
        switch (prev) {
          case '<':
            opCode = 3;
            break; // LE
          case '>':
            opCode = 2;
            break; // GE
          case '~':
            opCode = 4;
            break; // APPROX            
        }

        String val = filter.substring(rval + 1).trim();

        Node leaf = new Node();
        leaf.isLeaf = true;
        leaf.notFlag = notFlag;

        switch (prev) {
          case '<':
          case '>':
          case '~':
            {
              if (rval < 2) {
                error("Attribute name empty.");
              }
              leaf.op = opCode;
              String unname = filter.substring(0, rval - 1).trim();
              checkSpecials(unname);
              // Names are lowercased, as Filter.match lowercases the dictionary keys.
              leaf.pname = unescapeLDAP(unname).toLowerCase();
            }
            break;
          default:
            {
              if ("*".equals(val)) {
                leaf.op = 1; // PRESENT
              }
              else if (val.indexOf('*') != -1) {
                leaf.op = 5; // MATCH
              }
              else {
                  leaf.op = 0; // EQ
              }
              
              String unname = filter.substring(0, rval).trim();
              checkSpecials(unname);
              leaf.pname = unescapeLDAP(unname).toLowerCase();
            }
        }  // end attribute name detection
        
        checkSpecials(val);
        if (leaf.op == 5) // MATCH keeps the raw value for wildcard matching
        {
          leaf.pvalue = val;
        }
        else 
        {
          leaf.pvalue = unescapeLDAP(val);
        }
        
        leaf.depth = depth;
        if (parent != null) {
          leaf.parent = parent;
          parent.children.add(leaf);
        }
        // Leaves are queued only when a dictionary is given and holds their name.
        if (nonDBProperties != null && nonDBProperties.get(leaf.pname) != null)
          resolvable.add(leaf);  
        nodes.add(leaf);
    }
  }

  protected static void resolve(Vector nodes, Vector resolvable, Dictionary nonDBProperties)
      throws ManagementException {
    if (resolvable == null)
      return;

    for (int i = 0; i < resolvable.size(); i++) {
      Node node = (Node) resolvable.elementAt(i);
      // Leaves already settled by an earlier short-circuit are skipped.
      if (node.resolved)
        continue;

      Object prop;
      switch (node.op) {
        case 0: // EQ
          // A missing property compares as null and gives false before notFlag is applied; APPROX
          // below uses the same exact test.
          node.value =  node.notFlag ^ node.pvalue.equals(getString(nonDBProperties.get(node.pname)));
          break;
        case 1: // PRESENT
          // != binds tighter than ^, so this is notFlag XOR presence.
          node.value = node.notFlag ^ nonDBProperties.get(node.pname) != null;
          break;
        case 2: // GE
          prop = nonDBProperties.get(node.pname);
          // The comparison is between strings, so GE holds when the property sorts at or after
          // pvalue.
          node.value =
            node.notFlag ^ (prop != null && node.pvalue.compareTo(getString(prop)) <= 0);
          break;
        case 3: // LE
          prop = nonDBProperties.get(node.pname);
          node.value =
            node.notFlag ^ (prop != null && node.pvalue.compareTo(getString(prop)) >= 0);
          break;
        case 4: // APPROX
          node.value = node.notFlag ^ node.pvalue.equals(getString(nonDBProperties.get(node.pname)));
          break;            
        case 5: // MATCH
          node.value = node.notFlag ^ match(getString(nonDBProperties.get(node.pname)), node.pvalue);
          break;
      }
      node.resolved = true;
      // Ends the loop once the root's value is known.
      if (resolveParent(nodes, node))
        return;
    }
  }
  
  /**
   * Performs escaping of string value so that it is properly put in the
   * BytesSequence. See RFC 4515 for desc.
   * @param result - result.
   * @param str - string to escape (is not modified)
   */
  public static final void escape(StringBuffer result, String str) {
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      // Each special character becomes a backslash and two hex digits, the form unescapeLDAP reads
      // back.
      switch (c) {
      case '(':
        result.append("\\28");
        break;
      case ')':
        result.append("\\29");
        break;
      case '*':
        result.append("\\2A");
        break;
      case '<':
        result.append("\\3C");
        break;
      case '>':
        result.append("\\3E");
        break;
      case '=':
        result.append("\\3D");
        break;
      case '\\':
        result.append("\\5C");
        break;
      case '~':
        result.append("\\7E");
        break;
      default:
        // in UTF-8 all ASCII are intact; no need to convert to bytes
        result.append(c);
        break;
      }
    }
  }
  
  private static boolean resolveParent(Vector nodes, Node node) {
    // stop when root is resolved
    if (node.depth == 0)
      return true;

    // A child whose value equals the parent's operation decides the parent, true for OR and false
    // for AND, and so does a last remaining child; the parent then propagates upward. Otherwise
    // the child is dropped and the parent waits for its siblings. In (&(a=1)(b=2)) with a=1 true,
    // that leaf is removed and b later decides the AND.
    Node parent = node.parent;
    if ((node.value == parent.operation) || (parent.children.size() == 1)) {
      parent.value = node.value;
      parent.resolved = true;
      if (resolveParent(nodes, parent))
        return true;
    }
    else {
      parent.children.remove(node);
      deleteNode(nodes, node);
    }

    return false;
  }

  private static String getString(Object o) {
    return o == null ? null : o.toString();
  }
}
