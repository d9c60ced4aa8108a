/*
 * Enumerates one device's configuration control units by id and wraps each unit as a
 * ConfigurationImpl tied to that device.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ComponentEnumeratorBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;

import org.welnetra.services.cu.ControlUnit;

public class ConfigurationEnumeratorImpl extends ComponentEnumeratorBaseImpl
{
	public ConfigurationEnumeratorImpl(DeviceCUBaseImpl deviceCU, String cuType, String[] cuIds)
  {
    super(deviceCU, cuType, cuIds);
  }
  
	/**
	 * Each ControlUnit handed to this method becomes a new ConfigurationImpl that shares the
	 * enumerator's device.
	 */
	protected Object createComponentInstance(ControlUnit cu)
  {
    return new ConfigurationImpl(deviceCU, cu);
  }
}
