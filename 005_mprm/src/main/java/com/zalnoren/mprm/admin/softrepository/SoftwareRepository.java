package com.zalnoren.mprm.admin.softrepository;

import com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult;
import com.zalnoren.mprm.admin.softrepository.task.RepositoryTask;
import com.zalnoren.mprm.data.Enumerator;

import java.io.InputStream;
import java.util.Dictionary;
import java.util.List;
import java.util.Locale;

import javax.provisioning.BundleRepository;
import javax.provisioning.BundleType;
import javax.provisioning.Capabilities;

/**
 * The SoftwareRepository interface extends {@link BundleRepository} interface
 * with methods for importing bundles and methods to find out and work with
 * bundle's capabilities and requirements.
 */
public interface SoftwareRepository extends BundleRepository, SoftwareRepositorySearch {

	/** The key for the concrete type of bundles */
	public final static String CONCRETE_BUNDLE_TYPE = "concrete_bundle_type";
	/** The key for the general type of bundles */
	public final static String GENERAL_BUNDLE_TYPE = "general_bundle_type";
	/** The key for the file name where the bundle parFile is stored */
	public final static String FILE_NAME = "file_name";
	/** The key for the file type of archive or plugin*/
	public final static String FILE_TYPE = "file_type";
	/**
	 * Update property with values:
	 * <ul>
	 * <li><i>all_versions</i> - import or update all versions.</li>
	 * <li><i>the_same_version</i> - update the same version of the bundle.</li>
	 * <li><i>smaller_version</i> - update smaller versions.</li>
	 *</ul>
	 */
	public final static String UPDATE_BUNDLE = "update";

	/** The value indicating that all versions of the bundle should be updated or imported. */
	public  final static String ALL_VERSIONS = "all_versions";

	/** The value indicating that the same version of the bundle should be updated. */
	public  final static String SAME_VERSION = "the_same_version";

	/** The value indicating that the bundle can be updated with smaller version. */
	public  final static String SMALLER_VERSION = "smaller_version";

    /** The prefix for the software repository property "file" */
    public static final String PROPERTIES_PREFIX = "mprm.sr.";

    /** The suffix for the software repository property "file" */
    public static final String PROPERTIES_SUFFIX = ".properties";

    /** The suffix for the software repository content property "file" */
    public static final String CONTENT_SUFFIX = ".content";

    /** The key's and value's separator for the software repository values*/
    public static final String VALUE_SEPARATOR = ";";

    /** The string representation of the unclassified type. */
    public static final String UNCLASSIFIED_TYPE = "Unclassified";

	/**
	 * Gets the registered general bundle types.
	 *
	 * @return an array of {@link BundleType} registered on the system.
	 */
	public BundleType[] getGeneralBundleTypes();


	/**
	 * Gets the registered concrete bundle types for a general bundle type.
	 *
	 * @param bundleType the general bundle type to which the concrete types belong.
	 * @return an array of {@link ConcreteBundleType} registered on the system.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public ConcreteBundleType[] getConcreteTypes(BundleType bundleType) throws SoftwareRepositoryException;

	/**
	 * Gets the registered concrete bundle types.
	 *
	 * @return an array of {@link ConcreteBundleType} registered on the system.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public ConcreteBundleType[] getConcreteTypes() throws SoftwareRepositoryException;

	/**
	 * Gets a {@link ConcreteBundleType} for a concrete bundle type given by its unique name.
	 *
	 * @param name The bundle type ID.
	 * @return a concrete bundle type for the given name or <code>null</code> if this type does not exist.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public ConcreteBundleType getConcreteBundleType(String name) throws SoftwareRepositoryException;

	/**
	 * Returns an array of ImportFileType interfaces. This array contains supported
	 * extensions for the bundles of the given bundle type.
	 *
	 * @param typeId the bundle type to which this particular extension should be applied.
	 * @return An array with the ImportFileType interfaces.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public ImportFileType[] getImportFileTypes(String typeId) throws SoftwareRepositoryException;


	/**
	 * Gets a dictionary with all available properties for a concrete bundle type.
	 *
	 * @param bundleType the bundle type for which the given properties are available.
	 * @return a dictionary with all available properties for the given bundle type.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public Dictionary getAvailableProperties(String bundleType) throws SoftwareRepositoryException;

	/**
	 * Gets all registered vendors for a bundle type, localized by the
	 * locale parameter.
	 *
	 * @param bundleType the bundle type for which the vendors are searched.
	 * @param locale a locale object in which the string must be localized.
	 * @return an array containing the registered vendors.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public String[] getVendors(String bundleType, Locale locale) throws SoftwareRepositoryException;

	/**
	 * Creates a client bundle of the given concrete bundle type in the
	 * software repository.
	 *
	 * @param bundleType a String identifying the particular bundle type
	 * @param fileName a name of a file to import
	 * @param globalId the global ID of the bundle
	 * @param version bundle's version
	 * @return a ClientBundle object which represents the imported bundle.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public ClientBundle createClientBundle(String bundleType, String fileName, String globalId, String version) throws SoftwareRepositoryException;

	/**
	 * Returns the ImportSession interface. This session allows identifying bundles in a given file and importing them.
	 *
	 * @return an Import session interface.
	 * @exception SoftwareRepositoryException on server failure.
	 */
	public ImportSession getImportSession() throws SoftwareRepositoryException;

	/**
	 * Returns the ImportSession interface. This session allows identifying
	 * bundles in a given file and importing them. The operations of the
	 * import session are performed synchronously or asynchronously depending
	 * on the supplied parameter. If the parameter is <code>true</code>, the
	 * operations are synchronous.
	 *
	 * @param isSync flag for the type of session operations.
	 * @return an Import session interface.
	 * @exception SoftwareRepositoryException on server failure.
	 */
	public ImportSession getImportSession(boolean isSync) throws SoftwareRepositoryException;

	/**
	 * Imports bundles from an archive or an external source.
	 *
	 * @param inputStream - a source to be imported into the MPRM software repository.
	 * @param properties - properties per extension (can be null).
	 * @return A RepositoryTask instance which corresponds to delegated import operation.
	 * @exception SoftwareRepositoryException if an error occurs during the import operation.
	 */
	public RepositoryTask importBundles(InputStream inputStream, Dictionary properties) throws SoftwareRepositoryException;

	/**
	 * Imports bundles from an archive or an external source.
	 * Import operation will be executed synchronously
	 *
	 * @param inputStream a source to be imported into the MPRM software
	 * 		  repository.
	 * @param properties	 properties per extension (can be null).
	 * @return A RepositoryTask instance which corresponds to import operation.
	 * @exception SoftwareRepositoryException if an error occurs during the
	 *			     import operation.
	 */
	public RepositoryTask importBundlesSync(InputStream inputStream, Dictionary properties) throws SoftwareRepositoryException;

	/**
	 * Imports an external bundle which presence is only referenced in the
	 * repository.
	 *
	 * @param parentID the fileID of the parent parFile which has accessibility to
	 * 			the external bundle
	 * @param bundleInfo the ExternalBundleInfo object which contains the
	 * 			information about the external bundle
	 * @return an RepositoryTask object - if the implementation of the method
	 * 		   handles imports of external bundle asynchronously, otherwise a
	 * 		   null - if the handling is synchronous.
	 *
	 * @exception SoftwareRepositoryException if an error occurs during the
	 *                                        import
	 */
	public RepositoryTask importExternalBundle(String parentID, ExternalBundleInfo bundleInfo) throws SoftwareRepositoryException;


	/**
	 * Get an enumeration of all client bundlesIds of the given general bundle type.
	 *
	 * @param bundleType the bundle type to which all bundles ids must belong.
	 * @return an {@link Enumerator} for all bundlesIds' whose general bundle type is bundle type.
	 * @exception SoftwareRepositoryException on server failure.
	 */
	public Enumerator getClientBundleIDs(String bundleType) throws SoftwareRepositoryException;

	/**
	 * Removes an additional bundle reference from a bundle.
	 *
	 * @param bundleID the ID of the bundle for which the reference should
	 * be removed
	 * @param referenceID the ID which points to the reference
	 * @exception SoftwareRepositoryException if an error occurs during
	 *            reference removal
	 */
	public void deleteBundleReference(String bundleID,
			String referenceID) throws SoftwareRepositoryException;

	/**
	 * Gets the server task object for the given taskId.
	 *
	 * @param taskId the task ID.
	 * @return a {@link RepositoryTask} for a task ID generated for a job on the server side.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public RepositoryTask getTask(String taskId) throws SoftwareRepositoryException;


	/**
	 * Returns an array of {@link RepositoryTask} for a task IDs generated for a jobs on the server side.
	 * This method requests the server part of the software repository
	 * for a subset of RepositoryTask objects.
	 *
	 * @param offset the offset from which the server should start counting.
	 * @param maxRecords the number maximum records to be fetched.
	 * @return an array of {@link RepositoryTask}
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public RepositoryTask[] getTasks(int offset, int maxRecords) throws SoftwareRepositoryException;

	/**
	 * Updates a bundle with the given bundleID. The new bundle will replace the old one under the given bundleID.
	 *
	 * @param bundleID The ID of the bundle which should be updated.
	 * @param bundleStream An InputStream of the new bundle.
	 * @param properties Per server extensions (can be null).
	 * @return a RepositoryTask for the update.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public RepositoryTask updateBundle(String bundleID, InputStream bundleStream, Dictionary properties) throws SoftwareRepositoryException;


	/**
	 * Undeploys a ClientBundle with a given bundleID.
	 *
	 * @param bundleID The ID of the bundle to be deleted.
	 * @param transitive If set to true, the a recursive check for all references to other data bundles is done. If set to
	 * false, only the directly referenced data bundles are checked for delete.
	 * @param force Allows deleting a bundle whatever reference to it exists.
	 * @return a RepositoryTask with the ID of the bundle to be deleted.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public RepositoryTask deleteBundle(String bundleID, boolean transitive, boolean force) throws SoftwareRepositoryException;

	/**
	 * Undeploys a ClientBundle with a given bundleID.
	 * The delete will be executed synchronously.
	 *
	 * @param bundleId The ID of the bundle to be deleted.
	 * @param transitive If set to true, the a recursive check for all references to other data bundles is done. If set to
	 * false, only the directly referenced data bundles are checked for delete.
	 * @param force Allows deleting a bundle whatever reference to it exists.
	 * @return a RepositoryTask with the ID of the bundle to be deleted.
	 * @exception SoftwareRepositoryException if an error occurrs during execution
	 */
	public RepositoryTask deleteBundleSync(String bundleId, boolean transitive,
			boolean force) throws SoftwareRepositoryException;

	/**
	 * Undeploys a multiple ClientBundles with a given bundle IDs.
	 *
	 * @param bundleID an array of bundlesIDs of the bundles to be deleted.
	 * @param transitive If set to true, the a recursive check for all the references to other data bundles is done. If set to
	 * false, only the directly referenced data bundles are checked for delete.
	 * @param force Allows deleting a bundle whatever reference to it exists.
	 * @return a RepositoryTask which corresponds to bundle's deletion.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public RepositoryTask deleteBundles(String[] bundleID, boolean transitive, boolean force) throws SoftwareRepositoryException;

	/**
	 * Publishes a bundle so that it can be consumed by an device.
	 *
	 * @param bundleID the ID of the bundle to be published.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public void publish(String bundleID) throws SoftwareRepositoryException;

	/**
	 * Unpublishes a bundle.
	 *
	 * @param bundleID the ID of the bundle to be unpublished.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public void unpublish(String bundleID) throws SoftwareRepositoryException;

	/**
	 * Enumeration for all bundles available in the system independent of their type and state.
	 *
	 * @return an {@link Enumerator} of all {@link ClientBundle} in the software repository.
	 * @exception SoftwareRepositoryException on server failure.
	 */
	public Enumerator listAllBundles() throws SoftwareRepositoryException;

	/**
	 * Returns for a given concrete bundle type name and the capabilities of a
	 * device a suitable bundle, or null if there is no suitable bundle.
	 *
	 * @param bundleType the concrete bundle name to be searched for.
	 * @param filter a filter string with capabilities.
	 * @return a {@link ClientBundle} suitable for the given bundle type and capabilities, or null if no client bundle exists according to these parameters.
	 * @throws SoftwareRepositoryException on a server error.
	 */
	public ClientBundle getBundleFor(String bundleType, Capabilities filter) throws SoftwareRepositoryException;

	/**
	 * Returns for a given platform concrete bundle type name and the
	 * capabilities of a device a suitable bundle representing the installed
	 * packaged resources on the platform, or null if there is no suitable
	 * bundle.
	 * @param bundleType the concrete bundle name to be searched for.
	 * @param filter a filter string with capabilities.
	 * @return a {@link ClientBundle} suitable for the given bundle type and capabilities
	 *  and representing the installed packaged resorces on the platform,
	 *  or null if no client bundle exists according to these parameters.
	 * @throws SoftwareRepositoryException on a server error.
	 */
	public ClientBundle getPlatformBundleFor(String bundleType, Capabilities filter) throws SoftwareRepositoryException;

	/**
	 * Listing all data bundles for a particular bundle type.
	 *
	 * @param concreteBundleType the concrete bundle type for which all data bundles are returned.
	 * @return an enumeration with all bundles in the software repository for a given concrete bundle type.
	 * @throws SoftwareRepositoryException on server failure.
	 */
	public Enumerator listBundles(String concreteBundleType) throws SoftwareRepositoryException;

	/**
	 * Listing all data bundles for a particular general bundle type.
	 *
	 * @param bundleType the general bundle type for which all data bundles are returned.
	 * @return an enumeration with all bundles in the software repository for a given general bundle type.
	 * @throws SoftwareRepositoryException on server failure.
	 */
	public Enumerator listBundles(BundleType bundleType) throws SoftwareRepositoryException;

	/**
	 * Full check for a given array of bundle IDs and device capabilities for all requirements in all bundles collected in one array. It returns all
	 * resolved requirement bundles included in one array.
	 *
	 * @param bundleIDs the IDs of the client bundles from which to start the resolution.
	 * @param deviceCaps a Capabilities object with the device's capabilities.
	 * @param knownServices a List with available services' interface names on the device.
	 * @return an array of resolved requirement {@link ClientBundle} in one array.
	 * @exception SoftwareRepositoryException on server failure.
	 */
	public ClientBundle[] resolveDependencies(String [] bundleIDs,
			Capabilities deviceCaps, List knownServices)
			throws SoftwareRepositoryException;

	/**
	 * Full check for a given array of bundle IDs and device capabilities for all requirements in all bundles collected in one array.
	 * It returns all resolved requirement bundles included in one array.
	 *
	 * @param bundleIds the IDs of the client bundles from which to start the resolution.
	 * @param deviceCaps a Capabilities object with the device's capabilities.
	 * @return an array of resolved requirement {@link ClientBundle} in one array.
	 * @exception SoftwareRepositoryException on server failure.
	 * @see ClientBundleRequirement
	 */
	public ClientBundle[] resolveDependencies(String [] bundleIds, Capabilities deviceCaps)
			throws SoftwareRepositoryException;

	/**
	 * Full check for a given array of bundle IDs and device capabilities for all requirements in all bundles collected in one array.
	 * It returns all resolved requirement bundles included in one array.
	 *
	 * @param bundleIds the IDs of the client bundles from which to start the resolution.
	 * @param filter a capabilities object with the devices capabilities and device specific attributes which should be in the ClientBundle.
	 * @param excludedIds the IDs of the client bundles that should not be resolved.
	 * @param includedIds the IDs of the client bundles that should be included in the resolution.
	 * @return an array of resolved requirement client bundles in one array.
	 * @exception SoftwareRepositoryException on server failure.
	 */
	public ClientBundle[] resolveDependencies(String[] bundleIds, Capabilities filter, String[] excludedIds, String[] includedIds) throws SoftwareRepositoryException;

	/**
	 * Full check for a given array of bundle IDs and device capabilities for all
	 * requirements in all bundles collected in one array.
	 *
	 * @param bundleIds the IDs of the client bundles from which to start the resolution.
	 * @param filter a capabilities object with the device capabilities and device specific attributes which should be in the client bundle.
	 * @param includedBundleIds the IDs of the client bundles that should be considered during dependency resolution.
	 * @param excludedBundleIds the IDs of the client bundles that should be excluded from the dependency resolution.
	 * @param extensions the task extension properties.
	 * @return A {@link ResolutionResult} object, representing the results (resolved, missing and unresolved bundles).
	 * @exception SoftwareRepositoryException if an error occurred during resolution
	 */
	public ResolutionResult resolveDependencies(String[] bundleIds, Capabilities filter, String[] includedBundleIds, String[] excludedBundleIds, int extensions) throws SoftwareRepositoryException;

	/**
	 * Full check for a given array of client bundle requirements,the filter capabilities of the device,
	 * the execution environment capabilities on the device and identifiers of client bundles to be included and excluded during resolution.
	 *
	 * @param requirements an array of {@link ClientBundleRequirement} to be resolved in the software repository.
	 * @param filter a capabilities object with the device capabilities and device specific attributes which should be in the client bundles to be resolved.
	 * @param executionEnvironmentCaps a capabilities object with the device's execution environment capabilities which should be compatible with the client bundles from the resolved dependencies.
	 * @param includedBundleIds the IDs of the client bundles that should be considered during dependency resolution.
	 * @param excludedBundleIds the IDs of the client bundles that should be excluded from the dependency resolution.
	 * @param extensions the task extension properties.
	 * @return A {@link ResolutionResult} object, representing the results (resolved, missing and unresolved bundles).
	 * @exception SoftwareRepositoryException if an error occurred during resolution
	 */
	public ResolutionResult resolveRequirements(ClientBundleRequirement[] requirements, Capabilities filter, Capabilities executionEnvironmentCaps, String[] includedBundleIds, String[] excludedBundleIds, int extensions) throws SoftwareRepositoryException;

	/**
	 * Registers a client listener with the software repository interface.
	 *
	 * @param listener a listener to add
	 */
	public void addRepositoryListener(SoftwareRepositoryListener listener);

	/**
	 * Removes a registered listener from the interface.
	 *
	 * @param listener a listener to remove
	 */
	public void removeRepositoryListener(SoftwareRepositoryListener listener);

	/**
	 * Allows creation of new DefinedConcreteBundleTypes in the system.
	 *
	 * @param name the name of the new concrete type to be created.
	 * @param parent the parent type.
	 * @param description the description of the new concrete type.
	 * @param allowedPropertyNames allowed property names.
	 * @param vendor vendor of the type
	 * @param isPublic whether the type is public.
	 * @return a {@link DefinedConcreteBundleType}.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public DefinedConcreteBundleType createConcreteBundleType(String name,
		BundleType parent, String description, String[] allowedPropertyNames,
		String vendor, boolean isPublic) throws SoftwareRepositoryException;

	/**
	 * Finds ClientBundles which have property with the given key and value.
	 *
	 * @param propertyKey the property key to be searched.
	 * @param propertyValue the search term.
	 * @return an enumeration of ClientBundles, each of them having property with the given key and matching the provided value.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public Enumerator findBundles(String propertyKey, String propertyValue) throws SoftwareRepositoryException;

	/**
	 * Finds a ClientBundle and returns its catalog properties which have matching keys.
	 *
	 * @param bundleID the bundle to find catalog properties in.
	 * @param propertyName the property which is searched for.
	 * @return an array of property values for each matching catalog property.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public String[] getPropertyValues(String bundleID, String propertyName) throws SoftwareRepositoryException;

	/**
	 * Sets the stream of the primary file of a particular client bundle as a content (or only file).
	 *
	 * @param bundleId The ID of the client bundle to add the content stream.
	 * @param stream The content stream.
	 * @exception SoftwareRepositoryException on server errors.
	 */
	public void setFileContent(String bundleId, InputStream stream) throws SoftwareRepositoryException;

	/**
	 * Sets the stream of the primary file of a particular client bundle as a content (or only file).
	 *
	 * @param bundleId The ID of the client bundle to add the content stream.
	 * @param stream The content stream.
	 * @param fileType A file type of the certain additional file for this client bundle.
	 * @exception SoftwareRepositoryException on server errors.
	 */
	public void setFileContent(String bundleId, InputStream stream, String fileType) throws SoftwareRepositoryException;

	/**
	 * Sets the stream of the descriptor of a particular client bundle.
	 *
	 * @param bundleId The ID of the bundle on the server.
	 * @param stream The descriptor.
	 * @param fileType A particular type defining the downloaded file.
	 * @exception SoftwareRepositoryException on server errors.
	 */
	public void setFileDescriptor(String bundleId, InputStream stream, String fileType) throws SoftwareRepositoryException;

	/**
	 * Replaces the original file stored for the bundle.
	 *
	 * @param bundleId the bundle ID of the bundle on the server.
	 * @param updateRefss if this flag is set all references to the old bundle must point to the new one.
	 * @exception SoftwareRepositoryException on server failure or bundle not found.
	 */
	public void replaceOriginalFile(String bundleId, boolean updateRefss) throws SoftwareRepositoryException;

	/**
	 * Replaces the original content file.
	 *
	 * @param bundleId the ID of the bundle on the server.
	 * @param updateRefss if this flag is set all references to the old bundle must point to the new one.
	 * @exception SoftwareRepositoryException on server failure or bundle not found.
	 */
	public void replaceOriginalContent(String bundleId, boolean updateRefss) throws SoftwareRepositoryException;

	/**
	 * Replaces the original descriptor file.
	 *
	 * @param bundleId the ID of the bundle on the server.
	 * @param updateRefss if this flag is set all references to the old bundle must point to the new one.
	 * @exception SoftwareRepositoryException on server failure or the bundle is not found.
	 */
	public void replaceOriginalDescriptor(String bundleId, boolean updateRefss) throws SoftwareRepositoryException;

	/**
	 * Returns an array containing the global bundles for the specified concrete type and with higher than passed bundle id.
	 *
	 * @param concreteType the concrete type for which the global bundles should be returned
	 * @param localID the local bundle id
	 *
	 * @return an array of ClientBundles
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public ClientBundle[] getBundles(String concreteType, long localID) throws SoftwareRepositoryException;

	/**
	 * Returns an array containing a global bundle for the specified concrete type, global ID and version.
	 *
	 * @param concreteType the concrete type for which the global bundles should be returned.
	 * @param globalID the bundle global ID.
	 * @param version the version of the bundle.
	 *
	 * @return an array of ClientBundles.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public ClientBundle[] getBundles(String concreteType, String globalID, String version) throws SoftwareRepositoryException;

	/**
	 * Returns a reference to the global bundle for the specified concrete type, global ID and version.
	 *
	 * @param concreteType the concrete type for which the global bundles should be returned.
	 * @param globalID the bundle global ID.
	 * @param version the version of the bundle.
	 *
	 * @return a ClientBundle objects.
	 * @exception SoftwareRepositoryException on a server error.
	 */
	public ClientBundle getBundle(String concreteType, String globalID, String version) throws SoftwareRepositoryException;

}
