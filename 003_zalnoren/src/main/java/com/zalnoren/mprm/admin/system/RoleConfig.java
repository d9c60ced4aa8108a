package com.zalnoren.mprm.admin.system;

import java.util.Dictionary;

/**
 * Abstract class which represents an OSGi configuration of a target with a scope.
 *
 */
public abstract class RoleConfig extends Dictionary {

    /**
     * Self explanatory method which should give access to a the scope which 
     * should be already implemented in the inheriting classes.
     * @return the scope of this particular Role Configuration.
     */
    public abstract String getScope();
}
