/*
 * Builds the text of scripting commands sent to managed platforms. Each builder clears one shared
 * static buffer, appends a keyword with its quoted arguments, then a target part, ends with ';'
 * and returns a new string. The target part is either a bundle location with a single gateway ID,
 * or a filter derived from a BundleDefinition followed by an optional gateway filter expression.
 * Strings placed between double quotes are passed through escape first. Because the buffer is
 * shared, the builders are static synchronized, and the private append helpers depend on being
 * called only from inside them.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.bundles.BundleDefinition;
import com.zalnoren.mprm.admin.bundles.BundleGroup;
import com.zalnoren.mprm.common.ManagementException;

import java.lang.reflect.Array;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.osgi.service.permissionadmin.PermissionInfo;

/**
 * This class is responsible for building scripting command strings.
 * <p/>
 * The methods of this class are synchronized because all of them use the
 * same instance of <code>command</code>. With such an approach we try to
 * minimize the number of leaving garbage objects as much as possible.
 */

public class ScriptBuilder {

// -------- constants for the scripting command used by admin ----

    static final String STOP                                = "STOP";
    static final String START                               = "START";
    static final String UPDATE                              = "UPDATE";
    static final String INSTALL                             = "INSTALL";
    static final String INSTALL_GROUP                       = "INSTALL GROUP";
    static final String UNINSTALL                           = "UNINSTALL";
    static final String SYNC                                = "SYNC";
    static final String LOCK                                = "LOCK";
    static final String UNLOCK                              = "UNLOCK";
    static final String LOCK_BUNDLE                         = "LOCK BUNDLE";
    static final String UNLOCK_BUNDLE                       = "UNLOCK BUNDLE";
    /**
     * SET_CONFIG and CREATE_FCONFIG begin the statement that appendConfig writes, and
     * REMOVE_CONFIG begins the one that appendRemoveConfig writes.
     */
    static final String SET_CONFIG                          = "SET";
    static final String REMOVE_CONFIG                       = "REMOVE";
    static final String CREATE_FCONFIG                      = "CREATE";
    static final String ADD_PERMISSION                      = "ADD PERMISSION";
    static final String REMOVE_PERMISSION                   = "REMOVE PERMISSION";
    /**
     * propertyCommand compares its commandName with this constant by value, and only this keyword
     * makes it emit a ="value" part.
     */
    static final String SET_SYSTEM_PROPERTY                 = "SET SYSTEM PROPERTY";
    static final String REMOVE_SYSTEM_PROPERTY              = "REMOVE SYSTEM PROPERTY";


// --------------------- the constant fields used to build the command ----

    /**
     * buffer where the command is built
     */
    private static StringBuffer command = new StringBuffer(512);

// ----- methods for creating commands for controlling platforms ------


    static final synchronized String installCommand (String bLocation,
                                                     String gatewayFilter,
                                                     boolean start,
                                                     boolean smart)
    {
        // Every builder clears the shared buffer first, so no text from a previous call ends up in
        // the result.
        command.delete(0, command.length());
        command.append(INSTALL);
        if (!start) {
            command.append(" -nostart");
        }
        if (smart) {
            command.append(" -smart");
        }
        // For example, location file:a.jar with filter (ID=="g1"), start false and smart true
        // gives INSTALL -nostart -smart ("file:a.jar"); ON ((ID=="g1"));.
        command.append(" (\"");
        command.append(escape(bLocation));
        command.append("\")");
        appendGatewayFilter(gatewayFilter);
        command.append(';');
        return command.toString();
    }

    static final synchronized String mInstallCommand (String[] bLocations,
                                                      String gatewayFilter,
                                                      boolean start,
                                                      boolean smart)
    {
        command.delete(0, command.length());
        command.append(INSTALL);
        if (!start) {
            command.append(" -nostart");
        }
        if (smart) {
            command.append(" -smart");
        }
        command.append(" (");
        // The null check sits in the loop condition, so a null array gives empty parentheses:
        // INSTALL ().
        for (int i = 0; bLocations != null && i < bLocations.length; i++) {
            command.append('\"');
            command.append(escape(bLocations[i]));
            command.append('\"');
            // Commas go only between entries; ["a","b"] gives ("a","b").
            if (i != bLocations.length - 1) {
                command.append(',');
            }
        }
        command.append(')');
        appendGatewayFilter(gatewayFilter);
        command.append(';');
        return command.toString();
    }

    static final synchronized String mInstallGroup (BundleGroup group,
                                                    String gatewayFilter,
                                                    boolean start,
                                                    boolean smart)
        throws ManagementException
    {
        command.delete(0, command.length());
        command.append(INSTALL_GROUP);
        if (!start) {
            command.append(" -nostart ");
        }
        if (smart) {
            command.append(" -smart ");
        }
        // The group is identified only by its escaped name; for example, group g with smart set
        // and start set gives INSTALL GROUP -smart "g".
        command.append('"').append(escape(group.getName())).append('"');
        appendGatewayFilter(gatewayFilter);
        command.append(';');
        return command.toString();
    }

    /**
     * Targets one bundle location on one gateway ID; for example, START with loc and gw gives
     * START; (Location=="loc") ON (ID=="gw");.
     */
    static final synchronized String bundleCommand (String commandName,
                                                    String bLocation,
                                                    String gatewayId)
    {
        command.delete(0, command.length());
        command.append(commandName);
        appendFilter(bLocation, gatewayId);
        command.append(';');
        return command.toString();
    }

    /**
     * Targets the bundles that bundleFilter matches, with the gateway filter appended only when it
     * is non-empty.
     */
    static final synchronized String bundleCommand (String commandName,
                                                    BundleDefinition bundle,
                                                    String gatewayFilter,
                                                    boolean allVersions)
        throws ManagementException
    {
        command.delete(0, command.length());
        command.append(commandName);
        appendFilter(bundle, allVersions, gatewayFilter);
        command.append(';');
        return command.toString();
    }

    /**
     * For example, from file:new.jar with smart set, on loc and gw, gives UPDATE -from
     * "file:new.jar" -smart; (Location=="loc") ON (ID=="gw");.
     */
    static final synchronized String updateCommand (String fromLocation,
                                                    boolean smart,
                                                    String bLocation,
                                                    String gatewayId)
    {
        command.delete(0, command.length());
        appendUpdateCommand(fromLocation, smart);
        appendFilter(bLocation, gatewayId);
        command.append(';');
        return command.toString();
    }

    static final synchronized String updateCommand (String fromLocation,
                                                    boolean smart,
                                                    BundleDefinition bundle,
                                                    String gatewayFilter,
                                                    boolean allVersions)
        throws ManagementException
    {
        command.delete(0, command.length());
        appendUpdateCommand(fromLocation, smart);
        appendFilter(bundle, allVersions, gatewayFilter);
        command.append(';');
        return command.toString();
    }

    /**
     * Writes only the keyword and options; the caller appends the target part and the final ';'.
     */
    private static final void appendUpdateCommand (String fromLocation, boolean smart) {
        command.append(UPDATE);
        // The -from option is left out entirely when the source location is null or empty.
        if (fromLocation != null && fromLocation.length() != 0) {
            command.append(" -from \"");
            command.append(escape(fromLocation));
            command.append("\"");
        }
        if (smart) {
            command.append(" -smart");
        }
    }

    /**
     * For example, SET_SYSTEM_PROPERTY with k and v gives SET SYSTEM PROPERTY "k"="v", and
     * REMOVE_SYSTEM_PROPERTY with k gives REMOVE SYSTEM PROPERTY "k"; the gateway part follows.
     */
    static final synchronized String propertyCommand (String commandName,
                                                      String gatewayFilter,
                                                      String propName,
                                                      String propValue)
    {
        command.delete(0, command.length());
        command.append(commandName);
        command.append(" \"");
        command.append(escape(propName));
        // commandName must not be null, because equals is called on it; propValue is ignored for
        // every other keyword.
        if (commandName.equals(SET_SYSTEM_PROPERTY)) {
            command.append("\"=\"");
            command.append(escape(propValue));
        }
        command.append("\"");
        appendGatewayFilter(gatewayFilter);
        command.append(';');
        return command.toString();
    }

    /**
     * The whole console line becomes one quoted, escaped argument, so quotes inside it cannot end
     * the argument early; for example, ss gives EXEC "ss".
     */
    static final synchronized String consoleCommand (String consoleCommand,
                                                     String gatewayFilter)
    {
        command.delete(0, command.length());
        command.append("EXEC \"");
        command.append(escape(consoleCommand));
        command.append("\"");
        appendGatewayFilter(gatewayFilter);
        command.append(';');
        return command.toString();
    }


    /**
     * For example, pid p on loc and gw gives REMOVE "p"; (Location=="loc") ON (ID=="gw");.
     */
    static final synchronized String removeConfigCommand (String configPID,
                                                          String bLocation,
                                                          String gatewayId)
    {
        command.delete(0, command.length());
        appendRemoveConfig(configPID);
        appendFilter(bLocation, gatewayId);
        command.append(';');
        return command.toString();
    }

    /**
     * Unlike the location form, this overload takes the gateway filter first, and it can limit the
     * removal to named properties.
     */
    static final synchronized String removeConfigCommand (String gatewayFilter,
                                                          String configPID,
                                                          String[] properties,
                                                          BundleDefinition bundle,
                                                          boolean allVersions)
        throws ManagementException
    {
        command.delete(0, command.length());
        appendRemoveConfig(configPID);
        // A null or empty property list removes the whole configuration; otherwise ["a","b"] gives
        // REMOVE "p":(a,b).
        if (!isArrayEmpty(properties)) {
            command.append(":(");
            int end = properties.length - 1;
            for (int i = 0; i < properties.length; i++) {
                // Property names are appended as given, with no quotes and no escaping.
                command.append(properties[i]);
                if (i != end) {
                    command.append(',');
                }
            }
            command.append(')');
        }
        appendFilter(bundle, allVersions, gatewayFilter);
        command.append(';');
        return command.toString();
    }

    private static final void appendRemoveConfig (String configPID) {
        command.append(REMOVE_CONFIG);
        command.append(" \"");
        command.append(escape(configPID));
        command.append("\"");
    }

    /**
     * The factory PID takes the place of the configuration PID in the same [ ... ] property list
     * that setConfigCommand writes.
     */
    static final synchronized String createFConfigCommand (String factoryPid,
                                                           Dictionary configProps,
                                                           String bLocation,
                                                           String gatewayId)
    {
        command.delete(0, command.length());
        appendConfig(CREATE_FCONFIG, factoryPid, configProps);
        appendFilter(bLocation, gatewayId);
        command.append(';');
        return command.toString();
    }

    static final synchronized String setConfigCommand (String configPID,
                                                       Dictionary configProps,
                                                       String bLocation,
                                                       String gatewayId)
    {
        command.delete(0, command.length());
        appendConfig(SET_CONFIG, configPID, configProps);
        appendFilter(bLocation, gatewayId);
        command.append(';');
        return command.toString();
    }

    static final synchronized String setConfigCommand (String gatewayFilter,
                                                       String configPID,
                                                       Dictionary configProps,
                                                       BundleDefinition bundle,
                                                       boolean allVersions)
        throws ManagementException
    {
        command.delete(0, command.length());
        appendConfig(SET_CONFIG, configPID, configProps);
        appendFilter(bundle, allVersions, gatewayFilter);
        command.append(';');
        return command.toString();
    }

    /**
     * Writes KEYWORD "pid":[ "name"=value AS type, ... ]; for example, port = Integer 80 and hosts
     * = Vector of "a","b" give SET "p":["port"="80" AS int,"hosts"=("a","b") AS Vector (String)],
     * in the Dictionary's key order.
     */
    private static final void appendConfig (String commandName, String pid,
                             Dictionary configProps) {
        command.append(commandName);
        command.append(" \"");
        command.append(escape(pid));
        command.append("\":[");
        // Reads exactly size() keys from the enumeration, so the Dictionary must not change while
        // the command is being built.
        Enumeration pNames = configProps.keys();
        int first = 0;
        int size = configProps.size();
        for (int i = 0; i < size; i++) {
            Object pName = pNames.nextElement();
            Object pValue = configProps.get(pName);
            // Null values, empty Vectors and empty arrays are skipped, so the list can end up
            // empty, for example SET "p":[].
            if (satisfy(pValue)) {
                // Counts emitted entries rather than loop passes, so a skipped first key does not
                // leave a leading comma.
                if (first++ != 0) {
                    command.append(',');
                }
                command.append('\"');
                // Keys must be Strings; any other key type makes this cast throw
                // ClassCastException.
                command.append(escape((String) pName));
                command.append("\"=");
                command.append(objectAsString(pValue));
                command.append(" AS ");
                command.append(objectType(pValue));
            }
        }
        command.append(']');
    }

    /**
     * The permission set on one bundle location and gateway is replaced by removing the old
     * entries and adding the new ones in a single { ... } block.
     */
    static final synchronized String setPermissionCommand (PermissionInfo[] oldPerms,
                                                           PermissionInfo[] newPerms,
                                                           String bLocation,
                                                           String gatewayId)
    {
        // A null new set maps to the fixed <<default>> permission entry: ADD PERMISSION
        // [("<<default>>")] ; (Location=="loc") ON (ID=="gw");.
        if (newPerms == null) {
            command.delete(0, command.length());
            command.append(ADD_PERMISSION);
            command.append(" [(\"<<default>>\")] ");
            appendFilter(bLocation, gatewayId);
            command.append(';');
            return command.toString();
        }

        boolean optimized = false;
        // Entries found in both arrays are dropped from both, so only the differences are sent.
        if (!isArrayEmpty(oldPerms) && !isArrayEmpty(newPerms)) {
            boolean[] oldCommon = new boolean[oldPerms.length];
            boolean[] newCommon = new boolean[newPerms.length];
            for (int i = 0; i < oldPerms.length; i++) {
                for (int t = 0; t < newPerms.length; t++) {
                    // Uses PermissionInfo.equals. The inner loop stops at the first match, but
                    // each old entry is checked separately, so duplicate old entries can all match
                    // the same new entry.
                    if (oldPerms[i].equals(newPerms[t])) {
                        oldCommon[i] = true;
                        newCommon[t] = true;
                        optimized = true;
                        break;
                    }
                }
            }

            if (optimized) {
                Vector tempStorage = new Vector(oldPerms.length);
                for (int i = 0; i < oldPerms.length; i++) {
                    if (!oldCommon[i]) {
                        tempStorage.add(oldPerms[i]);
                    }
                }
                // For example, old [A,B] and new [B,C] become [A] and [C], which produces {REMOVE
                // PERMISSION [A];ADD PERMISSION [C]}; (Location=="loc") ON (ID=="gw");.
                oldPerms = (PermissionInfo[]) tempStorage.toArray(
                        new PermissionInfo[tempStorage.size()]);

                tempStorage = new Vector(newPerms.length);
                for (int t = 0; t < newPerms.length; t++) {
                    if (!newCommon[t]) {
                        tempStorage.add(newPerms[t]);
                    }
                }
                newPerms = (PermissionInfo[]) tempStorage.toArray(
                        new PermissionInfo[tempStorage.size()]);
            }
        }

        command.delete(0, command.length());
        command.append('{');
        // When both sets reduce to nothing, as happens when old and new are identical, the block
        // is just {}.
        if (!isArrayEmpty(oldPerms)) {
            appendPermissionCommand(REMOVE_PERMISSION, oldPerms);
            command.append(';');
        }
        if (!isArrayEmpty(newPerms)) {
            appendPermissionCommand(ADD_PERMISSION, newPerms);
        }
        command.append('}');
        appendFilter(bLocation, gatewayId);
        command.append(';');
        return command.toString();
    }

    static final synchronized String permissionCommand (String permissionCommand,
                                                        PermissionInfo[] permissions,
                                                        String bLocation,
                                                        String gatewayId)
    {
        command.delete(0, command.length());
        appendPermissionCommand(permissionCommand, permissions);
        appendFilter(bLocation, gatewayId);
        command.append(';');
        return command.toString();
    }

    static final synchronized String permissionCommand (String permissionCommand,
                                                        String gatewayFilter,
                                                        PermissionInfo[] permissions,
                                                        BundleDefinition bundle,
                                                        boolean allVersions)
        throws ManagementException
    {
        command.delete(0, command.length());
        appendPermissionCommand(permissionCommand, permissions);
        appendFilter(bundle, allVersions, gatewayFilter);
        command.append(';');
        return command.toString();
    }

    /**
     * Writes KEYWORD [p1,p2]; permissions must be non-null, because its length is read.
     */
    private static final void appendPermissionCommand (String permissionCommand,
                                                       PermissionInfo[] permissions) {
        command.append(permissionCommand);
        command.append(" [");
        int end = permissions.length - 1;
        for (int i = 0; i < permissions.length; i++) {
            // Each entry is written through its string form, which for PermissionInfo is the
            // encoded (type "name" "actions") form, without further escaping.
            command.append(permissions[i]);
            if (i != end) {
                command.append(',');
            }
        }
        command.append(']');
    }

    /**
     * With a null or empty filter the result is just UNREGISTER;.
     */
    static final synchronized String unregisterCommand (String gatewayFilter) {
        command.delete(0, command.length());
        command.append("UNREGISTER");
        appendGatewayFilter(gatewayFilter);
        command.append(';');
        return command.toString();
    }

    static final synchronized String syncCommand (String gatewayFilter) {
        command.delete(0, command.length());
        command.append(SYNC);
        appendGatewayFilter(gatewayFilter);
        command.append(';');
        return command.toString();
    }

    /**
     * A single builder covers both directions; the flag picks LOCK or UNLOCK, and the gateway
     * filter is appended only when it is non-empty.
     */
    static final synchronized String gatewayLockCommand (String gatewayFilter,
                                                         boolean lock) {
        command.delete(0, command.length());
        command.append(lock ? LOCK : UNLOCK);
        appendGatewayFilter(gatewayFilter);
        command.append(';');
        return command.toString();
    }

    /**
     * The flag picks LOCK BUNDLE or UNLOCK BUNDLE for one location on one gateway.
     */
    static final synchronized String bundleLockCommand (String bLocation,
                                                        String gatewayId,
                                                        boolean lock) {
        command.delete(0, command.length());
        command.append(lock ? LOCK_BUNDLE : UNLOCK_BUNDLE);
        appendFilter(bLocation, gatewayId);
        command.append(';');
        return command.toString();
    }


// ---------------- some utility methods -------------------

    static final boolean isArrayEmpty (Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Builds a single-gateway expression without touching the shared buffer; for example, gw1
     * gives (ID=="gw1").
     */
    static final String gatewayFilter (String gatewayId) {
        return "(ID==\""+escape(gatewayId)+"\")";
    }

    /**
     * The leading ';' separates the target from the command part; the result looks like ;
     * (Location=="loc") ON (ID=="gw").
     */
    private static final void appendFilter (String bLocation, String gatewayId) {
        command.append(';');
        command.append(" (");
        command.append("Location");
        command.append("==\"");
        command.append(escape(bLocation));
        command.append("\") ON (");
        command.append("ID");
        command.append("==\"");
        command.append(escape(gatewayId));
        command.append("\")");
    }

    /**
     * Appends ; followed by the bundle filter, then ; ON (filter) only when a gateway filter is
     * given.
     */
    private static final void appendFilter(BundleDefinition bundle,
                                           boolean allVersions,
                                           String gatewayFilter)
        throws ManagementException
    {
        command.append(';');
        command.append(' ');
        command.append(bundleFilter(bundle, allVersions));
        appendGatewayFilter(gatewayFilter);
    }

    /**
     * Null or empty means no gateway part is written at all.
     */
    private static final void appendGatewayFilter (String gatewayFilter) {
        if (!(gatewayFilter == null || gatewayFilter.length() == 0)) {
            command.append(';');
            command.append(" ON (");
            command.append(gatewayFilter);
            command.append(')');
        }
    }

    /**
     * Picks the most specific filter that the definition's fields allow, and falls back to the
     * bundle location otherwise.
     */
    private static final String bundleFilter (BundleDefinition bundle,
                                              boolean allVersions)
        throws ManagementException
    {
        String name;

        // With allVersions set, the version is ignored: a name and a vendor that are both
        // non-empty give ((Bundle-Name=="n")&(Bundle-Vendor=="v")).
        if (allVersions) {
            String vendor;
            if ((name = bundle.getBundleName()) != null && name.length() != 0
                && (vendor = bundle.getVendor()) != null && vendor.length() != 0) {
                return "((" + "Bundle-Name" + "==\"" + escape(name) + "\")&(" +
                        "Bundle-Vendor" + "==\"" + escape(vendor) + "\"))";
            }
        } else if ((name = bundle.getBundleName()) != null
                && name.length() != 0)
        {
            // Without allVersions, name, vendor and version must all be non-empty; otherwise
            // control falls through to the location filter.
            String vendor = bundle.getVendor();
            if (vendor != null && vendor.length() != 0) {
                String version = bundle.getVersion();
                if (version != null && version.length() != 0) {
                    return "((" + "Bundle-Name" + "==\"" + escape(name) + "\")&(" +
                            "Bundle-Vendor" + "==\"" + escape(vendor) + "\")&(" +
                            "Bundle-Version" + "==\"" + escape(version) + "\"))";
                }

            }
        }

        // Only the first location of the definition is used, for example (Location=="loc").
        return "(" + "Location" + "==\"" + escape(bundle.getLocations()[0]) + "\")";
    }


    /**
     * Decides which configuration values appendConfig writes out: null, empty Vectors and empty
     * arrays are rejected.
     */
    private static final boolean satisfy (Object object) {
        if (object == null) {
            return false;
        } else if (object instanceof Vector) {
            return ((Vector) object).size() != 0;
        } else if (object.getClass().isArray()) {
            return Array.getLength(object) != 0;
        }
        return true;
    }


    private static final String objectType (Object object) {
        if (object instanceof Vector) {
            // Only the first element decides the Vector's element type; satisfy has already
            // rejected empty Vectors, so firstElement does not fail here.
            return "Vector (" + className(((Vector) object).firstElement().getClass()) + ')';
        }

        Class objClass;
        if ((objClass = object.getClass()).isArray()) {
            return "Array (" + className(objClass.getComponentType()) + ')';
        }

        return className(objClass);
    }

    /**
     * Integer and Character map to int and char; other classes lose their package, so
     * java.lang.Long gives Long, and the primitive int[] component type gives int.
     */
    private static final String className (Class clazz) {
        if (Integer.class.isAssignableFrom(clazz)) {
            return "int";
        }
        if (Character.class.isAssignableFrom(clazz)) {
            return "char";
        }
        String className = clazz.getName();
        int index = className.lastIndexOf('.');
        return (index == -1) ? className : className.substring(index + 1);
    }


    /**
     * Uses its own buffer, because it runs while the shared command buffer is in the middle of
     * being built.
     */
    private static final String objectAsString (Object object) {
        String string;
        // A null value is written as an empty quoted string.
        if (object == null) {
            string = "\"\"";
        } else if (object instanceof Vector) {
            StringBuffer buffer = new StringBuffer("(");
            Vector vector = (Vector) object;
            int len = vector.size();
            int end = len - 1;
            for (int i = 0; i < len; i++) {
                // Each element is written through toString, then escaped and quoted; a Vector of 1
                // and 2 gives ("1","2").
                buffer.append('\"' + escape(vector.elementAt(i).toString()) + '\"');
                if (i != end) {
                    buffer.append(',');
                }
            }
            buffer.append(')');
            string = buffer.toString();
        } else if (object.getClass().isArray()) {
            StringBuffer buffer = new StringBuffer("(");
            int len = Array.getLength(object);
            int end = len - 1;
            for (int i = 0; i < len; i++) {
                buffer.append('\"' + escape(Array.get(object, i).toString()) + '\"');
                if (i != end) {
                    buffer.append(',');
                }
            }
            buffer.append(')');
            string = buffer.toString();
        } else {
            string = '\"' + escape(object.toString()) + '\"';
        }
        return string;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added before a quote is
     * not doubled again; a\b"c becomes a\\b\"c.
     */
    static String escape (String string) {
        string = replace(string, "\\","\\\\");
        return replace(string, "\"","\\\"");
    }

    private static String replace(String someString,
                                  String oldString,
                                  String newString) {
        // Null, empty input, or input with no match is returned unchanged, without a copy.
        if (someString == null || someString.length() == 0
            || someString.indexOf(oldString) == -1) {
            return someString;
        }
        StringBuffer answer = new StringBuffer();
        int indOfSlash;
        while ((indOfSlash = someString.indexOf(oldString)) != -1) {
            answer.append(someString.substring(0,indOfSlash));
            answer.append(newString);
            // Searching continues one character past each match, which is the length of both
            // patterns that escape passes; the replacement text is never searched again.
            someString = someString.substring(indOfSlash + 1, someString.length());
        }
        answer.append(someString);
        return answer.toString();
    }


}
