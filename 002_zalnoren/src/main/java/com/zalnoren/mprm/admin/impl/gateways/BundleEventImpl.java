/*
 * Immutable bundle event built by BundleListenerAdapter. It carries the event code and, unless the
 * bundle's unit was removed, the control unit together with the admin, control and gateway id
 * needed to wrap that unit as a DeployedBundle on demand.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.gateways.BundleEvent;
import com.zalnoren.mprm.admin.gateways.DeployedBundle;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

public class BundleEventImpl implements BundleEvent {
    /**
     * One of the codes the adapter passes (1, 2 or 16); the constructor takes it unchecked.
     */
    private int type;
    private ControlUnit cu;
    private String gwId;
    private ControlImpl controlImpl;
    private RemoteCUAdmin cuAdmin;

    public BundleEventImpl(int type, ControlUnit cu, ControlImpl controlImpl, RemoteCUAdmin cuAdmin, String gwId){
        this.type = type;
        this.cu = cu;
        this.cuAdmin = cuAdmin;
        this.gwId = gwId;
        this.controlImpl = controlImpl;
    }

    public int getType() {
        return type;
    }

    /**
     * Each call returns a new DeployedBundleImpl, never a cached one; null for a bundle whose unit
     * is gone.
     */
    public DeployedBundle getSource() {
        return cu == null ? null : new DeployedBundleImpl(cu, cuAdmin, controlImpl, gwId);
    }
}
