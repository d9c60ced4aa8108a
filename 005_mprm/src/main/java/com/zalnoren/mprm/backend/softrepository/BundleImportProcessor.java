package com.zalnoren.mprm.backend.softrepository;

/**
 * Represent a plugin invoked when import process is started
 * Concrete implementation of this interface updates or adds the
 * provided bundle into the client system.
 *
 */
public interface BundleImportProcessor {

	/**
	 * Invoked by the repository's service during import of client
	 * bundle or composition.
	 *
	 * This operation usually read and install the electronic content 
	 * of from provided set of resources (files).
	 *
	 * @param bundleInfo the current bundle import target which should be processed or the 
	 * bundle that will be replaced depending the user choose.
	 * @param context the provided by the repository's services context which 
	 * allow accessing of import related data into the software repository.
	 *
	 */
	void process(BundleInfo bundleInfo,
			BundleImportSessionContext context);

	/**
	 * Invoked by the processor in case it intends to cancel the import task.
	 * This method may be called from arbitrary thread even if one of the
	 * callback methods is in progress. Implementing the method, it has to
	 * ensure that the ongoing operation will be stopped and all resources
	 * allocated for handling the provided file will be released.
	 *
	 * @param bundleInfo the BundleInfo instance
	 */
	void cancel(BundleInfo bundleInfo);
}
