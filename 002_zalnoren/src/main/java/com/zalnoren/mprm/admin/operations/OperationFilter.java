package com.zalnoren.mprm.admin.operations;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * A filter over the operations of the operation manager.
 */
public interface OperationFilter {

    /**
     * @return an enumerator of the matching Operation objects
     */
    public Enumerator listOperations() throws ManagementException;

    public String getFilter();
}
