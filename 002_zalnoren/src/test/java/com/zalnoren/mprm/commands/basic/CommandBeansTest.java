/*
 * Checks that command beans survive being written and read back. Each command is serialised, read
 * into a fresh instance or through CommandUtils, and compared by class, command code and the
 * script text its toString prints. The expected scripts pin down quoting, the CRLF layout of
 * bundle command bodies, value types given as AS clauses and rankings given after #.
 */
package com.zalnoren.mprm.commands.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mprm.backend.script.Node;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.commands.composite.ScriptCommand;
import com.zalnoren.mprm.util.commands.CommandUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.Test;

public class CommandBeansTest {

    /**
     * Writes the command with writeObject and reads the bytes into the given empty instance, which
     * is returned; each caller here passes an instance of the class that wrote the data.
     */
    private static <T extends Command> T roundTrip(Command command, T empty) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command.writeObject(out);
        empty.readObject(new ByteArrayInputStream(out.toByteArray()));
        return empty;
    }

    @Test
    public void bundleCommandKeepsItsTypeActionsAndTargets() throws Exception {
        BundleCommand read = roundTrip(new BundleCommand(BasicCommand.START_BUNDLE, new String[] {"a\"b.jar", "c.jar"}),
                new BundleCommand());
        // After reading, the command code is BUNDLE_COMMAND, not the START_BUNDLE action the
        // command was built with; the action shows up as START inside the braces.
        assertEquals(BasicCommand.BUNDLE_COMMAND, read.getCommandCode());
        // Each location becomes a location == clause, the two are joined with |, and the quote in
        // a"b.jar is escaped.
        assertEquals("{\r\nSTART;\r\n} (location == \"a\\\"b.jar\" | location == \"c.jar\")", read.toString());

        BundleCommand bySpecifier = new BundleCommand(new BundleSpecifier(new Node("(Bundle-Name == \"x\")")));
        bySpecifier.addBundleCommandAction(new BundleCommandAction(BasicCommand.STOP_BUNDLE));
        read = roundTrip(bySpecifier, new BundleCommand());
        assertEquals(BasicCommand.BUNDLE_COMMAND, read.getCommandCode());
        // A command built from a specifier prints the specifier's filter as given instead of
        // location clauses.
        assertEquals("{\r\nSTOP;\r\n} (Bundle-Name == \"x\")", read.toString());
    }

    @Test
    public void customCommandCarriesANestedCommandByClassName() throws Exception {
        CustomCommand read = roundTrip(new CustomCommand(new ScriptCommand("SYNC; ON ((ID==\"gw1\"));")),
                new CustomCommand());
        assertEquals(BasicCommand.CUSTOM_COMMAND, read.getCommandCode());
        // The nested command comes back as a ScriptCommand, and the custom command prints exactly
        // its script.
        assertTrue(read.getCustomCommand() instanceof ScriptCommand);
        assertEquals("SYNC; ON ((ID==\"gw1\"));", read.toString());
    }

    /**
     * Commands travel as an operation carries them: by class name, then their data, one after another.
     */
    @Test
    public void commandsTravelByClassNameAndKeepTheirScriptText() throws Exception {
        Hashtable config = new Hashtable();
        config.put("service.pid", "my.pid");
        // The Integer port is expected as "80" AS Integer in the install script, so the value type
        // is kept alongside the text.
        config.put("port", Integer.valueOf(80));
        BundleCommandAction level = new BundleCommandAction(BasicCommand.SET_BUNDLE_START_LEVEL);
        // startLevel is set directly on the field; the action prints it as SET START LEVEL 3.
        level.startLevel = 3;
        PermissionCommand permissions = new PermissionCommand(BasicCommand.SET_PERMISSION, new String[] {"(a b c)"});
        // The ranking 20 shows up as #20 after the permission.
        permissions.setRanking(20);
        Hashtable typed = new Hashtable();
        typed.put("n", Integer.valueOf(3));
        Command[] commands = {
            new InstallCommand(new String[] {"x.jar"}, new Dictionary[] {config}, null, null, true, false),
            new InstallCommand("y.jar", false, false), new InstallCommand(new String[] {"z.jar"}, null, null, "v1", false, false),
            new FrameworkCommand(BasicCommand.SET_SYSTEM_PROPERTY, "k", "v", null), permissions,
            new RemConfigCommand("my.pid", new String[] {"port"}), level,
            new ConfigCommand(BasicCommand.SET_CONFIGURATION, "my.pid", typed)};
        // Expected scripts, in the same order as the commands; the first install, built with true
        // as its fifth argument, prints -nostart, and the version v1 is paired with its location
        // in braces.
        String[] scripts = {"INSTALL -nostart ({\"x.jar\", \"my.pid\": [\"port\" = \"80\" AS Integer] })",
            "INSTALL (\"y.jar\")", "INSTALL ({\"z.jar\", \"v1\"})",
            "SET SYSTEM PROPERTY \"k\" = \"v\"", "ADD PERMISSION [(a b c)] #20", "REMOVE \"my.pid\": (\"port\") ",
            "SET START LEVEL 3", "SET \"my.pid\": [\"n\" = \"3\" AS Integer] "};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < commands.length; i++) {
            // All commands go into one stream back to back, so each readCommand must stop exactly
            // where its command ends.
            CommandUtils.writeCommand(out, commands[i]);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (int i = 0; i < commands.length; i++) {
            Command read = CommandUtils.readCommand(in);
            assertEquals(commands[i].getClass(), read.getClass());
            assertEquals(scripts[i], read.toString());
        }
        // Nothing is left after the last command, so no reader consumed too little.
        assertEquals(-1, in.read());
    }
}
