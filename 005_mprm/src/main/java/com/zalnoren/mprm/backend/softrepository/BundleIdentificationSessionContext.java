package com.zalnoren.mprm.backend.softrepository;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * API for bundle identification.
 *
 */
public interface BundleIdentificationSessionContext {
	/**
	 * Log levels
	 */
	public final static int INFO = 1;
	/**
	 * Levels for addMessage. The values 1 to 3 match those in BundleImportSessionContext, so keep
	 * the two sets equal if either changes.
	 */
	public final static int WARNING = 2;
	/**
	 * The highest level. addMessage tells levels apart only by this number, so the three values
	 * must stay distinct.
	 */
	public final static int ERROR = 3;

	/**
	 * Creates instance of BundleInfo class that will be later added to the software
	 * repository.
	 *
	 * @param name - bundle name
	 * @return instance of BundleIfno interface
	 */
	public BundleInfo createBundleInfoInstance(final String name);
	/**
	 * Register ClientBundle identification tasks that will be processed by applicable
	 * plugin(s).
	 * @param clientBundleURI uri of the bundle
	 * @param importProps import properties
	 * @param locator the provided resource locator
	 */
	public void identifyClientBundles(final String clientBundleURI,
			final Dictionary importProps, final ResourceLocator locator);
	
	/**
	 * Add the newly found client bundle such that can be updated  
	 * @param candidate the candidate BundleInfo instance
	 * @param locator the provided resource locator 
	 */
	public void identifyNewBundle(final BundleInfo candidate, final ResourceLocator locator);
	
	/**
	 * Add the newly found client bundle such that can be updated  
	 * @param candidate the new candidate to be added
	 * @param userContext the existing BundleInfo instance that is processed 
	 * by the current session context
	 * @param locator the provided resource locator 
	 */
	public void identifyNewBundle(final BundleInfo candidate, final BundleInfo userContext, final ResourceLocator locator);

	/**
	 * Returns an array, so a caller must handle several entries, or none, rather than assume a
	 * single result.
	 */
	public BundleInfo[] addExistingBundleInfo(final BundleInfo existingBundleInfo,
			final String symbolicName, final String version, final String contenId,
			final String bundleType);
	/**
	 * Get the content of the provided resource
	 * @return InputStream object if the bundle contains a resourceName resource, 
	 *  Null otherwise
	 */
	public InputStream getResource(final String resourceName);

	/**
	 * Stores copy of the input stream into the location provided by the software 
	 * repository.
	 */
	public void addResource(final String resourceName, final InputStream ris);

	/**
	 * Allow accessing of identified bundle
	 * @param contentId
	 * @return the identified bundle
	 */
	public BundleInfo getIdentifiedBundle(final String contentId);

	/**
	 * Raw Dictionary: keys and values are untyped, so callers cast each entry themselves.
	 */
	public Dictionary getIdentificationData();

	/**
	 * Ask user to confirm provided options
	 */
	public void askUserConfirmation(final String subject, final String text,
			final String time, final String[] options, final UserInteractionCallback callback);
    
	/**
	 * Test if the plug-in support user confirmation
	 * @return true if asking user confirmation is supported
	 */
    public boolean supportUserConfirmation();
	
	/**
	 * Add a message to the current session log.
	 * @param level one of INFO, WARNING or ERROR level
	 * @param message message text
	 */
	public void addMessage(final int level, final String message);
}
