/*
 * Translates control-unit and state-variable events from the device layer into BundleEvents for
 * one wrapped BundleListener, keeping only units of type mprm.osgi.bundle. For a unit that still
 * exists, it looks the unit up through the RemoteCUAdmin and forwards the event only when the
 * unit's location state variable is set. The admin, ControlImpl and gateway id are passed into
 * each BundleEventImpl so that its source can later be wrapped.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.event.ControlUnitEvent;
import com.zalnoren.mprm.admin.devices.event.MPRMControlUnitListener;
import com.zalnoren.mprm.admin.devices.event.MPRMStateVariableListener;
import com.zalnoren.mprm.admin.devices.event.StateVariableEvent;
import com.zalnoren.mprm.admin.gateways.BundleEvent;
import com.zalnoren.mprm.admin.gateways.BundleListener;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

public class BundleListenerAdapter implements MPRMControlUnitListener, MPRMStateVariableListener {

    private BundleListener wrapped;
    private RemoteCUAdmin cuAdmin;
    private ControlImpl controlImpl;
    private String gwId;

    public BundleListenerAdapter(BundleListener wrapped, RemoteCUAdmin cuAdmin, ControlImpl controlImpl, String gwId){
        this.wrapped = wrapped;
        this.cuAdmin = cuAdmin;
        this.gwId = gwId;
        this.controlImpl = controlImpl;
    }

    public void controlUnitEvent(ControlUnitEvent event) {
        //process only mprm.osgi.bundle
        if(event.getControlUnitType().equals("mprm.osgi.bundle")){

            String bundleCUID = event.getControlUnitId();
            // A removed unit (event type 2) is gone already: its event is passed on without a bundle.
            boolean removed = event.getEventType() == 2;
            ControlUnit cu = removed ? null : cuAdmin.getControlUnit("mprm.osgi.bundle", bundleCUID);
            // Reading location needs the live unit, so it is skipped for removed units.
            String location = removed ? null : (String)cu.queryStateVariable("location");
            //process only bundles with a location
            if(location != null || removed){
                BundleEvent bundleEvent = null;
                int type = event.getEventType();
                // Only event type 1 maps to bundle event 1; every other type, the removed type 2
                // included, maps to 16, so a removal yields code 16 with a null unit.
                if (type == 1) {
                    bundleEvent = new BundleEventImpl(1, cu, controlImpl, cuAdmin, gwId);
                } else {
                    bundleEvent = new BundleEventImpl(16, cu, controlImpl, cuAdmin, gwId);
                }
                wrapped.event(bundleEvent);
            }
        }
    }

    public void stateVariableChanged(StateVariableEvent stateVariableEvent) {
        //process only mprm.osgi.bundle
        if(stateVariableEvent.getDeviceType().equalsIgnoreCase("mprm.osgi.bundle")){

            String varId = stateVariableEvent.getVarId();
            if(varId.equalsIgnoreCase("state")){
                String bundleCUID = stateVariableEvent.getControlUnitId();
                ControlUnit cu = cuAdmin.getControlUnit("mprm.osgi.bundle", bundleCUID);
                String location = (String)cu.queryStateVariable("location");
                //process only bundles with a location
                if(location != null){
                    BundleEvent bundleEvent = null;
                    bundleEvent = new BundleEventImpl(2, cu, controlImpl, cuAdmin, gwId);
                    wrapped.event(bundleEvent);
                }
            }

        }
    }
}
