/*
 * Wraps an operation-layer filter. Listing yields gateway-level operations through
 * OperationEnumerator, getFilter passes the filter string through, and match scans the listed
 * operations for one with an equal id.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationFilter;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

public class OperationFilterImpl implements OperationFilter {
	private com.zalnoren.mprm.admin.operations.OperationFilter of;
	
	public OperationFilterImpl (com.zalnoren.mprm.admin.operations.OperationFilter of) {
		this.of = of;
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationFilter#listOperations()
	 */
	public Enumerator listOperations () throws ManagementException {
		return new OperationEnumerator(of.listOperations());
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationFilter#match(Operation)
	 */
	public boolean match (Operation operation) throws ManagementException {
		// The operation matches when its id is among the filter's operations.
		Enumerator operations = listOperations();
		// The enumerator is closed in finally on every path, including the early true return and
		// any thrown exception.
		try {
			while (operations.hasMoreElements()) {
				// The cast holds because OperationEnumerator yields OperationImpl. Ids are
				// compared with String.equals, and an empty listing falls through to false.
				if (((Operation) operations.nextElement()).getOperationId().equals(operation.getOperationId())) {
					return true;
				}
			}
			return false;
		} catch (ManagementException e) {
			// A ManagementException is rethrown unchanged so it is not wrapped twice. Other
			// exceptions from the Enumerator, whose methods declare Exception, are wrapped.
			throw e;
		} catch (Exception e) {
			throw new ManagementException(e);
		} finally {
			operations.close();
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationFilter#getFilter()
	 */
	public String getFilter () {
		return of.getFilter();
	}
}
