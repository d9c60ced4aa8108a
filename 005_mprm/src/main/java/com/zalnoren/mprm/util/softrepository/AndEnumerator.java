package com.zalnoren.mprm.util.softrepository;

import com.zalnoren.mprm.data.Enumerator;

/**
 * Merges sources so that only values present in every source are reported, each once. The sources
 * are expected in ascending order.
 */
public class AndEnumerator extends MergedEnumerator {
	
	public AndEnumerator(Enumerator[] e) {
		super(e);
	}

	/**
	 * Takes the largest current head as the candidate, then advances every other source up to it.
	 * If any source passes it, the search restarts from that larger head. Any exhausted source
	 * ends the enumeration.
	 */
	public boolean getNext() throws Exception {
		//find the maximum
		Comparable element = null;
		for (int i = 0; i < elements.length; i++) {
		  retrieve(i);
			if (elements[i] == null) {
				return false;
			}
			if (element == null) {
				element = elements[i];
			}
			else if (element.compareTo(elements[i]) < 0) {
				element = elements[i];
			}
		}
		if (element == null) {
			return false;
		}
		//find if there is common element with this value
		for (int i = 0; i < elements.length; i++) {
			while (elements[i] != null && element.compareTo(elements[i]) > 0)	{
				elements[i] = null;
				retrieve(i);
			}
			if (elements[i] == null) {
				return false;
			}
			if (element.compareTo(elements[i]) < 0) { //not equal
				// This source now holds a larger value, so the candidate cannot be common.
				// The search repeats from the first source with this larger value.
				element = elements[i];
				i = -1;
			}
		}
		//second pass - element is really common and can be reported
		cachedElement = element;
		// Every head equals the reported value, so all are consumed. The next call then fetches
		// fresh ones.
		for (int i = 0; i < elements.length; i++) {
			elements[i] = null;
		}
		return true;
	}

}
