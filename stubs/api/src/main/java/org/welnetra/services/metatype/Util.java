package org.welnetra.services.metatype;

/**
 * Stand-in for the maker's API (org.welnetra.services.metatype): metatype helpers. The product
 * only extends this class, with helpers of its own.
 */
public class Util {
}
