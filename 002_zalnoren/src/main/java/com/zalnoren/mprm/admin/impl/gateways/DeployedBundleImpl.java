/*
 * Presents one bundle installed on a remote gateway, backed by that bundle's control unit and a
 * remote control-unit admin. The manifest is captured once in the constructor and serves all
 * header getters, while id, state, location, start level and persistence are queried from the
 * control unit on each call. Configurations, services and permissions are found by querying sub
 * control units keyed by the bundle location or the control-unit id. Lifecycle calls become
 * invokeAction calls on the bundle control unit. Permission changes run as a ScriptCommand
 * executed through controlImpl.om against the gateway device named by gwId.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.bundles.BundleDefinition;
import com.zalnoren.mprm.admin.gateways.DeployedBundle;
import com.zalnoren.mprm.commands.composite.ScriptCommand;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.util.bundles.BundleUtilities;
import com.zalnoren.util.io.ExternalizableDictionary;

import java.io.InputStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;
import org.osgi.service.cm.Configuration;
import org.osgi.service.metatype.MetaTypeProvider;
import org.osgi.service.permissionadmin.PermissionInfo;

public class DeployedBundleImpl implements DeployedBundle {

    /**
     * The bundle's own control unit; its id is the key for bundle actions and service lookups, and
     * its state variables feed the live getters.
     */
    private ControlUnit controlUnit;
    /**
     * Gives access to logging, controlImpl.mtm for metatype lookups and controlImpl.om for running
     * permission scripts.
     */
    private ControlImpl controlImpl;
    /**
     * Used for every sub-control-unit query and for invokeAction calls on the gateway.
     */
    private RemoteCUAdmin cuAdmin;
    /**
     * A snapshot taken at construction; later manifest changes on the gateway are not seen here.
     */
    private ExternalizableDictionary manifest;
    /**
     * The gateway device id; permission scripts run against the "mprm.osgi.device" unit with this
     * id.
     */
    private String gwId;

    public DeployedBundleImpl(ControlUnit controlUnit,
                              RemoteCUAdmin cuAdmin,
                              ControlImpl controlImpl,
                              String gwId) {
        this.controlUnit = controlUnit;
        this.cuAdmin = cuAdmin;
        this.controlImpl = controlImpl;
        this.gwId = gwId;

        // The manifest is stored as-is when it already is an ExternalizableDictionary; otherwise
        // its entries are copied into a new one with copyFrom.
        Dictionary bundleManifest = (Dictionary)controlUnit.queryStateVariable("manifest");
        if (bundleManifest instanceof ExternalizableDictionary) {
            manifest = (ExternalizableDictionary)bundleManifest;
        } else {
            this.manifest = new ExternalizableDictionary();
            manifest.copyFrom(bundleManifest);
        }
    }

    /**
     * Each header getter returns null when the header is absent, because tokenize passes a null
     * value through.
     */
    public String[] getExportPackages() {
        return tokenize((String)manifest.get("Export-Package"));
    }

    public String[] getImportPackages() {
        return tokenize((String)manifest.get("Import-Package"));
    }

    public String[] getExportServices() {
        return tokenize((String)manifest.get("Export-Service"));
    }

    public String[] getImportServices() {
        return tokenize((String)manifest.get("Import-Service"));
    }

    /**
     * Always a one-element array holding the current location, which is read live from the control
     * unit.
     */
    public String[] getLocations() {
        return new String[] {getLocation()};
    }

    public String getBundleName() {
        return (String)manifest.get("Bundle-Name");
    }

    public String getVendor() {
        return (String)manifest.get("Bundle-Vendor");
    }

    public String getVersion() {
        return (String)manifest.get("Bundle-Version");
    }

    public String getBundleDescription() {
        return (String)manifest.get("Bundle-Description");
    }

    public String getBundleCategory() {
        return (String)manifest.get("Bundle-Category");
    }

    public Dictionary getManifest() {
        return manifest;
    }

    public boolean isInventory() throws ManagementException {
        return false;
    }

    public String getInventoryLocation() throws ManagementException {
        return null;
    }

    public MetaTypeProvider[] getMetaTypeProviders() throws ManagementException {
        return getMetaTypeProviders(getConfigurationPids());
    }

    public MetaTypeProvider[] getFactoryMetaTypeProviders() throws ManagementException {
        return getMetaTypeProviders(getFactoryConfigurationPids());
    }

    private MetaTypeProvider[] getMetaTypeProviders(String[] pids)
            throws ManagementException {
        // A null pid array gives an empty result rather than null.
        int len = pids == null ? 0 : pids.length;
        MetaTypeProvider[] result = new MetaTypeProvider[len];
        for (int i = 0; i < len; i++) {
            // Each pid is looked up separately with a null second argument, so the result has one
            // entry per pid in the same order.
            result[i] = controlImpl.mtm.getMetaTypeProvider(pids[i], null);
        }

        return result;
    }

    public MetaTypeProvider getMetaTypeProvider(String pid)
            throws ManagementException {
        return pid == null ? null : controlImpl.mtm.getMetaTypeProvider(pid, null);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof BundleDefinition) {
            try {
                // Only the manifests are compared. Any exception from the comparison leaves the
                // result false, and an argument that is not a BundleDefinition is also unequal.
                result = BundleUtilities.dictionariesEquals(getManifest(),
                                                            ((BundleDefinition)obj).getManifest());
            } catch (Exception exc) {
                // IGNORE! Return false!
            }
        }

        return result;
    }

    public boolean compareIgnoreVersion(BundleDefinition bundle) {
        // Both name and vendor must match under BundleUtilities.stringsEquals; the Bundle-Version
        // header is never consulted.
        return BundleUtilities.stringsEquals(getBundleName(), bundle.getBundleName(), true) &&
                BundleUtilities.stringsEquals(getVendor(), bundle.getVendor(), true);
    }

    public int compareVersions(BundleDefinition bundle) {
        return -1;
    }

    public long getBundleID() {
        // The "id" and "state" values are cast and unboxed with no null check, unlike start.level
        // and persistently.started further down, which have defaults.
        return ((Long)controlUnit.queryStateVariable("id")).longValue();
    }

    public int getState() {
        return ((Integer)controlUnit.queryStateVariable("state")).intValue();
    }

    public String getLocation() {
        return (String)controlUnit.queryStateVariable("location");
    }

    public boolean isLocked() throws ManagementException {
        final String msg = "DeployedBundle.isLocked() method is not supported!";
        controlImpl.warning(msg);
        return false;
    }

    public String[] getConfigurationPids() throws ManagementException {
        // Plain configurations are the "mprm.osgi.configuration" sub units of the configuration
        // root unit whose id is this bundle's location.
        return cuAdmin.getSubControlUnits("mprm.osgi.configuration.root",
                                          getLocation(),
                                          "mprm.osgi.configuration");
    }

    public String[] getFactoryConfigurationPids() throws ManagementException {
        // The same query as getConfigurationPids, but it selects the factory sub units instead.
        return cuAdmin.getSubControlUnits("mprm.osgi.configuration.root",
                                          getLocation(),
                                          "mprm.osgi.configuration.factory");
    }

    public String[] getPidsOfFactoryConfiguration(String factoryPid) throws ManagementException {
        // Keyed by the factory pid, not by the bundle location, so the result lists the
        // configurations created from that factory.
        return cuAdmin.getSubControlUnits("mprm.osgi.configuration.factory",
                                          factoryPid,
                                          "mprm.osgi.configuration");
    }

    public Configuration[] listConfigurations() throws ManagementException {
        String[] pids = getConfigurationPids();
        String[] factoryPids = getFactoryConfigurationPids();
        int pidsLen = pids == null ? 0 : pids.length;
        // A null array counts as length zero. For example, 2 plain pids and 1 factory pid give len
        // 3, and index 2 maps to factoryPids[2 - 2] = factoryPids[0].
        int len = pidsLen + (factoryPids == null ? 0 : factoryPids.length);
        Configuration[] result = new Configuration[len];
        for (int i = 0; i < len; i++) {
            // Plain pids come first and factory pids follow, each wrapped in a new
            // ConfigurationImpl sharing cuAdmin.
            result[i] = new ConfigurationImpl(i < pidsLen ? pids[i] : factoryPids[i - pidsLen], cuAdmin);
        }
        return result;
    }

    public Configuration getConfiguration(String pid) throws ManagementException {
        // No existence check is made; any pid is wrapped as given.
        return new ConfigurationImpl(pid, cuAdmin);
    }

    public PermissionInfo[] getPermissions() throws ManagementException {
        // The permission policy unit for the bundle is keyed by the bundle location.
        ControlUnit bundlePermission =  cuAdmin.getControlUnit(
                                          "mprm.osgi.policy.bundle.permission",
                                          getLocation());

        String permissionsString =
                (String)bundlePermission.queryStateVariable("bundle.permissions");

        if (permissionsString != null) {
            // The state variable holds one encoded permission per line. StringTokenizer skips
            // empty tokens, so "A\n\nB" yields two PermissionInfo objects, built from the
            // encoded-string constructor.
            StringTokenizer tokenizer = new StringTokenizer(permissionsString, "\n");
            PermissionInfo[] result = new PermissionInfo[tokenizer.countTokens()];
            int index = 0;
            while (tokenizer.hasMoreTokens()) {
                result[index++] = new PermissionInfo(tokenizer.nextToken());
            }
            return result;
        }
        // A missing permissions value gives an empty array, never null.
        return new PermissionInfo[0];
    }

    public Enumerator getServices() throws ManagementException {
        // Services are the "mprm.osgi.service" sub units of this bundle's control unit, wrapped
        // lazily by ServicesEnumerator, which callers must close.
        return new ServicesEnumerator(cuAdmin.getSubControlUnits(
                "mprm.osgi.bundle",
                controlUnit.getId(),
                "mprm.osgi.service"), cuAdmin);
    }


    public void lockState(boolean toLock) throws ManagementException {
        //TODO: Operation is not supported
        throw new ManagementException("DeployedBundle.lockState(boolean toLock)" +
                                      " method is not supported!");
    }

    public void start() throws ManagementException {
        try {
            // The action arguments are null; any failure is logged and rethrown wrapped in a
            // ManagementException.
            cuAdmin.invokeAction("mprm.osgi.bundle",
                                 controlUnit.getId(),
                                 "start",
                                 null);
        } catch (Exception exc) {
            controlImpl.error("Error occured while starting bundle with id " + getBundleID(), exc);
            throw new ManagementException(exc);
        }
    }

    public void stop() throws ManagementException {
        try {
            cuAdmin.invokeAction("mprm.osgi.bundle",
                                 controlUnit.getId(),
                                 "stop",
                                 null);
        } catch (Exception exc) {
            controlImpl.error("Error occured while starting bundle with id " + getBundleID(), exc);
            throw new ManagementException(exc);
        }
    }

    public void uninstall() throws ManagementException {
        try {
            // Uninstalling maps to the "$destroy" action on the bundle control unit.
            cuAdmin.invokeAction("mprm.osgi.bundle",
                                 controlUnit.getId(),
                                 "$destroy",
                                 null);
        } catch (Exception exc) {
            controlImpl.error("Error occured while starting bundle with id " + getBundleID(), exc);
            throw new ManagementException(exc);
        }
    }

    public void update() throws ManagementException {
        // Passes a null location and smart=false through the two-argument form.
        update(null, false);
    }

    public void update(String location, boolean smart) throws ManagementException {
        try {
            // Location and smart flag travel as a two-element Object array, with the flag boxed.
            cuAdmin.invokeAction("mprm.osgi.bundle",
                                 controlUnit.getId(),
                                 "update",
                                 new Object[] {location, new Boolean(smart)});
        } catch (Exception exc) {
            controlImpl.error("Error occured while starting bundle with id " + getBundleID(), exc);
            throw new ManagementException(exc);
        }
    }

    public Configuration createFactoryConfiguration(String factoryPid) throws ManagementException {
        try {
            Dictionary configProps = new Hashtable(1);

            // The new configuration's properties carry only its factory pid; the "create.config"
            // action runs on the factory unit itself.
            configProps.put("service.factoryPid", factoryPid);

            cuAdmin.invokeAction("mprm.osgi.configuration.factory",
                                 factoryPid,
                                 "create.config",
                                 configProps);
        } catch (Exception exc) {
            controlImpl.error(exc);
            throw new ManagementException(exc);
        }

        //NOTE: here should be created new configuration cu and it's data methods!
        return null;
    }

    public void setPermissions(PermissionInfo[] permissions) throws ManagementException {
        //1. get current permissions
        PermissionInfo[] bPermisssions = getPermissions();

        //2. check if neccessary to change them
        if ((permissions != null) &&
            ((ScriptBuilder.isArrayEmpty(bPermisssions) && ScriptBuilder.isArrayEmpty(permissions)) ||
             arraysEquals(bPermisssions, permissions))) {
            return;
        }

        //3. set new permissions using script
        try {
            // The script is built from both the old and the new permissions, so ScriptBuilder can
            // work out the change. It runs synchronously on the gateway device and must finish
            // before this method returns.
            controlImpl.om.executeOperationSync("mprm.osgi.device", gwId,
                    new ScriptCommand(ScriptBuilder.setPermissionCommand(bPermisssions,
                                                                         permissions,
                                                                         getLocation(),
                                                                         gwId)), null);
        } catch (Exception exc) {
            controlImpl.error("Error occured while setting permission!" , exc);
            throw new ManagementException(exc);
        }
    }

    public void addPermission(PermissionInfo permission) throws ManagementException {
        // A null permission is ignored without error.
        if (permission != null) {
            try {
                controlImpl.om.executeOperationSync("mprm.osgi.device", gwId,
                        new ScriptCommand(ScriptBuilder.permissionCommand("ADD PERMISSION",
                                                                          new PermissionInfo[] {permission},
                                                                          getLocation(),
                                                                          gwId)), null);
            } catch (Exception exc) {
                controlImpl.error(exc);
                throw new ManagementException(exc);
            }
        }
    }

    public void removePermission(PermissionInfo permission) throws ManagementException {
        if (permission != null) {
            try {
                controlImpl.om.executeOperationSync("mprm.osgi.device", gwId,
                        new ScriptCommand(ScriptBuilder.permissionCommand("REMOVE PERMISSION",
                                                                          new PermissionInfo[] {permission},
                                                                          getLocation(),
                                                                          gwId)), null);
            } catch (Exception exc) {
                controlImpl.error("Error occured while adding permission!", exc);
                throw new ManagementException(exc);
            }
        }
    }

    public void update(InputStream inputStream) throws Exception {
        throw new ManagementException("Not available for mPRM. Use update with bundle from inventory instead!");
    }

    public String[] getServiceClasses() {
        // If the services cannot be listed, services stays null and the method falls through to an
        // empty array.
        Enumerator services = null;
        try {
            services = getServices();
        } catch (ManagementException exc) {
        }

        if (services != null) {
            try {
                Vector result = new Vector(10);

                // Class names are gathered in first-seen order without duplicates. For example,
                // services with objectClass [A,B] and [B,C] give [A,B,C], and null service entries
                // are skipped.
                while (services.hasMoreElements()) {
                    Dictionary service = (Dictionary)services.nextElement();
                    if (service == null) {
                        continue;
                    }
                    
                    String[] objectClasses = (String[]) service.get("objectClass");

                    for (int i = 0; i < objectClasses.length; i++) {
                        if (objectClasses[i] != null && !result.contains(objectClasses[i])) {
                            result.add(objectClasses[i]);
                        }
                    }
                }

                return (String[])result.toArray(new String[result.size()]);
            } catch (Exception e) {
                // Any exception during iteration, including a service without an objectClass
                // array, drops the partial result, so the method returns an empty array.
                controlImpl.error(e);
            } finally {
                // Runs on both success and failure, so the services enumerator is always released
                // once obtained.
                services.close();
            }
        }

        return new String[0];
    }

    public int getStartLevel() throws Exception {
        Integer i =
            ((Integer)controlUnit.queryStateVariable("start.level"));
        // An absent start level is reported as -1.
        return i != null ? i.intValue() : -1;
    }

    public void setStartLevel(int startlevel) throws Exception {
        // The new level is sent boxed as the single argument of the "$set.start.level" action.
        cuAdmin.invokeAction("mprm.osgi.bundle",
                             controlUnit.getId(),
                             "$set.start.level",
                             new Integer(startlevel));
    }

    public boolean isPersistentlyStarted() throws Exception {
        Boolean persistentlyStarted =
                (Boolean)controlUnit.queryStateVariable("persistently.started");

        // An absent value counts as not persistently started.
        return persistentlyStarted != null ? persistentlyStarted.booleanValue() : false;
    }


    /**
     * Treats the arrays as sets: same length, and each element of array1 has an equal element
     * somewhere in array2. Duplicates are not counted, so [a,a] and [a,b] compare equal. Elements
     * of array1 are expected to be non-null, since equals is called on them.
     */
    private boolean arraysEquals(Object[] array1, Object[] array2) {
        if (array1 == array2) {
            return true;
        }

        if (array1 == null || array2 == null) {
            return false;
        }

        if (array1.length != array2.length) {
            return false;
        }

        for (int i = 0; i < array1.length; i++) {
            int t = 0;
            while (t < array2.length && !array1[i].equals(array2[t])) {
                t++;
            }

            if (t == array2.length) {
                return false;
            }
        }

        return true;
    }

    private String[] tokenize(String s) {
        if (s != null) {
            // Only the whole string is trimmed, not each token. For example, " a,b " gives
            // ["a","b"], "a, b" gives ["a"," b"], and an empty string gives an empty array.
            StringTokenizer tokenizer = new StringTokenizer(s.trim(), ",");
            String[] result = new String[tokenizer.countTokens()];
            int index = 0;
            while (tokenizer.hasMoreTokens()) {
                result[index++] = tokenizer.nextToken();
            }

            return result;
        }

        return null;
    }

}
