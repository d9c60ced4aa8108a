package com.zalnoren.mprm.util.softrepository;

import com.zalnoren.mprm.backend.softrepository.VersionPolicy;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is an utility class used for various LDAP handling routines: keys and filters creation.
 */
public class LDAP {

  /**
   * High byte combined with unescaped characters.
   */
  private static int hibyte = 0x00;

  /**
   * Look for (and ) characters.
   *
   * @param s
   *            a name or value to check
   */
  private static void checkSpecials(String s) throws ManagementException {
    // Runs on the raw text before unescaping, so an escaped bracket such as \28 passes this check.
    if (s.indexOf('(') >= 0 || s.indexOf(')') >= 0) {
      throw new ManagementException("Property name or value contains non-escaped '(' or ')'");
    }
  }

  /**
   * Unescape LDAP entity. If the incoming string contains the '\' character followed by two hexvalues representing a
   * byte, that byte is placed in the string instead. For example, "x\28y\29z" will be converted to "x(y)z".
   *
   * @param s
   *            entity to be unescaped.
   * @return unescaped entity.
   */
  protected static String unescapeLDAP(String s) throws ManagementException {
    // A backslash followed by two hex digits becomes one char. For example, "\28" gives 2 << 4 | 8
    // = 0x28. Since hibyte is 0, results stay within 0..255.
    int len = s.length();
    StringBuffer result = new StringBuffer();
    int hi, lo;
    char c;

    for (int i = 0; i < len; i++) {
      c = s.charAt(i);
      // A backslash with fewer than two chars after it is copied literally, so "a\2" stays as is.
      if (c != '\\' || i >= len - 2) {
        result.append(c);
      } else {
        hi = Character.digit(s.charAt(i + 1), 16);
        lo = Character.digit(s.charAt(i + 2), 16);

        if (hi < 0 || lo < 0) {
          error("Invalid escape character.");
        }

        c = (char) (hibyte | hi << 4 | lo);
        result.append(c);
        // Skips the two hex digits just consumed.
        i += 2;
      }
    }
    return result.toString();
  }


  /**
   * Returns string representations of the sub components of a given filter component.
   *
   * @param f
   *            a filter component.
   * @return array of filter components that are contained in the given filter component.
   * @throws ManagementException
   *             if the given string does not start or end with a bracket, or when the parse of the string
   *             fails.
   */
  private static String[] getSubFilters(String f) throws ManagementException {
    // check if the string starts with '(' and ends with ')'
    int len = f.length();
    // Input is a run of bracketed filters, for example "(a=1) (b=2)", which yields ["(a=1)",
    // "(b=2)"].
    if (f.charAt(0) != '(' || f.charAt(len - 1) != ')') {
      error("Subfilter does not start or end with bracket.");
    }
    // parse the sub filters
    Vector result = new Vector();
    int lpos = 0; // last position
    // count is the bracket nesting depth and starts at 1 for the leading '('. A piece ends when
    // the depth returns to 0.
    for (int pos = 1, count = 1; pos < len; pos++) {
      if (f.charAt(pos) == ')') {
        count--;
        if (count == 0) {
          result.add(f.substring(lpos, pos + 1));
          // find next filter
          lpos = pos + 1;
          if (lpos == len) {
            break;
          } // last filter end
          // skip initial spaces
          while (f.charAt(lpos) == ' ') {
            lpos++;
          }
          if (f.charAt(lpos) != '(') {
            error("Subfilter does not start with bracket.");
          }
          pos = lpos + 1;
          count = 1;
        }
      } else if (f.charAt(pos) == '(') {
        count++;
      }
    }
    // copy to array and return
    String[] ret = new String[result.size()];
    result.copyInto(ret);
    return ret;
  }

  /**
   * Throws exception for invalid filter describing which part failed to parse.
   *
   * @param s
   *            description of the error.
   * @throws ManagementException
   */
  private static void error(String s) throws ManagementException {
    // Always throws, so code after a call to error() runs only when the check passed.
    throw new ManagementException(
        "Filter cannot be parsed! It does not conform to LDAP filter specification. Details: " + s);
  }

  /**
   * Creates filter model. If the filter string can not be parsed as filter according to LDAP specification,
   * throws {@link ManagementException}.
   *
   * @param filter
   *            the filter as String that should be parsed
   * @return Filter that corresponds to the specified filter string.
   * @throws ManagementException
   */
  public static Filter createFilter(String filter) throws ManagementException {
    // parse the filter
    Filter f = new Filter();
    // parse adds a node before its children. The root therefore lands at index 0, where Filter
    // reads the result.
    f.nodes = new Vector(1);
    // No non-DB dictionary is given here, so no resolvable list is built. Filter.match collects
    // the leaves itself.
    parse(filter, 0, null, false, f.nodes, null, null);
    // keep references for the search
    for (int i = 0; i < f.nodes.size(); i++) {
      ((Node) f.nodes.elementAt(i)).keep();
    }
    return f;
  }

  /**
   * Deletes node children from a given list.
   *
   * @param nodes
   *            list which children should be deleted.
   * @param node
   *            children should be deleted.
   */
  private static void deleteChildren(List nodes, Node node) {
    for (int i = 0; i < node.children.size(); i++) {
      deleteNode(nodes, (Node) node.children.elementAt(i));
    }
    node.children = null;
  }

  /**
   * Does deletion from the list of resolvable nodes.
   *
   * @param nodes
   *            list which node should be deleted.
   * @param node
   *            should be deleted.
   */
  private static void deleteNode(List nodes, Node node) {
    // Marking pruned nodes resolved is what makes resolve skip them. The resolvable list is
    // separate and still holds them.
    node.resolved = true;
    nodes.remove(node);
    if (node.children != null) {
      deleteChildren(nodes, node);
    }
  }

  /**
   * Compares string tha has wildcard sequences which matches anything and non wildcard intervals should be equal.
   *
   * @param s
   *            string that should be compared.
   * @param mask
   *            that could contain wildcard sequences.
   * @return true if the string matches the mask.
   * @throws ManagementException
   */
  public static boolean match(String s, String mask) throws ManagementException {
    // An empty mask never matches. StringTokenizer drops empty tokens, so "a**b" behaves like
    // "a*b".
    if (s == null || mask == null || "".equals(mask)) {
      return false;
    }
    StringTokenizer st = new StringTokenizer(mask, "*");
    int ct = st.countTokens();
    // A mask made only of '*' matches any non-null string, including "".
    if (ct <= 0) {
      return true;
    } // mask consists only of wildcards

    // check first part
    int i = 0, pos = 0;
    if (mask.charAt(0) != '*') {
      // The first token is anchored to the start. Tokens are unescaped only after splitting, so an
      // escaped \2A is matched as a literal '*'. Example: "abcde" against "a*c*e" goes pos 1, then
      // "c" at 2 gives 3, then "e" at 4 gives 5.
      String token = unescapeLDAP(st.nextToken());
      ct--;
      if (!s.startsWith(token)) {
        return false;
      }
      pos += token.length();
    }
    // check other parts
    for (; i < ct; i++) {
      String token = unescapeLDAP(st.nextToken());
      // Each later token is searched for after the end of the previous match.
      if (i == ct - 1 && mask.charAt(mask.length() - 1) != '*') {
        int end = s.lastIndexOf(token);
        pos = end < pos ? -1 : end;
      } else {
        pos = s.indexOf(token, pos);
      }
      if (pos < 0) {
        return false;
      }
      pos += token.length();
    }
    // check the end of search
    if (pos < s.length() && mask.charAt(mask.length() - 1) != '*') {
      return false;
    }
    return true;
  }

  /**
   * Parses a given filter string starting with first character and ending with matching ')'. Extracts all sub
   * components of the filter recursively.
   *
   * @param filter
   *            string that represents a filter component that resolves into boolean value.
   * @param depth
   *            of the filter that is currently processed.
   * @param parent
   *            node that contains the current filter.
   * @param notFlag
   *            indicates that the given filter should be evaluated with negotiation.
   * @param nodes
   *            list of all nodes of the filter tree that is currently created.
   * @param nonDBProperties
   *            non db properties dictionary used on SoftRepository filtering.
   * @param resolvable
   *            node of the tree that contain information about non db properties used for resolving.
   * @throws ManagementException
   *             if any syntax errors are found.
   */
  protected static void parse(String filter, int depth, Node parent, boolean notFlag, List nodes,
      Dictionary nonDBProperties, List resolvable) throws ManagementException {

    // create node for the filter
    Node current = new Node();
    filter = filter.trim();

    current.filter = filter;

    int len = filter.length();

    // "(a=b)" is the shortest well-formed term, at 5 chars.
    if (len < 5) {
      error("Too short filter content.");
    }

    if (filter.charAt(0) != '(' || filter.charAt(len - 1) != ')') {
      error("Filter component does not start or end with bracket.");
    }
    filter = filter.substring(1, len - 1).trim();
    len = filter.length();

    switch (filter.charAt(0)) {
    // NOT creates no node of its own. It only flips the flag passed down, so negation is pushed to
    // the leaves.
    case '!': // NOT - only single child
      parse(filter.substring(1), depth, parent, !notFlag, nodes, nonDBProperties, resolvable);
      break;
    case '&':
    case '|': // AND or OR - more than one children
      boolean _op = filter.charAt(0) == '|';
      String[] subfilters = getSubFilters(filter.substring(1).trim());
      // A single operand collapses the operator. The child takes this level's parent and depth.
      if (subfilters.length == 1) { // one child
        parse(subfilters[0], depth, parent, notFlag, nodes, nonDBProperties, resolvable);
        break;
      }
      // more children
      current.operation = _op != notFlag; // invert if negotiation is true
      current.isLeaf = false;
      current.depth = depth;
      if (parent != null) {
        current.parent = parent;
        parent.children.add(current);
      }
      current.children = new Vector();
      // The parent is added before its children, which keeps the list in pre-order.
      nodes.add(current);
      // recursively add subnodes
      for (int i = 0; i < subfilters.length; i++) {
        parse(subfilters[i], depth + 1, current, notFlag, nodes, nonDBProperties, resolvable);
      }
      break;
    default: // atomic term
      // look for the first possible key - value border
      int rval = filter.indexOf('=');

      Node leaf = new Node(); // create filter node
      leaf.isLeaf = true;
      leaf.notFlag = notFlag;
      String val = null;
      int _iop = 0;
      char prev = ' ';

      // With no '=' after at least one name char, a bare '<' or '>' is accepted as a strict
      // comparison.
      if (rval < 1) { // rval invalid
        rval = filter.indexOf('<');
        if (rval < 1) {
          rval = filter.indexOf('>');
          if (rval < 1) {
            error("Attribute name empty.");
          } else {
            _iop = Node.GREATER_OPERATION;
            prev = '>';
          }
        } else {
          _iop = Node.LESS_OPERATION;
          prev = '<';
        }
      } else { // we already have rval - determine op
        // The char before '=' selects ~=, >= or <=. Any other char leaves _iop at 0, which is
        // EQUAL_OPERATION, and the default branch below takes over.
        prev = filter.charAt(rval - 1);
        switch (prev) {
        case '~':
          _iop = Node.APPROXIMATELY_OPERATION;
          break;
        case '>':
          _iop = Node.GREATER_OR_EQUAL_OPERATION;
          break;
        case '<':
          _iop = Node.LESS_OR_EQUAL_OPERATION;
          break;
        }
      }

      val = filter.substring(rval + 1).trim();

      switch (prev) {
      case '~':
      case '>':
      case '<':
        // For these operators the name needs at least two chars before rval. That includes the
        // strict '<' and '>' forms, so a one-char name is rejected there.
        if (rval < 2) {
          error("Attribute name empty.");
        }
        leaf.op = _iop;
        // GREATER and LESS (above APPROXIMATELY) are single-char operators, so the name ends at
        // rval. For ~=, >= and <= it ends one char earlier.
        String unname = _iop > Node.APPROXIMATELY_OPERATION ? filter.substring(0, rval).trim() : filter.substring(0,
            rval - 1).trim();
        checkSpecials(unname);
        leaf.pname = unescapeLDAP(unname).toLowerCase();
        break;
      default:
        // A value of just "*" tests presence. Any other '*' makes it a wildcard mask.
        if ("*".equals(val)) {
          leaf.op = Node.PRESENT_OPERATION;
        } else if (val.indexOf('*') != -1) {
          leaf.op = Node.MASK_OPERATION;
        } else {
          leaf.op = Node.EQUAL_OPERATION;
        }
        unname = filter.substring(0, rval).trim();
        checkSpecials(unname);
        leaf.pname = unescapeLDAP(unname).toLowerCase();
        break;

      }
      checkSpecials(val);
      // A mask keeps its escapes because match() must split on unescaped '*' before unescaping the
      // tokens.
      if (leaf.op == Node.MASK_OPERATION) {
        leaf.pvalue = val;
      } else {
        leaf.pvalue = unescapeLDAP(val);
      }
      leaf.depth = depth;
      if (parent != null) {
        leaf.parent = parent;
        parent.children.add(leaf);
      }
      // A leaf becomes resolvable only when a dictionary is given and holds its property.
      if (nonDBProperties != null // there is non DB properties dictionary
          && nonDBProperties.get(leaf.pname) != null) { // and current
        // property is in it (so hence it is non DB property)
        resolvable.add(leaf);
      }
      nodes.add(leaf);
    }
  }

  /**
   * Resolves different nodes of filter tree and checks their value.
   *
   * @param nodes
   *            tree nodes of the filter.
   * @param resolvable
   *            criteria that should be check against filter.
   * @param nonDBProperties
   *            can be values copmared with the filter.
   * @param vp
   *            the version policy for the version fields.
   * @param caseSensitive
   *            indicates if we should do case sensitive comparison or not.
   * @throws ManagementException
   */
  static void resolve(List nodes, List resolvable, Dictionary nonDBProperties, VersionPolicy vp,
      boolean caseSensitive) throws ManagementException {
    if (resolvable == null) {
      return;
    }
    // Each leaf's raw result is XORed with its notFlag. Nodes already resolved, or pruned by
    // deleteNode, are skipped.
    for (int i = 0; i < resolvable.size(); i++) {
      Node node = (Node) resolvable.get(i);
      if (!node.resolved) {
        if (node.isNumber()) {
          node.value = node.notFlag ^ resolveNumber(node.op, node.pname, node.pvalue,
              nonDBProperties.get(node.pname));
        } else {
          node.value = node.notFlag
              ^ resolve(node.op, node.pname, node.pvalue, nonDBProperties.get(node.pname),
                  node.isVersion() ? vp : null, caseSensitive);
        }
        node.resolved = true;
        // Stops as soon as the root value is decided.
        if (resolveParent(nodes, node)) {
          return;
        }
      }
    }
  }

  /**
   * Appends escaped string to given destination string buffer.
   *
   * @param result
   *            string buffer, which result should be escaped string.
   * @param str
   *            string to be escaped.
   */
  public static final void escape(StringBuffer result, String str) {
    // Each filter-special char becomes a backslash plus two uppercase hex digits, which
    // unescapeLDAP turns back. For example, '*' becomes "\2A".
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);

      switch (c) {
      case '\\':
        result.append("\\5C");
        break;
      case '=':
        result.append("\\3D");
        break;
      case '>':
        result.append("\\3E");
        break;
      case '<':
        result.append("\\3C");
        break;
      case '~':
        result.append("\\7E");
        break;
      case '*':
        result.append("\\2A");
        break;
      case '(':
        result.append("\\28");
        break;
      case ')':
        result.append("\\29");
        break;
      default:
        result.append(c);

      }
    }
  }

  /**
   * Goes up in the tree from the given node to its parents and sets their values based on the operation. A node whose
   * value does not decide its parent is removed from the tree.
   *
   * @param nodes
   *            tree nodes.
   * @param node
   *            which parents should be checked.
   * @return true if the root of the tree has been resolved and resolving can stop.
   */
  private static boolean resolveParent(List nodes, Node node) {
    if (node.depth == 0) {
      return true;
    }
    Node parent = node.parent;
    // A child equal to the operation, meaning true under OR or false under AND, decides the
    // parent. Otherwise the child is dropped, and when one child is left its value decides.
    // Example: in (&(a=1)(b=2)) a true a=1 is dropped, and a false b=2 then makes the AND false.
    if (node.value == parent.operation || parent.children.size() == 1) {
      parent.value = node.value;
      parent.resolved = true;
      if (resolveParent(nodes, parent)) {
        return true;
      }
    } else {
      parent.children.remove(node); // deletes not usable node
      deleteNode(nodes, node);
    }
    return false;
  }

  /**
   * Returns String representation of the object or null if no such.
   *
   * @param o
   *            object from dictionary
   * @return String representation of the object or null if no such.
   */
  private static String getString(Object o) {
    return o != null ? o.toString() : null;
  }

  /**
   * Compares the non db property value with the keys property from the dictionary. If they match with a given
   * operation returns <code>true</code>
   *
   * @param op
   *            distance between two values checking that we should evaluate.
   * @param pname
   *            name of the property that should be checked.
   * @param pvalue
   *            value of the property that should be checked.
   * @param prop
   *            value of the property with the pname of given leaf from the dictionary that should be checked.
   * @param vp
   *            the version policy for the version fields.
   * @param caseSensitive
   *            indicates if we should do case sensitive comparison or not.
   * @return <code>true</code> if property value from the dictionary matches the value of the filter.
   * @throws ManagementException
   */
  private static boolean resolve(int op, String pname, String pvalue, Object prop, VersionPolicy vp, boolean caseSensitive)
      throws ManagementException {
    // A missing property gives false before the notFlag XOR, so a negated term on a missing
    // property yields true.
    if (prop == null) {
      return false;
    }
    // Multi-valued properties match if any element matches. Nested lists and arrays are searched
    // recursively.
    if (prop instanceof List) {
      for (int k = 0; k < ((List) prop).size(); k++) {
        if (resolve(op, pname, pvalue, ((List) prop).get(k), vp, caseSensitive)) {
          return true;
        }
      }
    } else if (prop instanceof Object[]) {
      for (int k = 0; k < ((Object[]) prop).length; k++) {
        if (resolve(op, pname, pvalue, ((Object[]) prop)[k], vp, caseSensitive)) {
          return true;
        }
      }
    } else {
      String element = LDAP.getString(prop);
      switch (op) {
      case Node.EQUAL_OPERATION:
        // vp is non-null only for the version property. The filter value is the left operand, so
        // "<= 0" here means element >= pvalue.
        if (vp != null) {
          return element != null && vp.compare(pvalue, element) == 0;
        } else if (caseSensitive) {
          return element != null && pvalue.equals(element);
        } else {
          return element != null && pvalue.equalsIgnoreCase(element);
        }
      case Node.APPROXIMATELY_OPERATION:
        // Case-insensitive equality, with only the property value trimmed here. The filter value
        // was trimmed in parse.
        return element != null && pvalue.equalsIgnoreCase(element.trim());
      case Node.GREATER_OR_EQUAL_OPERATION:
        if (vp != null) {
          return element != null && vp.compare(pvalue, element) <= 0;
        } else if (caseSensitive) {
          return element != null && pvalue.compareTo(element) <= 0;
        } else {
          return element != null && pvalue.compareToIgnoreCase(element) <= 0;
        }
      case Node.LESS_OR_EQUAL_OPERATION:
        if (vp != null) {
          return element != null && vp.compare(pvalue, element) >= 0;
        } else if (caseSensitive) {
          return element != null && pvalue.compareTo(getString(element)) >= 0;
        } else {
          return element != null && pvalue.compareToIgnoreCase(getString(element)) >= 0;
        }
      case Node.GREATER_OPERATION:
        // Always true when the property name ends in '*'. The value is not looked at.
        if (pname.endsWith("*")) {
          return true;
        }
        if (vp != null) {
          return element != null && vp.compare(pvalue, element) < 0;
        } else if (caseSensitive) {
          return element != null && pvalue.compareTo(getString(element)) < 0;
        } else {
          return element != null && pvalue.compareToIgnoreCase(getString(element)) < 0;
        }
      case Node.LESS_OPERATION:
        // Always true when the filter value starts with '*'.
        if (pvalue.charAt(0) == '*') {
          return true;
        }
        if (vp != null) {
          return element != null && vp.compare(pvalue, element) > 0;
        } else if (caseSensitive) {
          return element != null && pvalue.compareTo(getString(element)) > 0;
        } else {
          return element != null && pvalue.compareToIgnoreCase(getString(element)) > 0;
        }
      case Node.MASK_OPERATION:
        if (caseSensitive) {
          return match(element, pvalue);
        } else {
          // Case-insensitive masks lowercase both sides.
          return match(element == null ? null : element.toLowerCase(), pvalue == null ? null : pvalue.toLowerCase());
        }
      case Node.PRESENT_OPERATION:
        return element != null;
      }
    }
    return false;
  }

  /**
   * Compares the Number property value with the keys property from the dictionary. If they match with a given operation
   * returns <code>true</code>
   *
   * @param op
   *            distance between two values checking that we should evaluate.
   * @param pname
   *            name of the property that should be checked.
   * @param pvalue
   *            value of the property that should be checked.
   * @param prop
   *            value of the property with the pname of given leaf from the dictionary that should be checked.
   * @return <code>true</code> if property value from the dictionary matches the value of the filter.
   * @throws ManagementException
   */
  private static boolean resolveNumber(int op, String pname, String pvalue, Object prop)
      throws ManagementException {

    if (prop == null) {
      return false;
    }
    if (prop instanceof List) {
      for (int k = 0; k < ((List) prop).size(); k++) {
        if (resolveNumber(op, pname, pvalue, ((List) prop).get(k))) {
          return true;
        }
      }
    } else if (prop instanceof Object[]) {
      for (int k = 0; k < ((Object[]) prop).length; k++) {
        if (resolveNumber(op, pname, pvalue, ((Object[]) prop)[k])) {
          return true;
        }
      }
    } else {
      // Mask and presence compare text rather than numbers, always case-insensitively.
      if (op == Node.MASK_OPERATION) {
        return match(prop.toString().toLowerCase(), pvalue.toLowerCase());
      }
      if (op == Node.PRESENT_OPERATION) {
        return prop != null;
      }
      // remaining operations compare the values as numbers
      long element;
      long value;
      // If either side does not parse as a long, the term is false before the notFlag XOR.
      try {
        element = Long.valueOf(prop.toString()).longValue();
        value = Long.valueOf(pvalue).longValue();
      } catch (Exception e) {
        return false;
      }
      switch (op) {
      case Node.APPROXIMATELY_OPERATION:
        // Allows ±1% of the filter value, truncated. For 250 that is 248..252, and values below
        // 100 need an exact match.
        long percent = Math.abs(value / 100);
        return value - percent <= element && element <= value + percent;
      case Node.EQUAL_OPERATION:
        return element == value;
      case Node.GREATER_OR_EQUAL_OPERATION:
        return element >= value;
      case Node.LESS_OR_EQUAL_OPERATION:
        return element <= value;
      case Node.GREATER_OPERATION:
        if (pname.endsWith("*")) {
          return true;
        }
        return element > value;
      case Node.LESS_OPERATION:
        if (pvalue.charAt(0) == '*') {
          return true;
        }
        return element < value;
      }
    }
    return false;
  }
}
