package com.zalnoren.mprm.backend.radmin.mtp;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;

/**
 * The metatypes of the configurations that the management server knows, by PID.
 */
public interface MetaTypeManagerServer {

    /**
     * @param locale the locale, or null for the default one
     * @return the provider, or null if the server knows none for the PID
     */
    public MetaTypeProviderInfo getMetaTypeProvider(String pid, String locale) throws ManagementException;
}
