/*
 * A backend bundle: a bundle definition plus deployment targets, location, package name, optional
 * and enabled flags, and comparisons with and without version.
 */
package com.zalnoren.mprm.admin.system;

import com.zalnoren.admin.framework.BundleDefinition;

public interface BackendBundle
 extends BundleDefinition
{
  
  public String[] getDeploymentTargets();
  
  public String getLocation();
  
  public String getPackageName();
  
  public boolean isOptional();
  
  public boolean isEnabled();
  
  public boolean equals(Object obj);
  
  public boolean compareIgnoreVersion(BackendBundle obj);
  
  public int compareVersions(BackendBundle o);
}
