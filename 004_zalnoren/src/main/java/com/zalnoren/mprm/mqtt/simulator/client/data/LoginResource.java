package com.zalnoren.mprm.mqtt.simulator.client.data;

import java.util.Map;

public class LoginResource extends BasicResource {

    private Map<String, Object> loginProperties;

    /**
     * Get the properties needed for logging-in into backend
     * 
     * @return Map of properties and their values, where only the string values such as name, token etc. are allowed
     */
    public Map<String, Object> getLoginProperties() {
        return loginProperties;
    }

    /**
     * Set the properties needed for logging-in into backend
     * 
     * @param loginProperties Map of properties and their values, where only the string values such as name, token etc.
     *            are allowed
     */
    public void setLoginProperties(Map<String, Object> loginProperties) {
        this.loginProperties = loginProperties;
    }

}
