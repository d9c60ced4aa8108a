/*
 * Tests ControlImpl against Fake proxies of the device and operation managers. The fakes' answers
 * decide which node getNode returns, and their recorded calls show the script command and
 * arguments that ControlImpl passed on.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import static org.junit.Assert.assertEquals;

import com.zalnoren.mprm.admin.Fake;
import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.gateways.Gateway;
import com.zalnoren.mprm.admin.gateways.GatewayGroup;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationPermanentOptions;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.commands.composite.ScriptCommand;

import org.junit.Test;

public class GatewaysTest {

    private final Fake dm = new Fake();
    private final Fake om = new Fake();
    /**
     * JUnit makes a new instance for each test, so each test starts with fresh fakes and no
     * recorded calls.
     */
    private final ControlImpl control = new ControlImpl(dm.proxy(DeviceManager.class), om.proxy(OperationManager.class), null);

    @Test
    public void groupOperationRunsAScriptInTheGroupContext() throws Exception {
        Fake operation = new Fake();
        om.answer("createOperation", operation.proxy(com.zalnoren.mprm.admin.operations.Operation.class));
        // getNode answers with a DeviceGroup proxy whose path is "/g", so the node control returns
        // can be cast to GatewayGroup.
        dm.answer("getNode", new Fake().answer("getPath", "/g").proxy(DeviceGroup.class));
        GatewayGroup group = (GatewayGroup) control.getNode("/g");

        Operation op = group.installBundle("(ID==\"gw1\")", "x.jar", true, false);

        Object[] create = om.last("createOperation");
        // The filter is wrapped in one more pair of parentheses after ON, and the file name is
        // quoted. Argument 1 is the ScriptCommand, and argument 2 is the group path.
        assertEquals("INSTALL (\"x.jar\"); ON ((ID==\"gw1\"));", ((ScriptCommand) create[1]).getScript());
        assertEquals("/g", create[2]);
        assertEquals(1, operation.count("start"));

        OperationPermanentOptions options = new OperationPermanentOptions();
        options.setOption(OperationPermanentOptions.EXECUTE_ON_CONNECT, true);
        op.setPermanent(options);
        assertEquals(OperationPermanentOptions.EXECUTE_ON_CONNECT,
                ((OperationPermanentOptions) operation.last("setPermanent")[0]).getOptions());
    }

    @Test
    public void consoleCommandKeepsItsQuotesInTheScript() throws Exception {
        dm.answer("getNode", new Fake().answer("getControlUnitID", new ControlUnitID("gw1", "mprm.osgi.device", "gw1")).proxy(DeviceNode.class));

        ((Gateway) control.getNode("/gw1")).executeConsoleCommand("install \"file:/a b.jar\"");

        // The console command is quoted whole, and its own quotes are escaped: install "file:/a
        // b.jar" becomes exec "install \"file:/a b.jar\"".
        assertEquals("exec \"install \\\"file:/a b.jar\\\"\"", ((ScriptCommand) om.last("executeOperationSync")[2]).getScript());
    }
}
