package com.zalnoren.mprm.admin.genericosgi;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * A bundle installed on an OSGi device.
 */
public interface OSGiBundle {

    public String getLocation();

    public long getBundleID();

    public int getState();

    public Dictionary getManifest();

    public void uninstallBundle() throws ManagementException;

    public void start() throws ManagementException;

    public void stop() throws ManagementException;

    public void update(String location, boolean smartUpdate) throws ManagementException;

    public void addOSGiBundleListener(OSGiBundleListener listener) throws ManagementException;

    public void removeOSGiBundleListener(OSGiBundleListener listener);
}
