package com.zalnoren.mprm.admin.genericosgi;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * A configuration of an OSGi device.
 */
public interface Configuration {

    public String getConfigurationPID();

    public void removeConfiguration() throws ManagementException;

    public void setProperty(String name, String value) throws ManagementException;

    public void replaceConfiguration(Dictionary properties) throws ManagementException;

    public void addConfigurationListener(ConfigurationListener listener) throws ManagementException;

    public void removeConfigurationListener(ConfigurationListener listener);
}
