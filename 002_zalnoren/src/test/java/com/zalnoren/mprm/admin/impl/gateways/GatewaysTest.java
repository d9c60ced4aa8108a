package com.zalnoren.mprm.admin.impl.gateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mprm.admin.Fake;
import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.devices.event.MPRMStateVariableListener;
import com.zalnoren.mprm.admin.devices.event.StateVariableEvent;
import com.zalnoren.mprm.admin.gateways.BundleEvent;
import com.zalnoren.mprm.admin.gateways.Gateway;
import com.zalnoren.mprm.admin.gateways.GatewayGroup;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationPermanentOptions;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.commands.composite.ScriptCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

public class GatewaysTest {

    private final Fake dm = new Fake();
    private final Fake om = new Fake();
    private final ControlImpl control = new ControlImpl(dm.proxy(DeviceManager.class), om.proxy(OperationManager.class), null);

    @Test
    public void registeredGatewayIsTheCreatedDeviceUnit() throws Exception {
        DeviceNode node = new Fake().answer("queryStateVariable", (Fake.Answer) a -> "status".equals(a[0]) ? "Online" : null)
                .proxy(DeviceNode.class);
        dm.answer("createControlUnit", "gw1").answer("getControlUnit", node);
        Properties props = new Properties();
        props.put("provisioning.spid", "gw1");

        Gateway gateway = control.registerGateway("/g", props, true);

        Object[] create = dm.last("createControlUnit");
        assertEquals("/g", create[0]);
        assertEquals("$create.register.device", create[2]);
        assertEquals("gw1", ((Object[]) create[3])[0]);
        assertEquals(new ControlUnitID("mprm.osgi.device", "gw1"), dm.last("getControlUnit")[0]);
        assertEquals("gw1", gateway.getGatewayId());
        assertTrue(gateway.isOnline());
    }

    @Test
    public void bundleListenerHearsStateChangesOfBundlesWithALocation() throws Exception {
        ControlUnit bundle = new Fake().answer("queryStateVariable", "x.jar").proxy(ControlUnit.class);
        dm.answer("getCUAdminToComponentsOf", new Fake().answer("getControlUnit", bundle).proxy(RemoteCUAdmin.class));
        Gateway gateway = new GatewayImpl(control, new Fake().answer("getPath", "/g/gw1").proxy(DeviceNode.class), "gw1",
                new ControlUnitID("mprm.osgi.device", "gw1"));
        List<BundleEvent> events = new ArrayList<BundleEvent>();
        gateway.addBundleListener(events::add);

        assertEquals("/g/gw1", dm.last("registerControlUnitListener")[0]);
        MPRMStateVariableListener adapter = (MPRMStateVariableListener) dm.last("registerStateVariableListener")[1];
        Fake event = new Fake().answer("getDeviceType", "mprm.osgi.bundle").answer("getControlUnitId", "b1");
        adapter.stateVariableChanged(event.answer("getVarId", "location").proxy(StateVariableEvent.class));
        adapter.stateVariableChanged(event.answer("getVarId", "state").proxy(StateVariableEvent.class));
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).getType());
    }

    @Test
    public void groupOperationRunsAScriptInTheGroupContext() throws Exception {
        Fake operation = new Fake();
        om.answer("createOperation", operation.proxy(com.zalnoren.mprm.admin.operations.Operation.class));
        dm.answer("getNode", new Fake().answer("getPath", "/g").proxy(DeviceGroup.class));
        GatewayGroup group = (GatewayGroup) control.getNode("/g");

        Operation op = group.installBundle("(ID==\"gw1\")", "x.jar", true, false);

        Object[] create = om.last("createOperation");
        assertEquals("INSTALL (\"x.jar\"); ON ((ID==\"gw1\"));", ((ScriptCommand) create[1]).getScript());
        assertEquals("/g", create[2]);
        assertEquals(1, operation.count("start"));

        OperationPermanentOptions options = new OperationPermanentOptions();
        options.setOption(OperationPermanentOptions.EXECUTE_ON_CONNECT, true);
        op.setPermanent(options);
        assertEquals(OperationPermanentOptions.EXECUTE_ON_CONNECT,
                ((OperationPermanentOptions) operation.last("setPermanent")[0]).getOptions());
    }
}
