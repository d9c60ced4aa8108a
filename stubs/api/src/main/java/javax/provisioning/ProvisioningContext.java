package javax.provisioning;

/**
 * Stand-in for the JSR 124 (Client Provisioning) API type, which no registry serves:
 * the provisioning server's context handed to a delivery component at its start.
 */
public interface ProvisioningContext {
}
