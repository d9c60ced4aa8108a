package com.zalnoren.mprm.backend.softrepository;

import com.zalnoren.mprm.admin.softrepository.ImportFileType;

import java.io.InputStream;
import java.util.Dictionary;

import javax.provisioning.BundleType;

/**
 * Represents data associated with particular client bundle type.
 * 
 *
 */
public interface MetaInfoProvider {
	/**
	 * Policy names given as plain strings. Code reading them matches by exact string, so keep the
	 * values unchanged.
	 */
	public static final String VERSION_POLICY = "version";
	public static final String BUNDLE_ID_POLICY = "bundleId";

	public static final String CONCRETE_BUNDLE_TYPE = "concrete_bundle_type";

	/**
	 * Keys are matched as exact strings. The naming is mixed: COMPONENT_IMPORT_POLICY is
	 * "ComponentImportPolicy", while most others are lower case with underscores.
	 */
	public static final String COMPONENTS_PLURAL_NAME = "components_plural";
	public static final String EDITABLE_CONTENT_ID="editable_content_id";
	public static final String EDITABLE_VERSION="editable_version";
	public static final String USER_CREATABLE = "user_creatable";
	public static final String DEPLOYABLE_COMPONENTS = "deployable_components";
	public static final String DEFAULT_GROUPING = "default_grouping";
	
	/**
	 * Property that determines the component import policy.
	*/
	public static final String COMPONENT_IMPORT_POLICY="ComponentImportPolicy";
	public static final String IS_SERVICE = "is_service";
	public static final String NECESSITATE_GLOBAL_ID = "necessitate_global_id";

	/**
	 * Same string as VersionPolicy.VERSION_COMPARE_ALGORITHM, so change both together.
	 */
	public static final String VERSION_COMPARE_ALGORITHM="version_compare_algorithm";

	/**
	 * "*" stands for every type rather than one type name.
	 */
	public static final String ALL_TYPES = "*";

	/**
	 * Returns general type for the current ClientBundle type.
	 * @return the type of the current bundle
	 */
	BundleType getGeneralBundleType();

	/**
	 * Returns the import file formats supported for the client bundle type
	 * represented by this instance.
	 * @return the import file formats
	 */
	ImportFileType[] getImportFileFormats();

	/**
	 * Represent a meaningful description for the current client bundle content type
	 * 
	 * @return the description
	 */
	String getDescription();

	/**
	 * Returns mime type for the client bundle content type
	 * 
	 * @return the mime type
	 */
	String getMimeType();

	/**
	 * 
	 * @return true if this kind of client bundle contains information about its 
	 * client bundle components, false otherwise 
	 */
	boolean isComposite();

	/**
	 * 
	 * @return an array of the content types of the client bundle components
	 * of the current client bundle content type
	 */
	String[] getComponentContentTypes();

	/**
	 * Returns the icon that should be associated with
	 * ClientBundle or ClientBundleComposition instances
	 * of the current content type.
	 * @return the client bundle content type icon
	 */
	InputStream getIcon();

	/**
	 * Returns the icon that will be used for representation of the content type 
	 * group tree node that will hold the content of current content type
	 * 
	 * @return the group icon
	 */
	InputStream getGroupingIcon();

	/**
	 * Raw Dictionary: entries are untyped and must be cast by the caller.
	 */
	Dictionary getProperties();
}
