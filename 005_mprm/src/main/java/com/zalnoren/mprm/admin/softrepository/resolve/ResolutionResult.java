package com.zalnoren.mprm.admin.softrepository.resolve;

/**
 * Contains the result of the bundle resolution procedure from target bundles and assignments of requirements.
 * 
 *
 */
public interface ResolutionResult {

    /**
     * Return the target bundles used for resolution (batch resolution call)
     * 
     * @return Bundle[] the target bundles
     */
    Bundle[] getBundles();

    /**
     * array of all requirements of the target bundles - returns the requirements solution
     * for target bundles using the default install bundle policy
     * 
     * @return Requirement[] the all requirements
     */
    Requirement[] getRequirements();

    /**
     * return the initial requirements that should be resolved before applying latter requirements
     * 
     * @return Requirement[] the initial requirements
     */
    Requirement[] getInitialRequirements();

    /**
     * return number of the of the resolution possibilities - one resolution possibility
     * described with set of solutions
     * 
     * @return int the resolution possibilities number
     */
    int getSolutionsCount();

    /**
     * solution are index parameters to the information about solution bundles
     * method returns the solution bundles from result
     * 
     * @param solution index of the possibility
     * @return Bundle[] available solution bundles
     */
    Bundle[] getResultBundles(int solution);

    /**
     * solution are index parameters to the information about solution bundles
     * method returns the indices of the solution bundles from result
     * 
     * @param solution index of the possibility
     * @return int[] indexes of the possibilities
     */
    int[] getResultBundleIndices(int solution);


}
