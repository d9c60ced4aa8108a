/*
 * Checks the script text that ScriptBuilder produces for install, property, bundle and permission
 * commands by comparing whole strings, so any change to spacing, quoting or the ON clause makes a
 * test fail.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import static org.junit.Assert.assertEquals;

import com.zalnoren.mprm.admin.Fake;
import com.zalnoren.mprm.admin.bundles.BundleDefinition;

import org.junit.Test;
import org.osgi.service.permissionadmin.PermissionInfo;

public class ScriptBuilderTest {

    @Test
    public void commandsQuoteTheirArgumentsAndAppendTheGatewayFilter() {
        // A quote inside the path is escaped as \" and a backslash as \\, and the gateway filter
        // is wrapped once more in parentheses after ON.
        assertEquals("INSTALL -nostart -smart (\"a\\\"b\\\\c.jar\"); ON ((ID==\"gw1\"));",
                ScriptBuilder.installCommand("a\"b\\c.jar", "(ID==\"gw1\")", false, true));
        // A null gateway filter leaves the ON clause out entirely.
        assertEquals("SET SYSTEM PROPERTY \"p\"=\"v\";",
                ScriptBuilder.propertyCommand("SET SYSTEM PROPERTY", null, "p", "v"));
        // For the remove command the value v is dropped from the text, and the filter g becomes ON
        // (g).
        assertEquals("REMOVE SYSTEM PROPERTY \"p\"; ON (g);",
                ScriptBuilder.propertyCommand("REMOVE SYSTEM PROPERTY", "g", "p", "v"));
    }

    @Test
    public void bundleFilterFallsBackToTheLocationWithoutVendor() throws Exception {
        BundleDefinition bundle = new Fake().answer("getBundleName", "n")
                .answer("getLocations", new String[] {"x.jar"}).proxy(BundleDefinition.class);
        // With only a name and a location answered, the filter is built from the location x.jar.
        assertEquals("STOP; (Location==\"x.jar\"); ON (g);", ScriptBuilder.bundleCommand("STOP", bundle, "g", true));
    }

    @Test
    public void permissionScriptSendsOnlyTheDifference() {
        PermissionInfo a = new PermissionInfo("java.io.FilePermission", "a", "read");
        PermissionInfo b = new PermissionInfo("java.io.FilePermission", "b", "read");
        PermissionInfo c = new PermissionInfo("java.io.FilePermission", "c", "read");
        // Old set {a, b} against new set {b, c}: a is removed, c is added, and b, present in both,
        // is not sent; the gateway id becomes (ID=="gw1").
        assertEquals("{REMOVE PERMISSION [" + a + "];ADD PERMISSION [" + c + "]}; (Location==\"x.jar\") ON (ID==\"gw1\");",
                ScriptBuilder.setPermissionCommand(new PermissionInfo[] {a, b}, new PermissionInfo[] {b, c}, "x.jar", "gw1"));
        // With old set {a} and a null new set, a single ADD PERMISSION of the default entry is
        // expected, and a is not removed.
        assertEquals("ADD PERMISSION [(\"<<default>>\")] ; (Location==\"x.jar\") ON (ID==\"gw1\");",
                ScriptBuilder.setPermissionCommand(new PermissionInfo[] {a}, null, "x.jar", "gw1"));
    }
}
