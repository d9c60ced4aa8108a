package javax.provisioning;

/**
 * An interface onto a context intended for interrogating the conditions under
 * which pending content can be downloaded to a consuming device. Tests for 
 * this class should be carried when deciding on the content to be 
 * delivered at a given time, rather than at the time that a fulfillment task 
 * is generated, which may be hours or days earlier.
 */
public interface DeliveryContext {
    /**
     * Gets a descriptor for the user agent
     * @return a descriptor for the user agent
     */
    String getUser();
    
    /**
     * The mapping between this String and the user agent is implementation
     * defined.
     * @return a descriptor for the device instance
     */
    String getNetworkID();
    
    /**
     * Returns the device capabilities
     * @return the device capabilities
     */
    Capabilities getDeviceCapabilities();

}
