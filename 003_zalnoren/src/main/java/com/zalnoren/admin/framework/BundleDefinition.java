package com.zalnoren.admin.framework;

import java.util.Dictionary;

/**
 * Descriptive manifest data of a bundle. Every getter may return null, so callers must check each
 * value before use.
 */
public interface BundleDefinition {
	/**
	 * Gets the export packages of the bundle.
	 * @return the export packages of the bundle or <tt>null</tt> if this information cannot be retrieved.
	 */
	public String[] getExportPackages();
	
	/**
	 * Gets the import packages of the bundle.
	 * @return the import packages of the bundle or <tt>null</tt> if this information cannot be retrieved.
	 */
	public String[] getImportPackages();
	
	/**
	 * Gets the update locations of the bundle.
	 * @return the update locations of the bundle or <tt>null</tt> if this information cannot be retrieved.
	 */
	public String[] getLocations();
	
	/**
	 * Gets the name of the bundle.
	 * @return the name of the bundle or <tt>null</tt> if this information cannot be retrieved.
	 */
	public String getBundleName();
	
	/**
	 * Gets the vendor of the bundle.
	 * @return the vendor of the bundle or <tt>null</tt> if this information cannot be retrieved.
	 */
	public String getVendor();
	
	/**
	 * Gets the version of the bundle.
	 * @return the version of the bundle or <tt>null</tt> if this information cannot be retrieved.
	 */
	public String getVersion();

	/**
	 * Gets the bundle description.
	 * @return the bundle description or <tt>null</tt> if this information cannot be retrieved.
	 */
	public String getBundleDescription();
	
	/**
	 * Gets the bundle category.
	 * @return the bundle category or <tt>null</tt> if this information cannot be retrieved.
	 */
	public String getBundleCategory();


	/**
	 * Gets the manifest headers as a whole, for headers that have no getter of their own.
	 */
	public Dictionary getManifest();
}
