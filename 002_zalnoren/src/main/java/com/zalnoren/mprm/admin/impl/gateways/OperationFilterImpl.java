package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationFilter;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Gateway view of an operations-package filter. listOperations and getFilter delegate to it.
 */
public class OperationFilterImpl implements OperationFilter {
	private com.zalnoren.mprm.admin.operations.OperationFilter of;
	
	public OperationFilterImpl (com.zalnoren.mprm.admin.operations.OperationFilter of) {
		this.of = of;
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationFilter#listOperations()
	 */
	public Enumerator listOperations () throws ManagementException {
		// The enumerator is not wrapped in OperationEnumerator, so its elements are whatever the
		// source filter yields.
		return of.listOperations();
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationFilter#match(Operation)
	 */
	public boolean match (Operation operation) throws ManagementException {
		return false;
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.OperationFilter#getFilter()
	 */
	public String getFilter () {
		return of.getFilter();
	}
}
