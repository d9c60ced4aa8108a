package com.zalnoren.mprm.backend.softrepository;

import java.io.InputStream;

/**
 * BundleImportSessionContext instance is available for the implementing classes
 * of BundleImportProcessor. Using this object the implementation of 
 * BundleImportProcessor can access physical representation of imported bundles.
 * 
 * 
 */
public interface BundleImportSessionContext {
	/**
	 * Log levels
	 */
	public final static int INFO = 1;
	/**
	 * Same values as the levels in BundleIdentificationSessionContext. addMessage expects one of
	 * INFO, WARNING or ERROR.
	 */
	public final static int WARNING = 2;
	/**
	 * Keep the three values distinct, since the level is only this number.
	 */
	public final static int ERROR = 3;

	/**
	 * Get the content of the provided resource
	 * @param resourceName a path to resource name (relative to bundle URI)
	 * @return InputStream object if the bundle contains a resourceName resource,
	 *         null, otherwise
	 */
	InputStream getResource(final String resourceName);

	/**
	 * Allow accessing of identified bundle
	 */
	BundleInfo getIdentifiedBundle(final String bundleId);

	/**
	 * Ask user to confirm provided options
	 */
	void askUserConfirmation(final String subject, final String text,
	                         final String time, final String[] options, final UserConfirmationCallback callback);

	/**
	 * Test if the plug-in support user confirmation
	 * @return true if asking user confirmation is supported
	 */
	boolean supportUserConfirmation();

	/**
	 * Add a message to the current session log.
	 * @param level one of INFO, WARNING or ERROR levels
	 * @param message message text
	 */
	void addMessage(final int level, final String message);
}
