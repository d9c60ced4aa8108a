package com.zalnoren.mprm.backend.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;

/**
 * Represent a service that searches into client system 
 * for bundle that match given requirement.
 * Each bundle finder service can support specific requirement
 * type in case that importers can have own requirement types.
 */
public interface BundleFinder {
    /**
     * Key of the service property naming the requirement type a finder supports, so finders for
     * different requirement types can be told apart.
     */
    public static final String REQUIREMENT_NAME = "requirement_name";
    /**
     * Finds matching bundle(s) for the given requirement. A single requirement can be satisfied
     * by one or more bundles.
     * @param requirement the requirement that should be satisfied
     * @return the bundles that satisfy the requirement
     */
    ClientBundle[] findMatchingBundles(String requirement);
}
