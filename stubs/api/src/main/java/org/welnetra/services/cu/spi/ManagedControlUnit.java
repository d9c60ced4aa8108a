package org.welnetra.services.cu.spi;

import org.welnetra.services.cu.ControlUnit;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu.spi): a control unit registered as a
 * service with the properties mbs.control.id, mbs.control.type and
 * mbs.control.version.
 */
public interface ManagedControlUnit extends ControlUnit {

	public void setControlUnitCallback(CUAdminCallback callback);
}
