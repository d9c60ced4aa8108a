package com.zalnoren.mprm.admin.softrepository;

import com.zalnoren.mprm.data.Enumerator;

import javax.provisioning.Capabilities;

/**
 * The <code>SoftwareRepositorySearch</code> interface contains the methods which search the repository for bundles.
 */
public interface SoftwareRepositorySearch {
    /**
     * The prefix that should be added before any of the capability names during search.
     */
    public static final String CAPABILITY_PREFIX = "CAP:";

    /**
     * The prefix that should be added before any of the requirement names during search.
     */
    public static final String REQUIREMENT_PREFIX = "REQ:";

    /**
     * The prefix that should be added before any of the catalog property names during search.
     */
    public static final String CATALOG_PREFIX = "CAT:";

    /** The name of the bundle ID property. */
    public static final String BUNDLE_ID = "BUNDLE_ID";
    /** The name of the content ID property. */
    public static final String CONTENT_ID  = "CONTENT_ID";
    /** The name of the global ID property. */
    public static final String GLOBAL_ID = "GLOBAL_ID";
    /** The version of the bundle. */
    public static final String VERSION = "VERSION";
    /** The display name of the bundle. */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    /** The description of the bundle. */
    public static final String DESCRIPTION = "DESCRIPTION";
    /** The vendor of the bundle. */
    public static final String VENDOR = "VENDOR";
    /** The description of the vendor of the bundle. */
    public static final String VENDOR_DESCRIPTION = "VENDOR_DESCRIPTION";
    /** The name of the zipped uploaded file */
    public static final String PAR_FILE_NAME = "PAR_FILE_NAME";
    /** The name of the content file. */
    public static final String CONTENT_FILE_NAME = "CONTENT_FILE_NAME";
    /** The name of the descriptor file. */
    public static final String DESCRIPTOR_FILE_NAME = "DESCRIPTOR_FILE_NAME";

    /** The size of the bundle. */
    public static final String SIZE = "SIZE";
    /** The size of the bundle's content. */
    public static final String CONTENT_SIZE = "CONTENT_SIZE";
    /** The size of the bundle's descriptor. */
    public static final String DESCRIPTOR_SIZE = "DESCRIPTOR_SIZE";

    /** The date of the bundle's upload. */
    public static final String UPLOAD_TIME = "UPLOAD_TIME";
    /** The lifecycle state of the installed bundle. */
    public static final String STATE = "State";
    /** The category of the bundle. */
    public static final String CATEGORY = "Category";
    /** The keywords of the bundle, used for search purposes. */
    public static final String KEYWORDS = "Keywords";

    /**
     * Searches the repository for all bundles that have a property with the name, specified as a first parameter,
     * and the value, specified as a second parameter. If the exactValue flag is false then the value of the
     * key should contain the substring specified as the value of the second parameter.
     * If the exactValue flag is true then the value must be exactly the same
     * (exact search). The returned value is an enumeration for the <em>ClientBundle</em>s fulfilling the search conditions.
     *
     * @param key the catalog attribute to search on.
     * @param value the value associated to the key.
     * @param exactValue if true only the entire values are searched.
     * @return enumeration of results (can be empty).
     * @exception SoftwareRepositoryException if an error occurs during the search operation.
     */
    public Enumerator searchBundles(String key, String value, boolean exactValue) throws SoftwareRepositoryException;

    /**
     * Gets the latest imported bundles matched against the passed import time.
     *
     * @param importTime the import time to compare against.
     * @param operator the comparison operator.
     * @return an enumeration of <em> ClientBundle</em> matched against the passed import time.
     * @exception SoftwareRepositoryException if an error occurs during the search operation.
     */
    public Enumerator lastUploadBundles(String importTime, int operator) throws SoftwareRepositoryException;

    /**
     * The same semantic as searchBundles, but only bundles whose capabilities
     * fulfil the given filter are returned.
     *
     * @param key the key.
     * @param value the value.
     * @param filter the capabilities filter.
     * @param exactValue if true only the entire values are searched.
     * @return an enumeration of <code>ClientBundle</code>'s matched the search criteria.
     * @exception SoftwareRepositoryException if an error occurs during the search operation.
     */
    public Enumerator searchBundlesFor(String key, String value, Capabilities filter, boolean exactValue) throws SoftwareRepositoryException;

}
