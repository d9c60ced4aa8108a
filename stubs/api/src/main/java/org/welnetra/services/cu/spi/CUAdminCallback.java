package org.welnetra.services.cu.spi;

/**
 * Stands in for the maker's control unit SPI: the callback the control unit
 * admin hands to factories and managed units. The object also implements
 * ControlUnitListener and StateVariableListener.
 */
public interface CUAdminCallback {
}
