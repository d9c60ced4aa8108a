package javax.provisioning;

/**
 * Controls how a deliverable may be selected for a device.
 * The implementation must provide methods consistent with the device 
 * match policy specified in the call to <code>getBundlesFor</code>.
 * Each implementation of this interface must provide a default
 * constructor.
 */
public interface MatchPolicy {

    /**
     * Performs a local check for match between the bundle descriptor 
     * and the filter of the match policy.
     * @param bundle the bundle descriptor
     * @return the value of the local match
     */
    float doMatch(BundleDescriptor bundle);                                
}
