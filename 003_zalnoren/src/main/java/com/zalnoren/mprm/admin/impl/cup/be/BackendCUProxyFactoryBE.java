/*
 * Creates backend control unit proxies. The bundle context and agent given at construction are
 * shared, and createBackendControlUnitProxy builds a new CUProxyBE around them for each
 * application.
 */
package com.zalnoren.mprm.admin.impl.cup.be;

import com.zalnoren.mprm.admin.systemcu.BackendControlUnitProxyFactory;
import com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent;
import com.zalnoren.mprm.common.ManagementException;

import org.welnetra.services.cup.ControlUnitProxy;
import org.welnetra.services.cup.RemoteControlUnitAdminApplication;
import org.osgi.framework.BundleContext;

/**
 * Backend ControlUnitProxy factory.
 * Creates new proxies of type <code>CUProxyBE</code>
 */
public class BackendCUProxyFactoryBE implements BackendControlUnitProxyFactory
{
    private BundleContext bc;
    private ControlUnitAgent dataProxy;

    public BackendCUProxyFactoryBE( BundleContext bc, ControlUnitAgent agent ) {
        this.bc = bc;
        dataProxy = agent;
    }

    /**
     * Each call returns a fresh proxy; nothing is cached or reused between applications.
     */
    public ControlUnitProxy createBackendControlUnitProxy( RemoteControlUnitAdminApplication cuApplication ) throws ManagementException {
        return new CUProxyBE( bc, dataProxy, cuApplication );
    }
}
