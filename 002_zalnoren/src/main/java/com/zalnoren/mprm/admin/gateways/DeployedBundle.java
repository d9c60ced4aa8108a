/*
 * Combines bundle definition, state and operations with the framework-level DeployedBundle type
 * into a single interface.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.admin.bundles.BundleDefinition;

public interface DeployedBundle extends BundleDefinition, DeployedBundleState, DeployedBundleOperations, com.zalnoren.admin.framework.DeployedBundle{

  

}
