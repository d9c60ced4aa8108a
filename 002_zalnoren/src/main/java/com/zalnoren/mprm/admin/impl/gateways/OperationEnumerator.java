/*
 * Wraps an Enumerator of operation-layer Operation objects so that each element comes out as a
 * gateway-level OperationImpl; hasMoreElements and close pass straight through to the source.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.operations.Operation;
import com.zalnoren.mprm.data.Enumerator;

public class OperationEnumerator implements Enumerator {
	private Enumerator source;

	public OperationEnumerator (Enumerator source) {
		this.source = source;
	}

	/**
	 * @see com.zalnoren.mprm.data.Enumerator#close()
	 */
	public void close () {
		source.close();
	}

	/**
	 * @see com.zalnoren.mprm.data.Enumerator#hasMoreElements()
	 */
	public boolean hasMoreElements () throws Exception {
		return source.hasMoreElements();
	}

	/**
	 * @see com.zalnoren.mprm.data.Enumerator#nextElement()
	 */
	public Object nextElement () throws Exception {
		// A source element of any other type fails here with ClassCastException. Each call returns
		// a new wrapper.
		Operation op = (Operation)source.nextElement();
		return new OperationImpl(op);
	}
}
