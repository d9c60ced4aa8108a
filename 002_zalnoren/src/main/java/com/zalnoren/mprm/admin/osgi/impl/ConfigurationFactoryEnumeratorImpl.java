/*
 * Enumerates one device's configuration factory control units by id, producing a
 * ConfigurationFactoryImpl for each unit.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ComponentEnumeratorBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;

import org.welnetra.services.cu.ControlUnit;

public class ConfigurationFactoryEnumeratorImpl extends ComponentEnumeratorBaseImpl
{
	public ConfigurationFactoryEnumeratorImpl(DeviceCUBaseImpl deviceCU, String cuType, String[] cuIds)
  {
    super(deviceCU, cuType, cuIds);
  }
  
	/**
	 * Each wrapper gets the enumerator's device together with the unit it wraps.
	 */
	protected Object createComponentInstance(ControlUnit cu)
  {
    return new ConfigurationFactoryImpl(deviceCU, cu);
  }
}
