/*
 * Checks, for a SoftLRUTable and a SizedTable, that setValue on an entry from entrySet writes
 * through to the table, so get returns the new value and the size stays the same.
 */
package com.zalnoren.mprm.util.lru;

import static org.junit.Assert.assertEquals;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * The soft LRU tables, as a map.
 */
public class LRUTablesTest {

	@Test
	public void aValueSetThroughAnEntryIsTheOneTheTableGives() {
		Map[] tables = {new SoftLRUTable(10, false), new SizedTable(10, false)};
		for (int t = 0; t < tables.length; t++) {
			Map table = tables[t];
			table.put("a", "1");
			table.put("b", "2");
			for (Iterator i = table.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				entry.setValue(entry.getValue() + "!");
				// Checked inside the loop, right after each change.
				assertEquals(table.get(entry.getKey()), entry.getValue());
			}
			assertEquals("1!", table.get("a"));
			assertEquals("2!", table.get("b"));
			assertEquals(2, table.size());
		}
	}
}
