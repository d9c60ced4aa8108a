/*
 * Holds a property name and value, an inherited flag and the path of the declaring node.
 */
package com.zalnoren.mprm.admin.gateways;

public interface InheritableProperty {
  
  public String getPropertyName();
  
  public String getPropertyValue();
  
  public boolean isInherited();
  
  public String getDeclaringNodePath();

}
