package javax.provisioning;

/**
 * Stand-in for the JSR 124 (Client Provisioning) API type, which no registry serves:
 * thrown when a provisioning request cannot be fulfilled.
 */
public class ProvisioningException extends Exception {

    public ProvisioningException() {
    }

    public ProvisioningException(String message) {
        super(message);
    }
}
