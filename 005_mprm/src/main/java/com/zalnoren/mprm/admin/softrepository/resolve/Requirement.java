package com.zalnoren.mprm.admin.softrepository.resolve;

/**
 * 
 * Requrement following resolution result schema described by ResolutionResult interface
 *
 */
public interface Requirement {

    /**
     * return true if the requirement is initial requirement
     * 
     * @return boolean true if initial requirement
     */
    boolean isInitial();

    /**
     * return true if requires to indicate that requirement is optional
     * 
     * @return boolean true if the requirement is optional
     */
    boolean isOptional();

    /**
     * return true if the requirement has multiple value
     * 
     * @return boolean true if the requirement has multiple value
     */
    boolean isMultiple();

    /**
     * return true if requirement is extend requirement,
     * Extension bundle may update the initial bundle
     * 
     * @return boolean true if requirement is extend requirement
     */
    boolean isExtend();
    

    /**
     * return true if requirement could satisfied, return false if the current requirement
     * can't be resolved.
     * 
     * @return boolean true if requirement could satisfied
     */
    boolean canBeSatisfied();
    
    /**
     * returns array of bundles that could satisfy the current requirement
     * 
     * @return array of bundles
     */
    Bundle[] getSatisfyingBundles();

    /**
     * return array of float numbers (between 0 and 1) representing compatibility between
     * the requirement and satisfied bundles
     * 
     * @return the float array
     */
    float[] getSatisfyingBundleRatios();

    /**
     * return the name of the initial requirement
     * 
     * @return String name of the initial requirement
     */
    String getName();

    /**
     * return the value of the initial requirement
     * 
     * @return String the value of the initial requirement
     */
    String getValue();


}
