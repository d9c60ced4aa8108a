package com.zalnoren.mprm.admin.bundles;

import com.zalnoren.mprm.common.ManagementException;

import org.osgi.service.metatype.MetaTypeProvider;

/**
 * A bundle as the management server knows it: its manifest headers, its entry in the inventory
 * and the metatypes of its configurations.
 */
public interface BundleDefinition extends com.zalnoren.admin.framework.BundleDefinition {

    public String[] getExportServices();

    public String[] getImportServices();

    public boolean isInventory() throws ManagementException;

    /**
     * @return the content id of the bundle in the inventory, or null
     */
    public String getInventoryLocation() throws ManagementException;

    public MetaTypeProvider[] getMetaTypeProviders() throws ManagementException;

    public MetaTypeProvider[] getFactoryMetaTypeProviders() throws ManagementException;

    public MetaTypeProvider getMetaTypeProvider(String pid) throws ManagementException;

    /**
     * @return true if both have the same name and vendor
     */
    public boolean compareIgnoreVersion(BundleDefinition bundle);

    public int compareVersions(BundleDefinition bundle);
}
