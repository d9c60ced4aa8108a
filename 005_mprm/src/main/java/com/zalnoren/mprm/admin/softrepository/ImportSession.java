package com.zalnoren.mprm.admin.softrepository;

import com.zalnoren.mprm.admin.softrepository.task.RepositoryTask;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * A session is opened for a particular PAR file or bundle. Once the session
 * interface is obtained, it is used to identify the bundles, included in the
 * par file, and to import them.
 */
public interface ImportSession {

    /**
     * Opens a bundle file from the given stream in this session.
     *
     * @param bundleStream input stream form which the bundle will be imported.
     * @param properties additional properties per server's extensions (can be null).
     * @return the ID of the bundle to be imported.
     * @exception SoftwareRepositoryException for any problems spotted on the server side.
     */
    public long openBundleFile(InputStream bundleStream, Dictionary properties) throws SoftwareRepositoryException;

    /**
     * Opens the bundle file for update of the file with the given ID.
     *
     * @param fileId The ID of the file where the bundle should be stored.
     * @param bundleStream - input stream form which the bundle will be imported.
     * @param properties Additional properties per server's extensions (can be null).
     * @return the ID of the bundle to be imported.
     * @exception SoftwareRepositoryException for any problems spotted on the server side.
     */
    public long openFileForUpdate(String fileId, InputStream bundleStream, Dictionary properties) throws SoftwareRepositoryException;

    /**
     * Finds all bundles in all opened bundles.
     *
     * @return A repository task for bundles identification.
     * @exception SoftwareRepositoryException for any problems spotted on the server side.
     */
    public RepositoryTask identifyBundles() throws SoftwareRepositoryException;

    /**
     * Finds all bundles in an imported file.
     *
     * @param bundleId The ID of the file that is imported.
     * @return InfoBundle's descriptions (can be multiple).
     * @exception SoftwareRepositoryException for any problems spotted on the server side.
     */
    public IdentifiedBundleInfo[] getIdentifiedBundleInfo(long bundleId) throws SoftwareRepositoryException;

    /**
     * Imports the list of passed bundles.
     *
     * @param bundleInfo - List of bundles to be imported.
     * @return A repository task for the import.
     * @exception SoftwareRepositoryException for any problems spotted on the server side.
     */
    public RepositoryTask importBundles(IdentifiedBundleInfo[] bundleInfo) throws SoftwareRepositoryException;

}
