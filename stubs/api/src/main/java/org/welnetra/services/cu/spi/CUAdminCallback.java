package org.welnetra.services.cu.spi;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu.spi): the callback the control unit
 * admin hands to factories and managed units. The object also implements
 * ControlUnitListener and StateVariableListener.
 */
public interface CUAdminCallback {
}
