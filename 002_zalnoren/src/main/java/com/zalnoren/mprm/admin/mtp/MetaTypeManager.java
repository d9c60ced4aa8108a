package com.zalnoren.mprm.admin.mtp;

import com.zalnoren.mprm.common.ManagementException;

import org.osgi.service.metatype.MetaTypeProvider;

/**
 * The metatypes of configurations known to the management server. Obtained with
 * <code>RemoteAccessClient.getService(MetaTypeManager.class.getName())</code>.
 */
public interface MetaTypeManager {

    /**
     * @param locale the locale, or null for the default one
     * @return the provider for the pid, or null
     */
    public MetaTypeProvider getMetaTypeProvider(String pid, String locale) throws ManagementException;
}
