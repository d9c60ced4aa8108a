package com.zalnoren.mprm.admin.genericosgi;

import com.zalnoren.mprm.common.ManagementException;

/**
 * An OSGi device as any management system sees it: listeners for the device and for its bundles,
 * configurations and service applications.
 */
public interface GenericOSGiDevice {

    public void addGenericOSGiDeviceListener(GenericOSGiDeviceListener listener) throws ManagementException;

    public void removeGenericOSGiDeviceListener(GenericOSGiDeviceListener listener);

    public void addOSGiBundleListener(OSGiBundleListener listener) throws ManagementException;

    public void removeOSGiBundleListener(OSGiBundleListener listener);

    public void addConfigurationListener(ConfigurationListener listener) throws ManagementException;

    public void removeConfigurationListener(ConfigurationListener listener);

    public void addServiceApplicationListener(ServiceApplicationListener listener) throws ManagementException;

    public void removeServiceApplicationListener(ServiceApplicationListener listener);
}
