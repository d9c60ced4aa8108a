package com.zalnoren.mbs.framework.access;

/**
 * Stands in for the maker's framework access service. Its users find its
 * methods (start, stop and uninstall of Bundle arrays) by reflection and fall
 * back to the Bundle API when the service or a method is absent, so no member
 * is declared here.
 */
public interface FrameworkAccess {
}
