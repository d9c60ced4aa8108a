package com.zalnoren.mprm.admin.softrepository;

/**
 * Receives changes in the software repository, such as bundle type,
 * bundle or resource(file) changes.
 */
public interface SoftwareRepositoryListener {

	/**
	 * Receives changes in the repository state, such bundle
	 * addition (import bundle), modification or deletion.
	 *
	 * @param event indicates what kind of modification was performed on the software repository side.
	 */
    public void bundleEvent(ClientBundleEvent event);

	/**
	 * Receives changes in the type of the repository state, such as created or deleted type.
	 *
	 * @param event indicates what kind of modification was performed on a client bundle type on the software repository side.
	 */
    public void typeEvent(DefinedTypeEvent event);

	/**
	 * Receives changes in the state of external resources of the software repository aside its bundles.
	 * <p>A client can receive the following events:</p>
	 * <ul>
	 * <li>resource added external resource addition</li>
	 * <li>resource removed external resource removal</li></ul>
	 *
	 * @param event indicates what kind of modification was performed on the repository side.
	 */
    public void resourceEvent(ResourceEvent event);
}
