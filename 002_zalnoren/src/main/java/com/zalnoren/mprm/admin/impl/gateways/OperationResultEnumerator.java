/*
 * Wraps an Enumerator of operation-layer OperationResult objects so that each element comes out as
 * a gateway-level OperationResultImpl. OperationImpl uses it for error and warning results, and
 * close and hasMoreElements pass through to the source.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.operations.OperationResult;
import com.zalnoren.mprm.data.Enumerator;

public class OperationResultEnumerator implements Enumerator {
	private Enumerator source;

	public OperationResultEnumerator (Enumerator source) {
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
		OperationResult or = (OperationResult)source.nextElement();
		return new OperationResultImpl(or);
	}
}
