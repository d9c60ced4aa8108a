package com.zalnoren.mprm.backend.softrepository;

/**
 * Used for user interaction in repository software API.
 * 
 *
 */
public interface UserInteractionCallback {
    /**
     * Called by the running framework instance once the user has selected
     * an operation from the ones that could be proposed through 
     * BundleIdentificationSessionContext.askUserConfirmation.
     * 
     * @param selectedOption the option selected
     * @param bundleInfo the corresponding bundle of the resource
     * @param sessionContext the session (this call should happen
     * within the scope of a session for identifying bundles)
     */
    void optionSelected(String selectedOption, BundleInfo bundleInfo, BundleIdentificationSessionContext sessionContext);
}
