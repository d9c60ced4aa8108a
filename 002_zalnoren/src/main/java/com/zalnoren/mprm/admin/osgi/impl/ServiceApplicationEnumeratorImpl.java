package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.impl.cu2java.ComponentEnumeratorBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;

import org.welnetra.services.cu.ControlUnit;

/**
 * Enumerator over service applications of one device. The base class supplies the paths and
 * control units.
 */
public class ServiceApplicationEnumeratorImpl 
	extends ComponentEnumeratorBaseImpl
{
	/**
	 * Initializes the enumerator used to iterate over service applications.
	 * 
	 * @param deviceCU Control Unit of the parent device.
	 * @param parentCUType Control Unit type of the enumerated components.
	 * @param paths IDs of service applications.
	 */
	public ServiceApplicationEnumeratorImpl(DeviceCUBaseImpl deviceCU, 
											String parentCUType,
											String[] paths)
	{
		super(deviceCU, parentCUType, paths);
	}

	/**
	 * Creates service application instance from service application CU.
	 * 
	 * @param cu Service Application CU.
	 * 
	 * @return Instance of created ServiceApplication.
	 */
	protected Object createComponentInstance(ControlUnit cu)
	{
		// A new wrapper is built for each control unit, bound to the parent device taken from the
		// base class.
		return new ServiceApplicationImpl(deviceCU, cu);
	}
}
