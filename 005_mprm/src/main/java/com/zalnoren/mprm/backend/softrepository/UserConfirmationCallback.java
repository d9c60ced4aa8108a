package com.zalnoren.mprm.backend.softrepository;

/**
 * Returns the option selected by the user in the current import session.
 * 
 *
 */
public interface UserConfirmationCallback {
    /**
     * Called by the running framework instance once the user has selected
     * an operation from the ones that could be proposed through 
     * BundleImportSessionContext.askUserConfirmation.
     * 
     * @param selectedOption the option selected
     * @param bundleInfo the corresponding bundle of the resource
     * @param sessionContext the session (this call should happen
     * within the scope of a session for importing bundles)
     */
    void optionSelected(String selectedOption, BundleInfo bundleInfo, BundleImportSessionContext sessionContext);
}
