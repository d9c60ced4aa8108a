package com.zalnoren.mprm.admin.genericosgi;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * A configuration factory of an OSGi device.
 */
public interface ConfigurationFactory {

    public String getFactoryPID();

    public void createConfiguration(Dictionary properties) throws ManagementException;
}
