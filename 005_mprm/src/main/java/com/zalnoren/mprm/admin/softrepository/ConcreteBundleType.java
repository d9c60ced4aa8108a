package com.zalnoren.mprm.admin.softrepository;

import java.io.InputStream;
import java.util.Dictionary;

import javax.provisioning.BundleType;

/**
 * Defines the basic interface of a bundle type. A bundle type is a more specific 
 * kind of the types of BundleType. In order to provide natural category support 
 * it is declared that a concrete type can have properties.
 * @see BundleType
 */
public interface ConcreteBundleType {

  /**
   * Fields of an interface are implicitly public static final, so each key here is a compile-time
   * constant.
   */
  String COMPONENTS_PLURAL_NAME = "components_plural";
  
  String EDITABLE_CONTENT_ID = "editable_content_id";

  String EDITABLE_VERSION = "editable_version";
  
  String USER_CREATABLE = "user_creatable";

	/*
	 * (For compositions) Grouping by default.
  */
  String DEFAULT_GROUPING = "default_grouping";
        
  String IS_SERVICE = "is_service";
       
  /*
	 * Contains the list of deployable component concrete types separated by 
	 * comma (empty means no deployable)
   */
  String DEPLOYABLE_COMPONENTS = "deployable_components";
  
  /*
	 * If set to true and this concrete type is for a composition, then set all 
	 * components to have global id.
	 */
  String NECESSITATE_GLOBAL_ID = "necessitate_global_id";
 
  /**
   * Only the key name is fixed here. Version comparison itself goes through compareVersions and
   * isVersionCorrect.
   */
  String VERSION_COMPARE_ALGORITHM = "version_compare_algorithm";
  
	/**
	 * Returns the general bundle type to which this interface is corresponding.
	 */
  BundleType getGeneralBundleType();
  
  /**
	 * Returns the name of this concrete bundle type.
	 */
  String getConcreteTypeName();
  
  /**
   * Returns the properties used for grouping and differentiating the types.
   */
  Dictionary getProperties();
  
  /**
   * Returns the default mime type of a content of a bundle with this type.
   */
  String getMimeType();
  
  /**
   * Returns the description of this bundle type as provided when it was 
   * defined. This is a description intended to be used in GUI.
   */
  String getDescription();
  
  /**
   * Returns true if bundles of this type are compositions.
   */
  boolean isComposite();
  
  /**
   * Returns the names of the concrete types of the components of bundles of 
   * this type.
   */
  String[] getComponentConcreteTypes();
  
  /**
   * Returns the icon used to differentiate this concrete bundle type.
   */
  InputStream getIcon();
  
  /**
   * Returns the icon used to differentiate this concrete group bundle type.
   */
  InputStream getGroupingIcon();

  /**
   * Returns the root CU type of this bundle type.
   */
  String getRootCUType();
  
  /**
   * Returns the root CU type for the content of bundles of this type.
   */
  String getRootCUTypeForContent();
  
  /**
   * Returns true if bundles of this type can have client bundles.
   */
  boolean hasClientBundles();	
  
  /**
   * Compares the given versions.
   */
  int compareVersions(String versionedEntity, String versionComparee) 
  		throws SoftwareRepositoryException;
  
  /**
   * Checks if the given version is consistent with this algorithm.
   */
  boolean isVersionCorrect(String version) 
  	throws SoftwareRepositoryException;
}
