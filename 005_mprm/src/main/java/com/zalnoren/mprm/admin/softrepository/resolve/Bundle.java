package com.zalnoren.mprm.admin.softrepository.resolve;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;

/**
 * Describes entity that will be serviced by provisioning operations.
 * Bundle represent set ClientBundle instances dependent on each other.
 *
 */
public interface Bundle {

    /**
     * Bundle requirements are resolved.
     */
    public int RESOLUTION_SUCCESS = 0;

    /**
     * Some requirement(s) of the initial bundle is/are not resolved.
     */
    public int REQUIREMENTS_NOT_SATISFIED = 1;

    /**
     * Some bundles have unsolvable conflict.
     */
    public int CONFLICT_FOUND = 2;

    /**
     * User don't have an access to some ClientBundle.
     */
    public int USER_ACESS_DENIED = 3;


    /**
     * returns bundle requirements
     * 
     * @return Requirement[] the bundle requirements
     */
    Requirement[] getBundleRequirements();

    /**
     * Return failure code if resolution failed. It could be one of following codes:
     * REQUIREMENTS_NOT_SATISFIED
     * CONFLICT_FOUND
     * USER_ACESS_DENIED
     * 
     * 
     * @return int the status code
     */
    int getFailureCode();

    /**
     * Returns array that contain information why bundle resolution failed.
     * Each item of the array represent format addressable description of the 
     * failure cause.
     * 
     * @return Object[] the failure reason array 
     */
    Object[] getFailureReasons();
    
    /**
     * Retrieves ClientBundle representing software entity.
     * 
     * @return ClientBundle the bundle instance
     * @throws SoftwareRepositoryException
     */
    ClientBundle getClientBundle() throws SoftwareRepositoryException;
    
    /**
     * Retrieves ClientBundle id.
     * 
     * @return String id of the ClientBundle that represent current Bundle
     * @throws SoftwareRepositoryException
     */
    String getClientBundleID() throws SoftwareRepositoryException;


}
