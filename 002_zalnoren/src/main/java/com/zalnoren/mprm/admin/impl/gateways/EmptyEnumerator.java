/*
 * An Enumerator with no elements: hasMoreElements is always false, and nextElement always throws.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.data.Enumerator;

public class EmptyEnumerator implements Enumerator {

	public void close() {
		//do nothing!
	}

	public boolean hasMoreElements() throws Exception {
		return false;
	}

	public Object nextElement() throws Exception {
		throw new Exception("No more elements.");
	}

}
