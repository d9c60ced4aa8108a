package com.zalnoren.mprm.gateway.provisioning;

/**
 * The storage of the gateway's provisioning data.
 */
public interface ProvisioningStorage {
}
