/*
 * Turns gateway-level management requests into operation scripts and runs them. These cover bundle
 * install, start, stop, update and uninstall, configuration and system properties, permission
 * removal, sync, unregister and console commands. Most methods build a script string, mostly
 * through ScriptBuilder, and pass it to createStartReturn. That method creates an operation
 * through the ControlImpl operation manager, starts it at once and returns it wrapped in
 * OperationImpl. Failures inside those steps are logged through controlImpl.error and rethrown as
 * ManagementException around the cause.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.bundles.Bundle;
import com.zalnoren.mprm.admin.bundles.BundleDefinition;
import com.zalnoren.mprm.admin.bundles.BundleGroup;
import com.zalnoren.mprm.admin.gateways.NodeOperations;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.commands.composite.ScriptCommand;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

import org.osgi.service.permissionadmin.PermissionInfo;

public class NodeOperationsImpl implements NodeOperations {
	/**
	 * Shared with subclasses; it supplies both the operation manager (om) used to create
	 * operations and the error logger used in every catch block.
	 */
	protected ControlImpl controlImpl;

	public NodeOperationsImpl (
			ControlImpl controlImpl)
	{
		this.controlImpl = controlImpl;
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#installBundle(String, Bundle, boolean, boolean)
	 */
	public Operation installBundle (String nodeLocationPath,
			Bundle bundle, boolean start, boolean smart)
		throws ManagementException
	{
		// Delegates with the bundle's inventory location. This call sits outside any try, so a
		// failure reading that location reaches the caller as is, without being logged.
		return installBundle(nodeLocationPath,
				bundle.getInventoryLocation(), start, smart);
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#installBundle(String, String, boolean, boolean)
	 */
	public Operation installBundle (String nodeLocationPath,
			String inventoryPath, boolean start, boolean smart)
		throws ManagementException
	{
		try {
			String opScript = ScriptBuilder.installCommand(
					inventoryPath, nodeLocationPath, start, smart);
			// The operation name quotes the inventory path, for example Install Bundle from "p".
			return createStartReturn(
					"Install Bundle from \"" + inventoryPath + "\"", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while installing bundle", exc);
			throw new ManagementException(exc);
		}
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#installBundleGroup(String, BundleGroup, boolean, boolean)
	 */
	public Operation installBundleGroup (String nodeLocationPath,
			BundleGroup bundleGroup, boolean start, boolean smart)
		throws ManagementException
	{
		try {
			// The script is built inline rather than by ScriptBuilder: smart adds -smart,
			// start=false adds -nostart, and the group name is quoted. smart=true, start=false and
			// group G give INSTALL GROUP -smart -nostart "G", while smart=false and start=true
			// give INSTALL GROUP "G".
			return createStartReturn(
					"Install \"" + bundleGroup.getName() + "\" Bundle Group",
					"INSTALL GROUP " + (smart ? "-smart " : "") +
					(start ? "" : "-nostart ") + "\"" +
					bundleGroup.getName() + "\"");
		} catch (Exception exc) {
			controlImpl.error("Error occured while installing bundle group", exc);
			throw new ManagementException(exc);
		}
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#removeConfigProperties(String, String, String[], BundleDefinition, boolean)
	 */
	public Operation removeConfigProperties (String nodeLocationPath,
			String configName, String[] propertyKeys,
			BundleDefinition owner, boolean includeVersions)
		throws ManagementException
	{
		try {
			String opScript = ScriptBuilder.removeConfigCommand(nodeLocationPath,
					configName, propertyKeys, owner, includeVersions);
			return createStartReturn("Remove Config Props", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while removing configuration properties", exc);
			throw new ManagementException(exc);
		}
	}
	
	public Operation removePermission (String nodeLocationPath,
			PermissionInfo permission, BundleDefinition bundle, boolean include_versions)
		throws ManagementException
	{
		try {
			// Thrown inside the try, so a null permission is logged and wrapped like any other
			// failure.
			if (permission == null)
				throw new Exception("passed permission is NULL !");
			// The single permission is passed as a one-element array to the shared permission
			// script builder, together with the REMOVE PERMISSION verb.
			String opScript = ScriptBuilder.permissionCommand(
					"REMOVE PERMISSION", nodeLocationPath, new PermissionInfo[] {permission},
					bundle, include_versions);
			return createStartReturn("Remove \"" + permission + "\" Permission",
					opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while removing configuration permissions", exc);
			throw new ManagementException(exc);
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#removeSystemProperty(String, String)
	 */
	public Operation removeSystemProperty (String nodeLocationPath,
			String propertyName)
		throws ManagementException
	{
		try {
			// Uses the same builder as setSystemProperty, with the REMOVE verb and a null value.
			String opScript = ScriptBuilder.propertyCommand(
					"REMOVE SYSTEM PROPERTY", nodeLocationPath,
					propertyName, null);
			return createStartReturn(
					"Remove \"" + propertyName + "\"  Property", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while removing system property", exc);
			throw new ManagementException(exc);
		}
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#setConfigProperties(String, String, Dictionary, BundleDefinition, boolean)
	 */
	public Operation setConfigProperties (String nodeLocationPath,
			String configName, Dictionary properties,
			BundleDefinition owner, boolean includeVersions)
		throws ManagementException
	{
		// Checked before the try, so this rejection is thrown directly without going through
		// controlImpl.error.
		if ((properties == null) || (properties.size() == 0))
			throw new ManagementException("Unable to generate and execute " +
					"\"Set config properties\" operation. Details: " +
					"passed properties are empty or null.");
		try {
			String opScript = ScriptBuilder.setConfigCommand(nodeLocationPath,
					configName, properties, owner, includeVersions);
			return createStartReturn("Set Config Properties", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while removing configuration properties", exc);
			throw new ManagementException(exc);
		}
	}
	
	public Operation setPermissions (String nodeLocationPath,
			PermissionInfo[] permissions, BundleDefinition bundle, boolean include_versions)
		throws ManagementException
	{
		throw new ManagementException("not implemented.");
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#setSystemProperty(String, String, String)
	 */
	public Operation setSystemProperty (String nodeLocationPath,
			String propertyName, String propertyValue)
		throws ManagementException
	{
		try {
			String opScript = ScriptBuilder.propertyCommand(
					"SET SYSTEM PROPERTY", nodeLocationPath,
					propertyName, propertyValue);
			return createStartReturn(
					"Set \"" + propertyName + "\" Property", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while setting system property", exc);
			throw new ManagementException(exc);
		}
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#startBundle(String, BundleDefinition, boolean)
	 */
	public Operation startBundle (String nodeLocationPath,
			BundleDefinition bundle, boolean includeVersions)
		throws ManagementException
	{
		try {
			// Start, stop, uninstall and the three-argument update all use bundleCommand and
			// differ only in the verb passed first.
			String opScript = ScriptBuilder.bundleCommand(
					"START", bundle, nodeLocationPath, includeVersions);
			return createStartReturn(
					"Start \"" + bundle.getBundleName() + "\" Bundle", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while starting bundle", exc);
			throw new ManagementException(exc);
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#stopBundle(String, BundleDefinition, boolean)
	 */
	public Operation stopBundle (String nodeLocationPath,
			BundleDefinition bundle, boolean includeVersions)
		throws ManagementException
	{
		try {
			String opScript = ScriptBuilder.bundleCommand(
					"STOP", bundle, nodeLocationPath, includeVersions);
			return createStartReturn(
					"Stop \"" + bundle.getBundleName() + "\" Bundle", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while stopping bundle", exc);
			throw new ManagementException(exc);
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#syncState(String)
	 */
	public Operation syncState (String nodeLocationPath)
		throws ManagementException
	{
		try {
			String opScript = ScriptBuilder.syncCommand(nodeLocationPath);
			return createStartReturn("Sync", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while synchronizing state", exc);
			throw new ManagementException(exc);
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#uninstallBundle(String, BundleDefinition, boolean)
	 */
	public Operation uninstallBundle (String nodeLocationPath,
			BundleDefinition bundle, boolean includeVersions)
		throws ManagementException
	{
		try {
			String opScript = ScriptBuilder.bundleCommand(
					"UNINSTALL", bundle, nodeLocationPath, includeVersions);
			return createStartReturn(
					"Uninstall \"" + bundle.getBundleName() + "\" Bundle",
					opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while uninstalling  bundle", exc);
			throw new ManagementException(exc);
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#unregister(String)
	 */
	public Operation unregister (String nodeLocationPath)
		throws ManagementException
	{
		try {
			String opScript = ScriptBuilder.unregisterCommand(nodeLocationPath);
			return createStartReturn("Unregister", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while unregistering bundle", exc);
			throw new ManagementException(exc);
		}
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#update(String, BundleDefinition, boolean, String, boolean)
	 */
	public Operation update (String nodeLocationPath,
			BundleDefinition oldBundle, boolean includeVersions,
			String newBundleLocation, boolean smart)
		throws ManagementException
	{
		try {
			// This overload updates from a new bundle location through updateCommand, while the
			// three-argument overload below issues a plain UPDATE through bundleCommand.
			String opScript = ScriptBuilder.updateCommand(newBundleLocation,
					smart, oldBundle, nodeLocationPath, includeVersions);
			return createStartReturn("Update \"" +
					oldBundle.getBundleName() + "\" Bundle", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while updating bundle", exc);
			throw new ManagementException(exc);
		}
	}
	
	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#update(String, BundleDefinition, boolean)
	 */
	public Operation update (String nodeLocationPath,
			BundleDefinition bundle, boolean includeVersions)
		throws ManagementException
	{
		try {
			String opScript = ScriptBuilder.bundleCommand(
					"UPDATE", bundle, nodeLocationPath, includeVersions);
			return createStartReturn("Update \"" +
					bundle.getBundleName() + "\" Bundle", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while updating bundle", exc);
			throw new ManagementException(exc);
		}
	}
	
	/**
	 * Creates the operation with a ScriptCommand over the script and with the context from
	 * getContext. It starts the operation before returning, so callers always receive an already
	 * started operation. Any exception propagates to the calling method's catch block.
	 */
	private Operation createStartReturn (String opName, String opScript)
		throws Exception
	{
		com.zalnoren.mprm.admin.operations.Operation operation =
			controlImpl.om.createOperation(opName, new ScriptCommand(opScript),
						getContext());
		operation.start();
		return new OperationImpl(operation);
	}

	/**
	 * Null here; NodeImpl overrides it to return the node path, which then becomes the context of
	 * every operation that createStartReturn creates.
	 */
	public String getContext () {
		return null;
	}
	
	public Operation addPermission (String nodeLocationPath,
			PermissionInfo permission, BundleDefinition bundle, boolean include_versions)
		throws ManagementException
	{
		throw new ManagementException("not implemented.");
	}

	/**
	 * @see com.zalnoren.mprm.admin.gateways.NodeOperations#executeConsoleCommand(String, String)
	 */
	public Operation executeConsoleCommand (String nodeLocationPath, String consoleCommand)
		throws ManagementException
	{
		try {
			// The console command text comes first and the node path second, the reverse of the
			// path-first order used by the other builders.
			String opScript = ScriptBuilder.consoleCommand(consoleCommand, nodeLocationPath);
			return createStartReturn("Execute Console Command", opScript);
		} catch (Exception exc) {
			controlImpl.error("Error occured while executing console command", exc);
			throw new ManagementException(exc);
		}
	}

}
