/*
 * Declares checks of a bundle manifest and package lists against deployed bundles, yielding a
 * bundle id, a bundle array or package names.
 */
package com.zalnoren.admin.framework;

import java.util.Dictionary;

public interface BundlesCheckManager {
	
	public long getAlreadyInstalledId( Dictionary manifest, DeployedBundle[] deployedBundles ); 
	
	public DeployedBundle[] analyseExport( DeployedBundle[] deployedBundles, int state );
	
	public String[] analyseImport( DeployedBundle[] deployedBundles, String[] importPackages, String[] existingPkgs ); 
}
