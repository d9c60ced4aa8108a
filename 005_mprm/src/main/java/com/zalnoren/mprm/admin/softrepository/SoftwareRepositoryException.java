/*
 * Signals software repository failures; each constructor passes nothing, a message or a cause
 * straight to ManagementException without adding state.
 */
package com.zalnoren.mprm.admin.softrepository;

import com.zalnoren.mprm.common.ManagementException;

/**
 * Exception for failures of the software repository.
 */
public class SoftwareRepositoryException extends ManagementException {

	public SoftwareRepositoryException() {
		super();
	}

	public SoftwareRepositoryException(String msg) {
		super(msg);
	}

	/**
	 * Wraps a lower-level throwable so it can be rethrown as a repository failure.
	 */
	public SoftwareRepositoryException(Throwable th) {
		super(th);
	}
}
