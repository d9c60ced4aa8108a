package com.zalnoren.mprm.gateway.platform;

import java.util.Dictionary;

/**
 * Implementations supply the gateway capability properties as a Dictionary.
 */
public interface CapabilityProvider {
    /**
     * Returns properties describing the gateway capabilities.
     *
     * @return Dictionary of the gateway capabilities
     */

    Dictionary getCapabilities();
}
