package com.zalnoren.mprm.gateway.config;

/**
 * Configuration keys of the gateway's management agent, shared by the gateway registration
 * properties.
 */
public interface PRMConfigConstants {
}
