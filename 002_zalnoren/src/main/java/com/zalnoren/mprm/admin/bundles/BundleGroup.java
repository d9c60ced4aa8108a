package com.zalnoren.mprm.admin.bundles;

import com.zalnoren.mprm.common.ManagementException;

/**
 * A named group of inventory bundles that are installed together.
 */
public interface BundleGroup {

    public String getName() throws ManagementException;

    public Bundle[] getAllBundles() throws ManagementException;
}
