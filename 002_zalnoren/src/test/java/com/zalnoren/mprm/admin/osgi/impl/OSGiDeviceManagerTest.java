/*
 * Drives OSGiDeviceManagerImpl over recording fakes of the device and operation managers and
 * checks how bundle listeners are turned into device-manager registrations. The fakes answer the
 * calls the manager makes and record the calls it sends. The test reads the registered adapter
 * back out of the recorded arguments and feeds it events by hand. Listeners added on one bundle
 * register at that device's path and see only that bundle's events, while a listener on the
 * manager registers at the root and sees any device.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalnoren.mprm.admin.Fake;
import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.devices.event.ControlUnitEvent;
import com.zalnoren.mprm.admin.devices.event.MPRMControlUnitListener;
import com.zalnoren.mprm.admin.devices.event.MPRMStateVariableListener;
import com.zalnoren.mprm.admin.devices.event.StateVariableEvent;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.admin.osgi.OSGiBundle;
import com.zalnoren.mprm.admin.osgi.OSGiBundleEvent;
import com.zalnoren.mprm.admin.osgi.OSGiBundleListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

public class OSGiDeviceManagerTest {

    private final Fake dm = new Fake();
    private final Fake om = new Fake();
    private final OSGiDeviceManagerImpl manager =
            new OSGiDeviceManagerImpl(dm.proxy(DeviceManager.class), om.proxy(OperationManager.class));

    /**
     * The device manager answers with the gateway node when asked for a unit of type
     * mprm.osgi.device and with bundle b1 for any other unit; b1 reports the string 32 for its
     * state variable.
     */
    public OSGiDeviceManagerTest() {
        DeviceNode gw1 = new Fake().answer("getId", "gw1").answer("getPath", "/g/gw1").proxy(DeviceNode.class);
        DeviceControlUnit b1 = new Fake().answer("getId", "b1").answer("getType", "mprm.osgi.bundle")
                .answer("queryStateVariable", (Fake.Answer) a -> "state".equals(a[0]) ? "32" : null)
                .proxy(DeviceControlUnit.class);
        dm.answer("getControlUnit", (Fake.Answer) a -> ((ControlUnitID) a[0]).getControlUnitType().equals("mprm.osgi.device") ? gw1 : b1)
                .answer("getCUAdminToComponentsOf", new Fake().answer("getControlUnit", b1).proxy(RemoteCUAdmin.class))
                .answer("getRoot", new Fake().answer("getPath", "/").proxy(DeviceGroup.class));
    }

    /**
     * Builds a change of the state variable from the unit type, device id and unit id, the three
     * values the adapter compares.
     */
    private static StateVariableEvent changed(String cuType, String deviceId, String cuId) {
        return new Fake().answer("getDeviceType", cuType).answer("getDeviceId", deviceId).answer("getControlUnitId", cuId)
                .answer("getVarId", "state").proxy(StateVariableEvent.class);
    }

    @Test
    public void listenerAdaptersPickTheEventsOfTheirUnits() throws Exception {
        OSGiBundle bundle = manager.getOSGiDevice("gw1").getOSGiBundle("b1");
        List<OSGiBundleEvent> events = new ArrayList<OSGiBundleEvent>();
        OSGiBundleListener listener = events::add;
        bundle.addOSGiBundleListener(listener);
        // Adding the same listener twice still leads to one registration, at the device path
        // /g/gw1.
        bundle.addOSGiBundleListener(listener);
        assertEquals(1, dm.count("registerControlUnitListener"));
        assertEquals("/g/gw1", dm.last("registerControlUnitListener")[0]);

        // The second argument of the state-variable registration is the adapter, which also serves
        // as the control-unit listener.
        MPRMStateVariableListener adapter = (MPRMStateVariableListener) dm.last("registerStateVariableListener")[1];
        // Only the first of these four changes matches b1 on gw1 with the bundle type; the other
        // three differ in unit id, device id or unit type and are dropped.
        adapter.stateVariableChanged(changed("mprm.osgi.bundle", "gw1", "b1"));
        adapter.stateVariableChanged(changed("mprm.osgi.bundle", "gw1", "b2"));
        adapter.stateVariableChanged(changed("mprm.osgi.bundle", "gw2", "b1"));
        adapter.stateVariableChanged(changed("mprm.osgi.service", "gw1", "b1"));
        ((MPRMControlUnitListener) adapter).controlUnitEvent(new Fake().answer("getControlUnitType", "mprm.osgi.bundle")
                .answer("getDeviceId", "gw1").answer("getControlUnitId", "b1").answer("getEventType", 2)
                .proxy(ControlUnitEvent.class));
        // Two events reach the listener: the state change, given event type 3 and the attribute
        // name state, and the unit event, which keeps its type 2.
        assertEquals(2, events.size());
        assertEquals(3, events.get(0).getEventType());
        assertEquals("state", events.get(0).getChangedAttribute());
        // The state string 32 from b1 is read back as the int 32.
        assertEquals(32, events.get(0).getOSGiBundle().getState());
        assertEquals(2, events.get(1).getEventType());
        // The unit event carries no bundle object.
        assertNull(events.get(1).getOSGiBundle());

        manager.addOSGiBundleListener(listener);
        // A manager-wide listener registers at the root path and accepts events from any gateway,
        // here gw2.
        assertEquals("/", dm.last("registerControlUnitListener")[0]);
        ((MPRMStateVariableListener) dm.last("registerStateVariableListener")[1]).stateVariableChanged(changed("mprm.osgi.bundle", "gw2", "b7"));
        assertEquals(3, events.size());
        assertEquals("gw2", events.get(2).getOSGiDeviceId());

        bundle.removeOSGiBundleListener(listener);
        // Removing the listener from the bundle unregisters the same adapter that was registered,
        // compared by equals.
        assertEquals(adapter, dm.last("unregisterControlUnitListener")[0]);
    }
}
