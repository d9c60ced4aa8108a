package com.zalnoren.mprm.admin.softrepository.resolve;

/**
 * capability is space of values, with reference of a bundle that satisfy requirement
 *
 */
public interface Capability {
    
    /**
     * return name of the capability.For package requirements with multiple
     * versioning the value returned by getName is the package name of the capability
     * 
     * @return String name of the capability
     */
    String getName();
    
    /**
     * return value of the capability
     * 
     * @return String value of the capability
     */
    String getValue();
    
    /**
     * returns the provider bundle solution
     * the value is not null for capability that is currently preset into a bundle,
     * i.e. we have current Capability instance, which is equivalent to existing Capability
     * into graph bundles that are used for resolution calculation 
     * 
     * @return Bundle of the provider bundle
     */
    Bundle getProvidingBundle();

}
