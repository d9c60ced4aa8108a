package com.zalnoren.mprm.admin.impl.cu2java;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Vector;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

/**
 * Base of the Java objects for one component unit of a device, such as a bundle or a
 * configuration.
 */
public abstract class ControlUnitBaseImpl {

    protected DeviceCUBaseImpl deviceCU;
    private ControlUnit cu;

    protected ControlUnitBaseImpl(DeviceCUBaseImpl deviceCU, ControlUnit cu) {
        this.deviceCU = deviceCU;
        this.cu = cu;
    }

    public String getDeviceId() {
        return deviceCU.getId();
    }

    public DeviceCUBaseImpl getDeviceCU() {
        return deviceCU;
    }

    protected Object queryStateVar(String varId) {
        return cu.queryStateVariable(varId);
    }

    protected Object invoke(String actionId, Object arg) throws ManagementException {
        return DeviceCUBaseImpl.invoke(cu, actionId, arg);
    }

    /**
     * @return the ids of the sub units of the type
     */
    protected String[] getChildCUs(String cuType) throws ManagementException {
        return getChildCUs(new String[] {cuType});
    }

    /**
     * Follows a path of unit types down from this unit, e.g. a bundle's configuration root and then
     * its configurations.
     * @return the ids of the units of the last type on the path
     */
    protected String[] getChildCUs(String[] typePath) throws ManagementException {
        RemoteCUAdmin cuAdmin = deviceCU.getCUAdmin();
        String parentType = cu.getType();
        String[] ids = new String[] {cu.getId()};
        for (int i = 0; i < typePath.length; i++) {
            Vector children = new Vector();
            for (int j = 0; j < ids.length; j++) {
                String[] sub = cuAdmin.getSubControlUnits(parentType, ids[j], typePath[i]);
                for (int k = 0; sub != null && k < sub.length; k++) {
                    children.addElement(sub[k]);
                }
            }
            ids = (String[]) children.toArray(new String[children.size()]);
            parentType = typePath[i];
        }
        return ids;
    }

    /**
     * Registers an adapter for the events of this unit alone.
     */
    protected void registerListenerForThisInstance(CUListenerAdapterBase adapter) throws ManagementException {
        adapter.cuId = cu.getId();
        deviceCU.registerComponentListener(adapter, cu.getType());
    }

    protected void unregisterListener(CUListenerAdapterBase adapter) {
        deviceCU.unregisterListener(adapter);
    }
}
