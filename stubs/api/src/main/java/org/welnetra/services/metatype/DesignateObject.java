package org.welnetra.services.metatype;

/**
 * Stand-in for the maker's API (org.welnetra.services.metatype): the object a definition is
 * designated for. The product only names this type, as a return type.
 */
public interface DesignateObject {
}
