package javax.provisioning;

import java.util.List;
import java.util.Set;

/**
 * Provides an interface onto the capabilities of a specific device.
 */

public interface Capabilities {
    /**
     * Returns the set of capability names that can be use with a call to
     * <code>getCapability</code>
     * @return a set of <code>String</code> objects corresponding to 
     * capability names 
     */
    Set getCapabilityNames();
    
    /**
     * Returns the value of the requested capability for the device. 
     * The exact meaning of values is determined by the implementation. 
     * If the requested capability is a number or a version, the value
     * will probably be returned as a List containing a single object
     * which is a String containing the value. 
     * In many cases, this List will contain a single String.
     * @param name the capability name as returned by 
     * <code>getCapabilityNames</code>
     * @return a list of <code>String</code> objects representing the capability
     * values
     */
    List getCapability(String name);

}
