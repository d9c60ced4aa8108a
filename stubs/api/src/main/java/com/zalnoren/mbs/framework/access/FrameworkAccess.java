package com.zalnoren.mbs.framework.access;

/**
 * Stand-in for the maker's API (com.zalnoren.mbs.framework.access): the framework access
 * service. Its users find its
 * methods (start, stop and uninstall of Bundle arrays) by reflection and fall
 * back to the Bundle API when the service or a method is absent, so no member
 * is declared here.
 */
public interface FrameworkAccess {
}
