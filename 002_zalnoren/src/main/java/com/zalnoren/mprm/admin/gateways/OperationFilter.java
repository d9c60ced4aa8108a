package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * Encapsulates the filter for operations
 *
 */
public
interface OperationFilter {
	/**
	 * Gets all operations as a filter definition.
	 * @return an instance of Enumerator containing all operations. 
	 * @throws ManagementException when system error
	 */
   public Enumerator listOperations() throws ManagementException;

   
	/**
	 * Tests if the operation is matching the filter
	 * @param operation the operation to use in the filter matching
	 * @return true if matches
	 */
   public boolean match(Operation operation) throws ManagementException;
   
	/**
	 * Return the text representation of the filter
	 * @return the filter representation
	 */
   public String getFilter();
 }
