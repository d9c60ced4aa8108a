package javax.provisioning;

/**
 * Interface onto the details of a specific fulfillment task.
 */

public interface FulfillmentTask {
    /**
     * Returns the delivery URI associated uniquely with this deliverable 
     * in the use of content indirection. 
     * This method always returns a completed URI with any 
     * encoding appropriate to the service URI having been applied already.
     * @return the delivery URI
     * @exception ProvisioningException indicates that the requested content 
     * indirection could not be performed.
     */
    
    String getDeliveryURI() throws ProvisioningException;
    
    /**
     * Returns a <code>String</code> that can be passed as an identifier in 
     * the service URL for the descriptorfile and subsequent delivery of the 
     * deliverable URLs. 
     * The string should be implemented in such a way that it is safe to 
     * include in a URL without any encoding. 
     * To guarantee uniqueness within the provisioning system a 
     * <code>UUID</code> may be used. A typical fulfillment ID 
     * for the service URL prefix: 
     * <tt>http://www.service.example/yourservice/c95ef2fc-b8d0-11d8-947d-000393e122a4</tt>
     * <p>
     * The fulfillment ID should have been unique up to the expiration of the 
     * fulfillment time of the fulfillment task so that the combination 
     * ID/user agent ID/timestamp is unique.
     * @return the fulfillment ID for this fulfillment task.
     */
    String getFulfillmentID(); 
    
    /**
     * Gets the bundle descriptor associated with a fulfillment task.
     * @return the bundle descriptor
     */
    BundleDescriptor getBundleDescriptor();
    
    /**
     * Gets a descriptor for the user agent and network based on technology
     * specific interpretation of the user agent and network.
     * @return a delivery context for this fulfillment task
     */
    DeliveryContext getDeliveryContext();
    
    /**
     * Gets the name of the delivery adapter responsible for handling this task.
     * @return the delivery adapter name
     */
    String getAdapterName();
    
    /**
     * Return the time that the fulfillment task expires. A value of 0
     * indicates no expiry condition.
     * @return the time that the fulfillment task expires
     */
    long getExpiryTime();
    
    /**
     * Determines whether a fulfillment task is expired.
     * @return true if the fulfillment task is expired otherwise false
     */
    boolean isExpired();

} // interface FulfillmentTask
