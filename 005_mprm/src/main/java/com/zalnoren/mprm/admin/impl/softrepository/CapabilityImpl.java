package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.resolve.Bundle;
import com.zalnoren.mprm.admin.softrepository.resolve.Capability;

/**
 * The class implements interface Capability which represents a requirement 
   for another bundle that may be used by some bundle.
 */
public class CapabilityImpl implements Capability {
    
    /**
     * Capability's name
     */ 
    String name=null;
    
    /**
     * Capability's value
     */ 
    String value=null;
    
    /**
     * Providing bundle
     */
    Bundle providing = null; 

    
    /**
     * Constructor with three parameters
     * @param name capability's name 
     * @param value capability's value
     * @param providing providing bundle
     */
    public CapabilityImpl(String name, String value, Bundle providing){
	// Values are stored as given. Both value and providing may be null, and getProvidingBundle
	// then reports no provider.
	this.name = name;
	this.value = value;
	this.providing = providing;
    }

    /**
     * Gets the Capability's name
     *
     * @return name of the capability
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the capability's value.
     * 
     * @return the capability's value or null
     */
    public String getValue() {
	return value;
    }

    /**
     * Gets the bundle that may resolve this capability
     * 
     * @return The bundle that provides this capability.
     * <code>null</code> if currently no provider bundle is found.
     */
    public Bundle getProvidingBundle() {
	return providing;
    }
}
