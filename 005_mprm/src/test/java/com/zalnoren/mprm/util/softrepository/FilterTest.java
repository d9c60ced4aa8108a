/*
 * Checks LDAP filters matched against bundle property tables. One test combines and, or and not
 * with prefix masks, approximate matching, numeric comparison, a multi-valued property and version
 * comparison through DottedVersionPolicy, and shows how case sensitivity and the version policy
 * change the results. A second covers strict comparisons, hex escapes inside masks and
 * LDAP.escape; a third expects each malformed filter string to raise a ManagementException.
 */
package com.zalnoren.mprm.util.softrepository;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.backend.softrepository.DottedVersionPolicy;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The LDAP filters that bundles are searched with: operators, negation, multi-valued and numeric
 * properties, and versions compared by the repository's version policy.
 */
public class FilterTest {

  /**
   * Keys such as Name and VENDOR differ in case from the filter's attribute names, so matches here
   * require attribute names to be looked up regardless of case; type holds two values.
   */
  private static Hashtable bundle(String name, String version, String vendor, Object size) {
    Hashtable props = new Hashtable();
    props.put("Name", name);
    props.put("Version", version);
    props.put("VENDOR", vendor);
    props.put("size", size);
    props.put("type", Arrays.asList(new String[] {"osgi", "dp"}));
    return props;
  }

  @Test
  public void matchesBundlePropertiesWithVersionPolicy() throws Exception {
    // Matches only if name starts with Weather, version is at least 1.10, state is not 3, vendor
    // approximately equals acme or size is below 100, and type includes dp.
    Filter f = LDAP.createFilter("(&(name=Weather*)(version>=1.10)(!(state=3))"
        + "(|(vendor~= acme )(size<100))(type=dp))");
    f.setVersionPolicy(new DottedVersionPolicy());

    // Matches although the filter's acme has surrounding spaces and different case, so the
    // approximate match ignores both.
    assertTrue(f.match(bundle("Weather station", "1.10", "ACME", "5000")));
    // size is a number: 99 is below 100, though not as text
    assertTrue(f.match(bundle("Weather station", "2.0", "other", "99")));
    // 1.9 is below 1.10 as a version, though above it as text
    assertFalse(f.match(bundle("Weather station", "1.9", "ACME", "5000")));
    assertFalse(f.match(bundle("Weather station", "2.0", "other", "5000")));
    // Fails on the lower-case name while matching is case-sensitive; the same bundle matches after
    // setCaseSensitive(false).
    assertFalse(f.match(bundle("weather station", "2.0", "ACME", "5")));
    Hashtable withState = bundle("Weather station", "2.0", "ACME", "5");
    withState.put("state", "3");
    assertFalse(f.match(withState));

    f.setCaseSensitive(false);
    assertTrue(f.match(bundle("weather station", "2.0", "ACME", "5")));

    f.setVersionPolicy(null);
    // Without a version policy the versions compare as text, and "1.9" is above "1.10" because '9'
    // is above '1'.
    assertTrue(f.match(bundle("Weather station", "1.9", "ACME", "5000")));
  }

  @Test
  public void strictComparisonsEscapesAndMasks() throws Exception {
    // \2a is an escaped '*', so the mask matches names containing a literal "a*"; both comparisons
    // are strict.
    Filter f = LDAP.createFilter("(|(size>1000)(&(name<m)(name=*a\\2a*)))");
    assertTrue(f.match(bundle("x", "1", "v", "1001")));
    // 1000 is not greater than 1000, and "x" has no "a*".
    assertFalse(f.match(bundle("x", "1", "v", "1000")));
    assertTrue(f.match(bundle("data*set", "1", "v", "1")));
    // the last part of a mask matches at the value's end, though it also stands earlier
    assertTrue(LDAP.createFilter("(name=*s)").match(bundle("sensors", "1", "v", "1")));
    // dataset lacks the literal '*', and zeta* contains "a*" but is not below m.
    assertFalse(f.match(bundle("dataset", "1", "v", "1")));
    assertFalse(f.match(bundle("zeta*", "1", "v", "1")));

    StringBuffer escaped = new StringBuffer("(name=");
    LDAP.escape(escaped, "a(b)*=c");
    // The value escaped by LDAP.escape must match itself literally, parentheses, '*' and '='
    // included.
    assertTrue(LDAP.createFilter(escaped.append(')').toString()).match(bundle("a(b)*=c", "1", "v", "1")));
  }

  @Test
  public void malformedFiltersAreRejected() {
    // Cases: missing closing parenthesis, no parentheses, empty attribute, bare text inside an
    // and, unescaped parentheses in a value, an invalid hex escape, and no operator.
    String[] bad = {"(a=b", "a=b", "(=bc)", "(&(a=b)c=d)", "(a=(b))", "(a=\\zz)", "(a)"};
    for (int i = 0; i < bad.length; i++) {
      try {
        LDAP.createFilter(bad[i]);
        fail(bad[i] + " was parsed");
      } catch (ManagementException expected) {
        // Either message form counts as a rejection; the message itself is shown if the check
        // fails.
        assertTrue(expected.getMessage(), expected.getMessage().startsWith("Filter cannot be parsed")
            || expected.getMessage().indexOf("non-escaped") > 0);
      }
    }
  }
}
