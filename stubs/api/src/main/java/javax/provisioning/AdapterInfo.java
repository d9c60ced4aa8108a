package javax.provisioning;

/**
 * Provides descriptive information about an adapter 
 *
 */
public interface AdapterInfo {

    /**
     * Get the name of the adapter. The name should be unique within a 
     * target system.
     * @return the adapter name 
     */
    String getAdapterName();

    /**
     * Get the extension to be used for the descriptor file for this type
     * of adapter. For example, ".jad", for Java Application Descriptors or
     * ".star" for Applet Transfer Archive Records 
     * @return the file extension 
     */
    String getDescriptorFileExtension();

    /**
     * Get the mime type associated with the descriptor file for this 
     * type of adapter. 
     * @return the mime type 
     */
    String getDescriptorFileMimeType();

    /**
     * Get the default period of time that this adapter will
     * allow before expiring fulfillment tasks. Once a fulfillment task has
     * expired, it cannot be fulfilled and should be removed.
     * @return the fulfillment duration
     */
    long getDefaultFulfillmentDuration();  

}
