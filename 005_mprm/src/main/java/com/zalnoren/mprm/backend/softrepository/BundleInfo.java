package com.zalnoren.mprm.backend.softrepository;

import com.zalnoren.mprm.admin.softrepository.IdentifiedBundleInfo;

import java.util.Dictionary;

import javax.provisioning.BundleType;

/**
 * Contains various information about bundle that is used during the
 * identification and import stages of the bundle.
 * The methods of this class should be used to define various information
 * about bundle, such as its type, content type, content id, version, declared
 * import file, etc.
 */
public interface BundleInfo extends IdentifiedBundleInfo {
	/** Error codes related to bundle abort. */
	public static final int EC_UNKNOWN = 0;
	/**
	 * Codes passed as errorCode to abort. Keep them distinct so a code read back through
	 * getErrorCode names one cause only.
	 */
	public static final int EC_INVALID = 1;
	public static final int EC_EXISTING = 2;

	public static final String KEEP_COMPOSITION = "keep.composition";

	/**
	 * This method set concrete component name for the current BundleInfo.
	 * 
	 * @param globalId the provided by the bundle identification plug-in or importer
	 * globalId
	 * 
	 */
	void setGlobalId(String globalId);
	
	/**
	 * Defines the check sum value for the content of current bundle 
	 * (i.e. the bundle that will be represented with current BundleInfo instance).
	 */
	void setCheckSum(long checkSum);
	
	/**
	 * Add information message into session context
	 * @param message text message to be logged
	 */
	void addInfoMessage(String message);

	/**
	 * Add warning message into session context
	 * @param message text message to be logged
	 */
	void addWarningMessage(String message);

	String getMimeType();

	String getMimeType(boolean devaultMimeId);

	/**
	 * Test if the current import operation is aborted
	 * @return true if the operation is aborted
	 */
	boolean isAborted();

	/**
	 * Abort the current import operation at certain point
	 *
	 * @param errorCode an error code
	 * @param description a text describing the reason for the abortion
	 */
	void abort(int errorCode, String description);
	int getErrorCode();

	/**
	 * Returns the contextual data stored in the bundle's import context.
	 */
	Dictionary getImportProperties();

	/**
	 * Stores contextual data in the bundle's import context.
	 *
	 * @param key hash key
	 * @param value hash value
	 */
	void setImportProperty(String key, String value);

	/**
	 * Sets the mime type of the bundle.
	 *
	 * @param targetMimeId
	 */
	void setMimeType(String targetMimeId);

	/**
	 * Sets the mime type of the bundle together with a policy flag.
	 */
	void setMimeType(final String mimeId, final boolean policy);
	/**
	 * Takes the same BundleType that a MetaInfoProvider reports through getGeneralBundleType.
	 */
	void setGeneralType(BundleType type);
	
	/**
	 * Get the original bundle URI of the current instance.
	 * @return the bundle URI
	 */
	String getBundleURI();

	/**
	 * Set the name of the import file (resource tat consist the content of the bundle)
	 * @param fileName
	 * @param declaredFile
	 */
	void setFileDeclaration(String fileName, boolean declaredFile);

	/**
	 * Set the name of the resource (resource that able to produce InputStream instance)
	 * @param resourceName name of the resource
	 */
	public void addResource(final String resourceName);
	/**
	 * Takes the address as a plain string rather than a URL object. It is the counterpart of
	 * addResource for resources given by address.
	 */
	public void addResourceURL(final String urlString);

	/**
	 * The policy is a string name, like the value under MetaInfoProvider.COMPONENT_IMPORT_POLICY.
	 */
	public void setComponentImportPolicy(final String policyType);
}
