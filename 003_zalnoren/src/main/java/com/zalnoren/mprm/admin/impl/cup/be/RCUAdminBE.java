/*
 * Builds the backend remote admin by wiring an AdminProxy and a CUProxyBE to each other before
 * handing the AdminProxy to the inherited init.
 */
package com.zalnoren.mprm.admin.impl.cup.be;

import com.zalnoren.mprm.admin.impl.cup.radmin.AdminProxy;
import com.zalnoren.mprm.admin.impl.cup.radmin.RemoteCUAdminImpl;
import com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent;

import org.osgi.framework.BundleContext;

/**
 * Backend RemoteCUAdmin implementation.
 * Contains AdminProxy with backend ControlUnitProxy.
 */
public class RCUAdminBE extends RemoteCUAdminImpl {

    public RCUAdminBE( BundleContext bc, ControlUnitAgent dataProxy ) {
        AdminProxy adminProxy = new AdminProxy();
        CUProxyBE cuProxy = new CUProxyBE( bc, dataProxy, adminProxy );
        // A null error makes AdminProxy.getProxy return this proxy instead of throwing.
        adminProxy.setProxy( cuProxy, null );
        init( adminProxy );
    }
}
