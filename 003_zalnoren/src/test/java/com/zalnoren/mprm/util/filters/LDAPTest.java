/*
 * Checks LDAP filters in two ways: inside a ListenerRegistration, where the filter comes from its
 * event.custom.filter property, and directly from LDAP.createFilter. The tests cover and, or and
 * not, presence, wildcards, keys matched without regard to case, escaped characters, ordered
 * comparisons, and filters that fail to parse.
 */
package com.zalnoren.mprm.util.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.net.impl.event.rac.ListenerRegistration;

import java.util.Hashtable;

import org.junit.Test;

/**
 * LDAP filters as event listeners use them (event.custom.filter).
 */
public class LDAPTest {

	/**
	 * Reads the array as key, value pairs, so it needs an even length.
	 */
	private static Hashtable props(String[] keysAndValues) {
		Hashtable props = new Hashtable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			props.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return props;
	}

	private static ListenerRegistration listenerWithFilter(String filter) {
		return new ListenerRegistration(null, null, "mprm.alert.event", props(new String[] {"event.custom.filter", filter}));
	}

	@Test
	public void aListenerFilterSelectsEventsByTheirProperties() {
		// Matches when type is alert, when severity is high or gw starts with "gw-", and when no
		// muted key is present.
		ListenerRegistration reg = listenerWithFilter("(&(Type=alert)(|(severity=high)(gw=gw-*))(!(muted=*)))");

		assertTrue(reg.match(props(new String[] {"type", "alert", "severity", "high"}), null));
		// The keys "type" and "TYPE" both match "Type" in the filter, so key case is ignored.
		assertTrue(reg.match(props(new String[] {"TYPE", "alert", "gw", "gw-17"}), null));
		assertFalse(reg.match(props(new String[] {"type", "alert", "gw", "x-17", "severity", "low"}), null));
		assertFalse(reg.match(props(new String[] {"type", "alert", "severity", "high", "muted", "yes"}), null));
		assertFalse(reg.match(props(new String[] {"type", "log", "severity", "high"}), null));
		// Null properties match nothing.
		assertFalse(reg.match(null, null));
		// a filter that can't be parsed is dropped, so the listener gets every event
		assertTrue(listenerWithFilter("(type=alert").match(props(new String[] {"type", "log"}), null));
	}

	@Test
	public void escapesWildcardsAndOrderedComparisons() throws ManagementException {
		// "\2A" stands for a literal '*', so only the '*' after b is a wildcard.
		Filter star = LDAP.createFilter("(name=a\\2Ab*)");
		assertTrue(star.match(props(new String[] {"name", "a*bc"})));
		assertFalse(star.match(props(new String[] {"name", "axbc"})));
		// the last part of a mask matches at the value's end, though it also stands earlier
		assertTrue(LDAP.createFilter("(name=*.log)").match(props(new String[] {"name", "app.log.log"})));

		// "\28" and "\29" are escaped parentheses, which is why the value "(x)" matches.
		Filter range = LDAP.createFilter("(&(ver>=2)(ver<=5)(id=\\28x\\29))");
		assertTrue(range.match(props(new String[] {"ver", "3", "id", "(x)"})));
		assertFalse(range.match(props(new String[] {"ver", "6", "id", "(x)"})));
		// A missing ver fails both comparisons.
		assertFalse(range.match(props(new String[] {"id", "(x)"})));
	}

	@Test
	public void malformedFiltersAreRejected() {
		// Expected failures: an unclosed filter, an empty attribute, an unescaped parenthesis in a
		// value, stray text between operands, and an escape that is not hex.
		String[] bad = {"(type=alert", "(=alert)", "(a=(b))", "(&(a=1)x(b=2))", "(a=\\zz)"};
		for (int i = 0; i < bad.length; i++) {
			try {
				LDAP.createFilter(bad[i]);
				fail(bad[i]);
			} catch (ManagementException expected) {
			}
		}
	}
}
