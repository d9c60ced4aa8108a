/*
 * Presents one remote OSGi gateway as a Gateway. It reads state variables and capabilities from
 * the gateway's DeviceNode and invokes actions on its control units through a RemoteCUAdmin looked
 * up once in the constructor. Many read-only getters catch ManagementException, report it through
 * controlImpl.error and return null, -1 or false instead. Action methods such as setStartLevel and
 * installBundle log a failure and rethrow it wrapped. Bundle queries enumerate "mprm.osgi.bundle"
 * control units and wrap each in a DeployedBundleImpl that shares this cuAdmin. Operations and
 * pending commands are forwarded to controlImpl.om, keyed by the device type and gwId.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.bundles.Bundle;
import com.zalnoren.mprm.admin.bundles.BundleGroup;
import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceCapabilities;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.gateways.BundleListener;
import com.zalnoren.mprm.admin.gateways.CommandResultListener;
import com.zalnoren.mprm.admin.gateways.DeployedBundle;
import com.zalnoren.mprm.admin.gateways.Gateway;
import com.zalnoren.mprm.admin.gateways.PendingCommand;
import com.zalnoren.mprm.admin.gateways.PlatformCapabilities;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.commands.composite.ScriptCommand;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

public class GatewayImpl extends NodeImpl implements Gateway {
    /**
     * Source of state variables, capabilities and bundle unit enumeration. Most methods that read
     * it call checkDeviceNode first, which throws ManagementException when it is null.
     */
    private DeviceNode deviceNode;
    private String gwId;
    /**
     * Control unit of the gateway itself, used as the target of the dm calls for "$destroy",
     * "$sync" and moveDevice.
     */
    private ControlUnitID gatewayControlUnitID;
    /**
     * Resolved once in the constructor and stays null if that lookup fails; listBundles checks for
     * this and returns null in that case.
     */
    RemoteCUAdmin cuAdmin;
    /**
     * Maps each registered BundleListener to the BundleListenerAdapter that was registered with dm
     * for it. Every access synchronizes on the table itself, so the check-then-register steps in
     * add and remove do not interleave.
     */
    private Hashtable listeners;

    /**
     * Hands deviceNode to NodeImpl and also keeps its own reference, then asks dm for the admin of
     * this gateway's components. A ManagementException from that lookup is only reported, so the
     * object is still built, with cuAdmin left null.
     */
    public GatewayImpl(ControlImpl controlImpl, DeviceNode deviceNode, String gwId, ControlUnitID gatewayControlUnitID) {
        super(deviceNode, controlImpl);
        this.deviceNode = deviceNode;
        this.gwId = gwId;
        this.gatewayControlUnitID = gatewayControlUnitID;
        listeners = new Hashtable();
        try {
            cuAdmin = controlImpl.dm.getCUAdminToComponentsOf("mprm.osgi.device", gwId);
        } catch (ManagementException e) {
            controlImpl.error(e);
        }
    }

    public String getGatewayId() {
        return gwId;
    }

    /**
     * Returns the "status" state variable cast to String; isOnline compares this value with
     * "Online".
     */
    public String getStatus() throws ManagementException {
        checkDeviceNode();
        return (String)deviceNode.queryStateVariable("status");
    }

    /**
     * This getter and the other framework capability getters below read one key from the device
     * capability dictionary; on a ManagementException they log and return null.
     */
    public String getFrameworkVersion() {
        try {
            checkDeviceNode();
            return (String)deviceNode.getDeviceCapabilities().get("org.osgi.framework.version");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving framework version capability!", e);
            return null;
        }
    }

    public String getFrameworkVendor() {
        try {
            checkDeviceNode();
            return (String)deviceNode.getDeviceCapabilities().get("org.osgi.framework.vendor");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving framework vendor capability!", e);
            return null;
        }
    }

    public String getFrameworkLanguage() {
        try {
            checkDeviceNode();
            return (String)deviceNode.getDeviceCapabilities().get("org.osgi.framework.language");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving framework language capability!", e);
            return null;
        }
    }

    /**
     * The JVM and OS getters read keys from the dictionary returned by getSystemProperties, which
     * throws rather than logs, so each of them catches the failure, logs it and returns null.
     */
    public String getJVMVendor() {
        try {
            return (String)getSystemProperties().get("java.vm.vendor");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving framework language capability!", e);
            return null;
        }
    }

    public String getJVMVersion() {
        try {
            return (String)getSystemProperties().get("java.vm.version");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving framework language capability!", e);
            return null;
        }
    }

    public String getOSName() {
        try {
            return (String)getSystemProperties().get("os.name");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving framework language capability!", e);
            return null;
        }
    }

    public String getOSVersion() {
        try {
            return (String)getSystemProperties().get("os.version");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving framework language capability!", e);
            return null;
        }
    }

    public String getProcessor() {
        try {
            checkDeviceNode();
            return (String)deviceNode.getDeviceCapabilities().get("org.osgi.framework.processor");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving framework language capability!", e);
            return null;
        }
    }

    /**
     * Host and transport come from state variables of the device node, not from the system
     * property dictionary.
     */
    public String getHostAddress() {
        try {
            checkDeviceNode();
            return (String)deviceNode.queryStateVariable("host");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving host address!", e);
            return null;
        }
    }

    public String getPort() {
        controlImpl.error("There is no system property port!");
        return null;
    }

    public String getTransport() {
        try {
            checkDeviceNode();
            return (String)deviceNode.queryStateVariable("transport");
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving transport!", e);
            return null;
        }
    }

    /**
     * The match is exact and case-sensitive, so a status of "online" or null yields false, as does
     * a failed lookup.
     */
    public boolean isOnline() {
        try {
            return "Online".equals(getStatus());
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving online status!", e);
            return false;
        }
    }

    /**
     * "lastOnline" holds epoch milliseconds in a Long; for example 0L gives the epoch itself.
     */
    public Date getLastOnlineTime() {
        try {
            checkDeviceNode();
            return new Date(((Long)deviceNode.queryStateVariable("lastOnline")).longValue());
        } catch (ManagementException e) {
            controlImpl.error("Error while retrieving transport!", e);
            return null;
        }
    }

    public String[] getPendingOperationIds() throws ManagementException {
        return controlImpl.om.getPendingOperationIds("mprm.osgi.device", gwId);
    }

    /**
     * Converts each admin-level pending command into a PendingCommandImpl at the same index,
     * keeping the order that om returned.
     */
    public PendingCommand[] getPendingCommands(String operationId) throws ManagementException {
        com.zalnoren.mprm.admin.operations.PendingCommand[] pending =
                controlImpl.om.getPendingCommands("mprm.osgi.device", gwId, operationId);
        PendingCommand[] result = new PendingCommand[pending.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new PendingCommandImpl(pending[i]);
        }
        return result;
    }

    public PendingCommand[] getPendingCommands() throws ManagementException {
        com.zalnoren.mprm.admin.operations.PendingCommand[] pending =
                controlImpl.om.getPendingCommands("mprm.osgi.device", gwId);
        // om may return null here; callers get an empty array instead.
        if (pending == null) {
            return new PendingCommand[0];
        }
        PendingCommand[] result = new PendingCommand[pending.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new PendingCommandImpl(pending[i]);
        }
        return result;
    }

    public String[] getErrors() throws ManagementException {
        return null;
    }

    public boolean isLocked() {
        controlImpl.warning("Gateway.isLocked() method is not supported!");
        return false;
    }

    /**
     * Reads "start.level" from the "Bundles" unit of type "mprm.osgi.bundle.root". For example,
     * Integer 3 gives 3, while a missing value or an error gives -1, so -1 means the level is
     * unknown.
     */
    public int getStartLevel() {
        try {
            checkDeviceNode();
            Object startLevel = cuAdmin.getControlUnit(
            		"mprm.osgi.bundle.root",
                    "Bundles").
                    queryStateVariable("start.level");
            if (startLevel == null) {
                return -1;
            }
            return ((Integer)startLevel).intValue();
        } catch (ManagementException e) {
            controlImpl.error(e);
            return -1;
        }
    }

    /**
     * Same lookup as getStartLevel, but for "bundle.start.level", the level that
     * setInitialBundleStartLevel writes; -1 again stands for missing or failed.
     */
    public int getInitialBundleStartLevel() {
        try {
            checkDeviceNode();
            Object startLevel = cuAdmin.getControlUnit(
            		"mprm.osgi.bundle.root",
                    "Bundles").
                    queryStateVariable("bundle.start.level");
            if (startLevel == null) {
                return -1;
            }
            return ((Integer)startLevel).intValue();
        } catch (ManagementException e) {
            controlImpl.error(e);
            return -1;
        }
    }

    public String getPlatformProfile() {
        return null;
    }

    /**
     * Reads the "props" dictionary of the initial provisioning properties unit; any
     * ManagementException is logged and null is returned.
     */
    public Dictionary getRegistrationProperties() {
        try {
            checkDeviceNode();
            return (Dictionary)cuAdmin.getControlUnit(
            		"mprm.osgi.provisioning.props",
                    "Initial Provisioning Properties").
                    queryStateVariable("props");
        } catch (ManagementException e) {
            controlImpl.error(e); 
            return null;
        }
    }

    /**
     * Returns null when the device reports no capabilities, and otherwise wraps the capabilities
     * in a PlatformCapabilitiesImpl.
     */
    public PlatformCapabilities getPlatformCapabilities() throws ManagementException {
        checkDeviceNode();
        DeviceCapabilities capabilities = deviceNode.getDeviceCapabilities();
        if (capabilities == null) {
            return null;
        }
        return new PlatformCapabilitiesImpl(capabilities);
    }

    public String getPlatformCapability(String capabilityName) {
        try {
            checkDeviceNode();
            return deviceNode.getDeviceCapability(capabilityName);
        } catch (ManagementException e) {
            controlImpl.error(e); 
            return null;
        }
    }

    /**
     * Shared source for the JVM and OS getters: the "properties" state variable of the system
     * properties unit, cast to Dictionary.
     */
    public Dictionary getSystemProperties() throws ManagementException {
        checkDeviceNode();
        return (Dictionary)cuAdmin.getControlUnit(
        		"mprm.osgi.system.props", 
        		"System Properties").
                queryStateVariable("properties");
    }

    /**
     * Gets bundle IDs from the device node, then fetches each unit by id through cuAdmin. Units
     * that come back null are logged and skipped, so the array can be shorter than the
     * enumeration. Any exception is logged and rethrown wrapped, and the enumerator is closed in
     * finally whether the loop ends normally or not.
     */
    public DeployedBundle[] listBundles() throws ManagementException {
        if (cuAdmin != null) {
            Enumerator bundleIDs = deviceNode.getControlUnits("mprm.osgi.bundle", null, true);
            try {
                Vector result = new Vector();
                while (bundleIDs.hasMoreElements()) {
                    ControlUnitID bundleID = (ControlUnitID)bundleIDs.nextElement();
                    ControlUnit cu = cuAdmin.getControlUnit(
                    		"mprm.osgi.bundle", 
                    		bundleID.getControlUnitId());
                    if (cu != null) {
                        result.add(new DeployedBundleImpl(cu, cuAdmin, controlImpl, gwId));
                    } else {
                        controlImpl.warning("Control unit " + bundleID + " is null!");
                    }
                }
                return (DeployedBundle[])(DeployedBundle[])result.toArray(new DeployedBundle[result.size()]);
            } catch (Exception exc) {
                controlImpl.error("Error while listing bundles!", exc);
                throw new ManagementException(exc);
            } finally {
                if (bundleIDs != null) {
                    bundleIDs.close();
                }
            }
        }
        return null;
    }

    /**
     * The location is escaped and quoted inside the filter; for example file:a.jar becomes
     * (location=="file:a.jar").
     */
    public DeployedBundle getBundle(String location) throws ManagementException {
        return getDeployedBundle("(location==\"" + ScriptBuilder.escape(location) + "\")");
    }

    /**
     * Filters on the bundle's "id" state variable; for example 5 becomes (statevar:"id"==5).
     */
    public DeployedBundle getBundle(long bundleId) throws ManagementException {
        return getDeployedBundle("(statevar:\"id\"==" + new Long(bundleId).toString() + ")");
    }

    /**
     * Only the first matching unit is used, and null is returned when nothing matches. The unit is
     * resolved through dm.getControlUnit, not through cuAdmin. The enumerator is closed in
     * finally.
     */
    private DeployedBundle getDeployedBundle(String filter) throws ManagementException {
        checkDeviceNode();
        Enumerator e = deviceNode.getControlUnits(
        		"mprm.osgi.bundle", filter, true);
        try {
            if (!e.hasMoreElements()) {
                return null;
            }
            return new DeployedBundleImpl(
            		controlImpl.dm.getControlUnit((ControlUnitID)e.nextElement()), 
                cuAdmin, controlImpl, gwId);
        } catch (Exception exc) {
            controlImpl.error("Error while retrieving deployed bundle!", exc);
            throw new ManagementException(exc);
        } finally {
            if (e != null) {
                e.close();
            }
        }
    }

    /**
     * Wraps every matching unit, in enumeration order. Returns null when the enumerator itself is
     * null and an empty array when nothing matches.
     */
    public DeployedBundle[] findBundles(String bundleFilter) throws ManagementException {
        checkDeviceNode();
        Enumerator e = deviceNode.getControlUnits(
        		"mprm.osgi.bundle", bundleFilter, true);
        try {
            if (e == null) {
                return null;
            }
            Vector result = new Vector();
            while (e.hasMoreElements()) {
                result.addElement(
                		new DeployedBundleImpl(
                				controlImpl.dm.getControlUnit((ControlUnitID)e.nextElement()), 
                        cuAdmin, controlImpl, gwId));
            }
            return (DeployedBundle[])(DeployedBundle[])result.toArray(new DeployedBundle[result.size()]);
        } catch (Exception exc) {
            controlImpl.error("Error while retrieving deployed bundle!", exc);
            throw new ManagementException(exc);
        } finally {
            if (e != null) {
                e.close();
            }
        }
    }

    /**
     * Throws on every call; owner names cannot be changed through this class.
     */
    public void setOwnerName(String userName) throws ManagementException {
        throw new ManagementException("Gateway.setOwnerName(String userName) method is not supported!");
    }

    /**
     * Sends the level as an Integer to the "$set.bundle.start.level" action of the "Bundles" root
     * unit; getInitialBundleStartLevel reads the result back.
     */
    public void setInitialBundleStartLevel(int startlevel) throws ManagementException {
        try {
            cuAdmin.invokeAction("mprm.osgi.bundle.root", 
            		"Bundles", 
                "$set.bundle.start.level", new Integer(startlevel));
        } catch (Exception exc) {
            controlImpl.error("Error occured while setting initial bundle start level!", exc);
            throw new ManagementException(exc);
        }
    }

    /**
     * Same route as setInitialBundleStartLevel, but through the "$set.start.level" action, which
     * getStartLevel reads back via "start.level".
     */
    public void setStartLevel(int startlevel) throws ManagementException {
        try {
            cuAdmin.invokeAction(
            		"mprm.osgi.bundle.root", 
                    "Bundles", 
                "$set.start.level", new Integer(startlevel));
            
        } catch (Exception exc) {
            controlImpl.error("Error occured while setting start level!", exc);
            throw new ManagementException(exc);
        }
    }

    /**
     * Like the other pending-operation calls, this is keyed by device type "mprm.osgi.device" and
     * gwId.
     */
    public void removePendingOperation(String operationId) throws ManagementException {
        controlImpl.om.removePendingOperation("mprm.osgi.device", gwId, operationId);
    }

    public void removePendingCommand(String commandId) throws ManagementException {
        controlImpl.om.removePendingCommand("mprm.osgi.device", gwId, commandId);
    }

    public void clearErrors() throws ManagementException {
    }

    /**
     * Throws on every call, whatever the argument.
     */
    public void lockState(boolean toLock) throws ManagementException {
        throw new ManagementException("Gateway.lockState(boolean toLock) method is not supported!");
    }

    public void setPlatformProfile(String profileName) throws ManagementException {
    }

    /**
     * The name and the value travel together as a two-element String array to the "add.property"
     * action.
     */
    public void setSystemProperty(String propName, String propValue) throws ManagementException {
        try {
            cuAdmin.invokeAction(
            		"mprm.osgi.system.props", 
                    "System Properties", 
            		"add.property", new String[] { propName, propValue });
        } catch (Exception exc) {
            controlImpl.error(exc);
            throw new ManagementException(exc);
        }
    }

    /**
     * A null name is rejected before the gateway is contacted.
     */
    public void removeSystemProperty(String propName) throws ManagementException {
        if (propName == null) {
            throw new ManagementException("Cannot remove property with null name!");
        }
        try {
            cuAdmin.invokeAction(
            		"mprm.osgi.system.props", 
                    "System Properties", 
            		"remove.property", propName);
        } catch (Exception exc) {
            controlImpl.error(exc);
            throw new ManagementException(exc);
        }
    }

    /**
     * Creates a bundle unit through "$create.install" with the arguments in the order location,
     * smart, start, which differs from the parameter order. A null unit ID yields null; otherwise
     * the new unit is fetched and wrapped.
     */
    public DeployedBundle installBundle(String bundleLocation, boolean start, boolean smart) 
    		throws ManagementException {
        try {
            String bundleID = cuAdmin.createControlUnit(
            		"mprm.osgi.bundle", 
                "$create.install", 
                new Object[] { bundleLocation, new Boolean(smart), new Boolean(start) });
            if (bundleID == null) {
                return null;
            }
            ControlUnit deploymentBundle = cuAdmin.getControlUnit(
            		"mprm.osgi.bundle", 
            		bundleID);
            return new DeployedBundleImpl(deploymentBundle, cuAdmin, controlImpl, gwId);
        } catch (Exception exc) {
            controlImpl.error(exc);
            throw new ManagementException(exc);
        }
    }

    public DeployedBundle installBundle(Bundle bundle, boolean start, boolean smart) 
    	throws ManagementException {
        if (bundle == null) {
            return null;
        }
        try {
            String bundleID = cuAdmin.createControlUnit(
            		"mprm.osgi.bundle", 
                "$create.install", 
                    new Object[] { "mprm://contentId=" + bundle.getInventoryLocation(), 
                        new Boolean(smart), new Boolean(start) });
            if (bundleID == null) {
                return null;
            }
            return new DeployedBundleImpl(
            		cuAdmin.getControlUnit(
            				"mprm.osgi.bundle", 
            				bundleID), cuAdmin, controlImpl, gwId);
        } catch (Exception exc) {
            controlImpl.error(exc);
            throw new ManagementException(exc);
        }
    }

    /**
     * Installs the group's bundles one by one in array order and discards the results. A null
     * group, null array or empty array does nothing. If one install throws, the loop stops and the
     * bundles already installed stay installed.
     */
    public void installBundleGroup(BundleGroup bundleGroup, boolean start, boolean smart) 
    	throws ManagementException {
        if (bundleGroup == null) {
            return;
        }
        Bundle[] bundles = bundleGroup.getAllBundles();
        if ((bundles != null) && (bundles.length > 0)) {
            for (int i = 0; i < bundles.length; i++) {
                installBundle(bundles[i], start, smart);
            }
        }
    }

    /**
     * Wraps the escaped command in an exec script; for example ss becomes exec "ss", run
     * synchronously.
     */
    public void executeConsoleCommand(String consoleCommand) throws ManagementException {
        executeOperationSync("exec \"" + ScriptBuilder.escape(consoleCommand) + "\"");
    }

    /**
     * Wraps the script text in a ScriptCommand and runs it synchronously through om, with no
     * result listener.
     */
    public void executeOperationSync(String procedureScript) throws ManagementException {
        ScriptCommand sc = new ScriptCommand(procedureScript);
        controlImpl.om.executeOperationSync("mprm.osgi.device", gwId, sc, null);
    }

    public void executeOperationSync(Command command) throws ManagementException {
        controlImpl.om.executeOperationSync("mprm.osgi.device", gwId, command, null);
    }

    /**
     * The listener is adapted to the type that om expects before the command runs synchronously.
     */
    public void executeOperationSync(Command command, CommandResultListener commandResultListener) 
    		throws ManagementException {
        CommandResultListenerAdapter adapter = new CommandResultListenerAdapter(commandResultListener);
        controlImpl.om.executeOperationSync(
        		"mprm.osgi.device", 
                gwId, command, adapter);
    }

    /**
     * Unlike the synchronous variants, this addresses the gateway by getPath() rather than by
     * device type and gwId. The persistent flag is passed through to om.
     */
    public void executeOperation(Command command, boolean persistent) throws ManagementException {
        controlImpl.om.executeOperation(getPath(), command, persistent, null);
    }

    public void executeOperation(Command command, boolean persistent, 
    		CommandResultListener commandResultListener) throws ManagementException {
        CommandResultListenerAdapter adapter = new CommandResultListenerAdapter(commandResultListener);
        controlImpl.om.executeOperation(getPath(), command, persistent, adapter);
    }

    /**
     * Removes the gateway by invoking "$destroy" on its own control unit through dm; failures are
     * logged and rethrown wrapped.
     */
    public void unregister() throws ManagementException {
        try {
            controlImpl.dm.invokeAction(
            		gatewayControlUnitID, 
                "$destroy", null);
        } catch (Exception exc) {
            controlImpl.error(exc);
            throw new ManagementException(exc);
        }
    }

    /**
     * Delegates directly to dm, so any exception propagates without being logged here.
     */
    public void move(String groupPath) throws ManagementException {
        controlImpl.dm.moveDevice(gatewayControlUnitID, groupPath);
    }

    /**
     * Invokes "$sync" on the gateway's control unit; failures are logged and rethrown wrapped.
     */
    public void syncState() throws ManagementException {
        try {
            controlImpl.dm.invokeAction(this.gatewayControlUnitID, "$sync", null);
        } catch (Exception exc) {
            controlImpl.error(exc);
            throw new ManagementException(exc);
        }
    }

    /**
     * One adapter is kept per listener, so adding the same listener twice has no effect. It is
     * registered with dm for the events of the gateway's subtree and picks the bundle units out.
     * removeBundleListener later unregisters the stored adapter from dm.
     */
    public void addBundleListener(BundleListener listener) throws ManagementException {
        synchronized (listeners) {
            if (!listeners.containsKey(listener)) {
                BundleListenerAdapter adapter = new BundleListenerAdapter(listener, cuAdmin, controlImpl, gwId);
                controlImpl.dm.registerStateVariableListener(getPath(), adapter, null);
                controlImpl.dm.registerControlUnitListener(getPath(), adapter, null);
                listeners.put(listener, adapter);
            }
        }
    }

    /**
     * Unregisters the stored adapter from both listener kinds and then drops the mapping. A
     * listener that was never added is ignored.
     */
    public void removeBundleListener(BundleListener listener) {
        synchronized (listeners) {
            if (listeners.containsKey(listener)) {
                BundleListenerAdapter adapter = (BundleListenerAdapter)listeners.get(listener);
                controlImpl.dm.unregisterControlUnitListener(adapter);
                controlImpl.dm.unregisterStateVariableListener(adapter);
                listeners.remove(listener);
            }
        }
    }

    /**
     * Guard used before reads of deviceNode; the exception message names the gateway ID.
     */
    private void checkDeviceNode() throws ManagementException {
        if (deviceNode == null) {
            throw new ManagementException("No info for the device " + gwId);
        }
    }
}
