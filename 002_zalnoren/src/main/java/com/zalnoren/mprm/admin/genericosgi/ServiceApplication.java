package com.zalnoren.mprm.admin.genericosgi;

import com.zalnoren.mprm.common.ManagementException;

/**
 * A service application installed on an OSGi device.
 */
public interface ServiceApplication {

    public String getName();

    public String getServiceID();

    public int getState();

    public String getDescription();

    public String getVersion();

    public void uninstallApplication() throws ManagementException;

    public void updateApplication() throws ManagementException;

    public void startApplication() throws ManagementException;

    public void stopApplication() throws ManagementException;

    public void addServiceApplicationListener(ServiceApplicationListener listener) throws ManagementException;

    public void removeServiceApplicationListener(ServiceApplicationListener listener);
}
