package com.zalnoren.mprm.gateway.impl.provisioning;

import com.zalnoren.mprm.gateway.provisioning.ProvisioningStorage;

/**
 * The extension interface of ProvisioningStorage.
 */
public interface ProvisioningStorageExt extends ProvisioningStorage {

	/**
	 * Notifies the storage for finishing activation
	 */
	void activateFinished();
}
