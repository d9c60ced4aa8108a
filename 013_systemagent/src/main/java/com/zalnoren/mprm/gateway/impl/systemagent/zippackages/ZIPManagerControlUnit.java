package com.zalnoren.mprm.gateway.impl.systemagent.zippackages;

import org.welnetra.services.cu.spi.CUAdminCallback;
import org.welnetra.services.cu.spi.ManagedControlUnit;

/** Representation of the ZIP manager CU in gateway*/
public class ZIPManagerControlUnit implements ManagedControlUnit {

	/** Version of ZIP Packages CU */
	public static final String CU_VERSION = "2.1.0";
	/** ID of ZIP Packages CU */
	public static final String CU_ID = "ZIP Packages";
	/** Type of ZIP Packages CU*/
	public static final String CU_TYPE = "zipmanager";
	/** The callback*/
	private CUAdminCallback callback = null;

	/**
	 * The callback is only stored; no other method of this class reads it.
	 */
	public void setControlUnitCallback(CUAdminCallback callback) {
		this.callback = callback;
	}

	public String getId() {
		return CU_ID;
	}

	public String getType() {
		return CU_TYPE;
	}

	/**
	 * No actions or state variables are supported, so every ID yields null.
	 */
	public Object invokeAction(String actionID, Object args) throws Exception {
		return null;
	}

	public Object queryStateVariable(String varID) {
		return null;
	}
}
