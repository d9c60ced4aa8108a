package javax.provisioning;

/**
 * Controls how a deliverable may be selected for a device based on the
 * capabilities of the device. 
 * Each implementation of this interface must provide a default
 * constructor.
 */
public interface DeviceMatchPolicy extends MatchPolicy {
    
    /**
     * Gets the requirement name (e.g. JavaMIDPVersion) to which this 
     * match policy applies
     * @return the name of the device capability
     */
    String getRequirementName();
}
