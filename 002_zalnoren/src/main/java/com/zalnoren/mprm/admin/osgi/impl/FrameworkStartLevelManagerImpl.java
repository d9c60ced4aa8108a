/*
 * Wraps a device's framework start-level control unit. The getters read start.level and
 * bundle.start.level from the unit's state and convert them with toInt. The setters and
 * refreshPackages invoke named actions on the unit, and bundles are listed from its child units of
 * the bundle type.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.FrameworkStartLevelManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import org.welnetra.services.cu.ControlUnit;

public class FrameworkStartLevelManagerImpl extends ControlUnitBaseImpl
implements FrameworkStartLevelManager
{
	public FrameworkStartLevelManagerImpl(DeviceCUBaseImpl deviceCU, ControlUnit controlUnit)
  {
		super(deviceCU, controlUnit);
  }

	public int getFrameworkStartLevel()
  {
	  return DeviceManagerServiceBaseImpl.toInt(queryStateVar("start.level"));
  }

	public int getInitialBundleStartLevel()
  {
	  return DeviceManagerServiceBaseImpl.toInt(queryStateVar("bundle.start.level"));
  }

	public void setFrameworkStartLevel(int startLevel) throws ManagementException
  {
	  // The int is autoboxed into an Integer that is the action's single argument, so 3 is passed
	  // as Integer 3.
	  invoke("$set.start.level", startLevel);
  }

	public void setInitialBundleStartLevel(int startLevel) throws ManagementException
  {
	  invoke("$set.bundle.start.level", startLevel);
  }

	public void refreshPackages() throws ManagementException
  {
	  // The refresh.packages action takes no argument, so null is passed.
	  invoke("refresh.packages", null);
  }

	public Enumerator listOSGiBundles() throws ManagementException
  {
	  return new OSGiBundleEnumeratorImpl(getDeviceCU(), "mprm.osgi.bundle", getChildCUs("mprm.osgi.bundle"));
  }
}
