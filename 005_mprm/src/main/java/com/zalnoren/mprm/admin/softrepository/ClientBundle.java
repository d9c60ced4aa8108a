package com.zalnoren.mprm.admin.softrepository;

import java.io.InputStream;
import java.util.Dictionary;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.provisioning.BundleDescriptor;
import javax.provisioning.Capabilities;
import javax.provisioning.Deliverable;

/**
 * This interface represents a client bundle (that is a deliverable in terms of 
 * Software Provisioning Specification). Operations on it are allowed only in 
 * begin/commit sequence. The begin() operation makes the interface to grant 
 * some lock on the client bundle so it will not change during this operations.
 * The methods can change only the content of the client bundle not its 
 * lifecycle state.
 */
public interface ClientBundle extends BundleDescriptor {

  /* This client bundle is currently importing/updating its content. */
  public static final int IMPORTING = 0;
  
  /* The client bundle already contains its content and is not published. */
  public static final int IMPORTED = 1;
  
  /* The client bundle was published and currently is visible to users. */
  public static final int PUBLISHED = 2;

  // 
  // Constants for the names of the Requirements used in MPRM SR.
  //
  
  public final static String REQUIRE_CONTENT = 
  		"SoftwarePlatform.Component.ContentId"; 
  /**
   * Shares the "SoftwarePlatform.Component." prefix with REQUIRE_CONTENT and REQUIRE_GLOBAL; only
   * the last segment differs.
   */
  public final static String REQUIRE_BUNDLE = 
  		"SoftwarePlatform.Component.BundleId"; 
  public final static String REQUIRE_GLOBAL = 
  		"SoftwarePlatform.Component.GlobalId"; 
  /**
   * Unlike the three requirement names above, this one uses the "BundleAttribute." prefix.
   */
  public final static String REQUIRE_FILTER = 
  		"BundleAttribute.Filter";  
  /**
   * This is the plain "BundleId", which is distinct from the prefixed requirement name in
   * REQUIRE_BUNDLE.
   */
  public final static String BUNDLE_ID = "BundleId";
  
  /**
   * Returns the global id of this client bundle.
   * @return the global id of this client bundle.
   */
  String getGlobalId();

  /**
   * Returns the lifecycle state of this client bundle. The possible client 
   * bundle states are importing, imported and published. A bundle could be 
   * currently updating its content - it is it importing / updating / changing 
   * content state.
   * @return the current state of this client bundle
   */
  int getState();

  /**
   * Returns the existing concrete bundle type of this client bundle. The 
   * concrete type contains the special properties of this client bundle. 
   * @return the existing concrete bundle type for this client bundle.
   */
  ConcreteBundleType getConcreteType() throws SoftwareRepositoryException;

  /**
   * Returns the name of the existing concrete type of this client bundle. If
   * there is a custom (user created) concrete bundle type for this client 
   * bundle, its name will be returned o/w the built-in name will be returned.
   * @return the concrete type name of this client bundle.
   */
  String getConcreteTypeName() throws SoftwareRepositoryException;

  /**
   * Returns the capabilities which can satisfy the provisioning requirements 
   * for this client bundle.
   * @return the all capabilites associated with this client bundle.
   */
  Capabilities getCapabilities() throws SoftwareRepositoryException;

  /**
   * Returns the catalog properties values corresponding to specified by the 
   * given name. This method returns null if catalog properties are not set for 
   * the given name.
   * @param name the name the catalog properties for which will be retrieved.
   * @return the catalog properties values corresponding to the specified name.
   */ 
  String[] getCatalogProperties(String name) 
  		throws SoftwareRepositoryException;
  
  /**
   * Changes the content id of this client bundle to the given string value. The 
   * content id must be a name without spaces, otherwise an exception will be 
   * thrown. This might violate the unique dependencies constraint if there is a 
   * dependency corresponding to the new content id but without matching content 
   * id. See the following grammar
   *
   * <p><pre>
   * 	Syntax:
   * 	  contentid     ::= symbolic-name
   * 	  symbolic-name ::= token { '.' token }
   * 	  token         ::= Char { Char }
   * 	  Char          ::= Nonwhitespace_character except `tspecial'
   *
   * 	where Nonwhitespace_character is 01-32, 34-91, 93-127 decimal.
   *    and `tspecials' are `(' | `)' | `<' | `>' | `@' | `,' | `;' |
   *    ':' | `\' | `"' | `/' | `[' | `]' | `?' | `='</pre>
   *
   * @param str The new content id for this client bundle, which will distinguish 
   * this bundle.
   * @throws SoftwareRepositoryException If the content id does not meet the 
   * above specifications.
   */
  void setContentID(String str) throws SoftwareRepositoryException;

  /**
   * Sets the given catalog attributes. The catalog properties supported by this 
   * interface are: vendor, description, name, copyright, version, update date, 
   * content id. The catalog properties are initialized lazily on query. This 
   * method handles the lazy catalog properties creation and the catalog 
   * property types validation. 
   * @param properties catalog attributes array.
   * @throws SoftwareRepositoryException if the creation of the catalog property
   * type is not possible.
   * @throws CatalogPropertyTypeException if the catalog property type is not 
   * valid.
   */
  void setCatalogProperties(Dictionary properties) 
			throws SoftwareRepositoryException;
 
  /**
   * Sets the given catalog attribute. All catalog properties are handled by 
   * this interface which are currently supported for MPRM-SR.
   * @param name catalog attribute name.
   * @param value catalog attribute value.
   * @throws SoftwareRepositoryException if the creation of the catalog property
   * type is not possible.
   * @throws CatalogPropertyTypeException if the catalog property type is not 
   * valid.
   */
  void setCatalogProperty(String name, String value) 
  		throws SoftwareRepositoryException;

  /**
   * Sets the given catalog attribute. All catalog properties are handled by 
   * this interface which are currently supported for MPRM-SR.
   * @param name catalog attribute name.
   * @param values catalog attribute values.
   * @throws SoftwareRepositoryException if the creation of the catalog property
   * type is not possible.
   * @throws CatalogPropertyTypeException if the catalog property type is not 
   * valid.
   */
  void setCatalogProperties(String name, String[] values) 
  		throws SoftwareRepositoryException;

  /**
   * Removes a catalog property of the given name. This invalidates this 
   * catalog property.
   */
  void removeCatalogProperty(String name) 
  		throws SoftwareRepositoryException;

  /**
   * Adds the given copyrights to the existing copyrights for the client bundle. 
   * The keys are the locales for which the copyrights are meant. The value 
   * dictionary is with String-s for which a copyright type must be defined - comes 
   * from capabilities.
   * If the copyright is null the copyright must be removed. If the copyright is  
   * not of valid type (not defined) exception will be thrown.
   * @throws DataTypeException if a copyright is not of valid type for any of the 
   * locales.
   */
  void setCopyrights(Dictionary copyrights) 
      throws SoftwareRepositoryException;
  
  /**
   * Setts the copyright (not null) for a specific locale. The keys are 
   * Locale-s. 
   * @throws DataTypeException if a copyright is not of valid type for the 
   * given locale.
   */  
  void setCopyright(Locale loc, String copyright) 
      throws SoftwareRepositoryException;
    
  /**
   * Removes the copyright for the specific locale.
   */
  void removeCopyright(Locale loc) 
      throws SoftwareRepositoryException;
  
  /**
   * Adds the given decscriptions to the existing decscriptions for the client 
   * bundle. The keys are the locales for which the description are meant. The 
   * value dictionary is with String-s for which a decription type must be defined 
   * - comes from capabilities.
   * If the description is not of valid type (not defined) exception will be 
   * thrown. 
   * @throws DataTypeException if a description is not of valid type for any of 
   * the locales.
   */
  void setDescriptions(Dictionary descriptions) 
      throws SoftwareRepositoryException;

  /** 
   * Setts the description (not null) for a specific locale. The keys are 
   * Locale-s. If no locale exist in the dictionary an exception will rise.
   * @throws DataTypeException if a description is not of valid type for 
   * the given locale.
   */  
  void setDescription(Locale loc, String description) 
      throws SoftwareRepositoryException;
  
  /**
   * Removes the description for the specific locale.
   */
  void removeDescription(Locale loc) 
      throws SoftwareRepositoryException;
  
  /**
   * Adds the given display names to the existing display names for the client 
   * bundle. The keys are the locales for which the display names are meant.
   * The value dictionary is with String-s for which a displayName type 
   * must be defined - comes from capabilities.
   * If the displayName is not of valid type (not defined) exception will be 
   * thrown. 
   * @throws DataTypeException if a displayName is not of valid type for any  
   * of the locales.
   */
  void setDisplayNames(Dictionary displayNames) 
      throws SoftwareRepositoryException;
 
 /**
   * Sets the displayName for a specified locale. If the locale does not exist 
   * in the dictionary or such locale does not exist the operation will fail.
   * @throws DataTypeException if a displayName is not of valid type for 
   * the given locale.
  */
  void setDisplayName(Locale loc, String displayName) 
      throws SoftwareRepositoryException;

  /**
   * Removes the displayName for the specific locale.
   */
  void removeDisplayName(Locale loc) 
      throws SoftwareRepositoryException;
 
 /** 
   * Sets an icon for the specific locale. If the specific locale is null it 
   * automatically removes the current icon for the specific locale. If the 
   * icon is null the exception will be thrown. 
   * @throws DataTypeException if the specific locale is not null, but such 
   * locale does not exist.
  */ 
  void setIcon(Locale loc, InputStream iconIS) 
      throws SoftwareRepositoryException;
    
  /** 
   * Removes an icon for the specific locale. If the locale is null exception 
   * will be thrown.
   * @throws DataTypeException if the specific locale is null or does not exist.
  */   
  void removeIcon(Locale loc)
      throws SoftwareRepositoryException;

  /** 
   * Sets an preview for the specific locale. If the specific locale is null it 
   * automatically removes the current preview for the specific locale. If the 
   * preview is null the exception will be thrown. 
   * @throws DataTypeException if the specific locale is not null, but such 
   * locale does not exist.
  */ 
	void setPreview(Locale loc, InputStream previewIS) 
      throws SoftwareRepositoryException;
    
  /** 
   * Removes a preview for the specific locale. If the locale is null exception 
   * will be thrown.
   * @throws DataTypeException if the specific locale is null or does not exist.
  */   
 void removePreview(Locale loc) 
      throws SoftwareRepositoryException;

   /**
   * Sets the requirements of this client bundle. The environment of the Software
    * Repository currently supports the following requirements
    * <li> hardware - platform in some particular version;</li> 
    * <li> hardware - processor architecture  in some particular version;</li> 
    * <li> software - container in some particular version;</li> 
    * <li> software - Operating System in some particular version;</li> 
    * <li> java execution environment on the gateway in some particular version;</li> 
    * <li> software version that is it was deployed (open services version is 
    * visible in all specifications but it is not provisionable at all);</li>
    * <li> licencing.</li>
   * @param requirements the requirements of this client bundle.
   */
  void setRequirements(Dictionary requirements) 
      throws SoftwareRepositoryException;
    
  /**
   * Sets the specified requirement name with the specified values.
   */
  void setRequirement(String name, List values) 
      throws SoftwareRepositoryException;
        
  /**
   * Removes the requirement with the specified name.
   */
  void removeRequirement(String name) 
      throws SoftwareRepositoryException;
  
  /**
   * Sets the extended requirements. 
   * <p><b>Note:</b> The container private store is managed by the SR, so a 
   * special requirement will be included in the client bundle that will tease 
   * the dependency resolver so when this client bundle is selected for 
   * installation it will choose the cluster where the container to which this 
   * client bundle belongs is installed. 
   * @param requirements the requirements that must be satisfied.
   * @throws SoftwareRepositoryException if some of the requirements are not 
   * compliant with the capabilities set in MPRM SR.
   * @see ClientBundleRequirement
   */
  void setExtendedRequirements(ClientBundleRequirement[] requirements) 
      throws SoftwareRepositoryException;

  /**
   * Sets the extended requirement. 
   * @param requirement requirement that must be satisfied.
   * @throws SoftwareRepositoryException if some of the requirements are not 
   * compliant with the capabilities set in MPRM SR.
   * @see ClientBundleRequirement
   */
  void setExtendedRequirement(ClientBundleRequirement requirement)
      throws SoftwareRepositoryException;

  /**
   * Gets the extended requirement doesn't matter if there are more than one. 
   * There could be only one requirement for name.
   * @see ClientBundleRequirement
   */
  ClientBundleRequirement getExtendedRequirement(String name)
      throws SoftwareRepositoryException;
    
  /**
   * Returns the extended requirement.
   * <p><b>Note:</b> The container private store is managed by the SR, so a 
   * special requirement will be included in the client bundle that will tease 
   * the dependency resolver so when this client bundle is selected for 
   * installation it will choose the cluster where the container to which this 
   * client bundle belongs is installed. These requirements must not be included 
   * in the returned requirements. Same is valid for platform requirements.
   * @see ClientBundleRequirement
   */
  ClientBundleRequirement[] getExtendedRequirements()
      throws SoftwareRepositoryException;
  
  /**
   * Sets the vendor names for the specified by the keys locales. If a vendor already 
   * exists for some of the locales they will be replaced but if there is no vendor 
   * for some of the locales in the current vendors list they will be added 
   * to this list.
   * @throws DataTypeException if a vendor name is not of valid type (might be 
   * not defined) for any of the corresponding locales in locales dictionary.
   */
  void setVendors(Dictionary vendors)
      throws SoftwareRepositoryException;
  
  /**
   * Sets the vendor name for the specified locale.
   * @throws DataTypeException if a vendor name is not of valid type (might be not 
   * defined) for the specific locale.
  */
  void setVendor(Locale loc, String vendor)
      throws SoftwareRepositoryException;
  
   /**
   * Removes the vendor name for the specified locale. If there is no vendor name 
   * for the specific locale the call is ignored. If loc is null all vendors will 
   * be removed.
  */
  void removeVendor(Locale loc) 
      throws SoftwareRepositoryException;

  /**
   * Sets the vendor description for the specified by the locale. If a vendor 
   * description already exists for some of these locales they will be replaced 
   * but if there is no vendor name for some of these locales in the current 
   * vendors descriptions list they will be added to this list.
   * @throws DataTypeException 
   * if a vendor name is not of valid type (might be not defined) for 
   * any of the locales.
   */
  void setVendorDescriptions(Dictionary descriptions)
      throws SoftwareRepositoryException;
 
/**
   * Sets the vendor decription for the specified locale.
  */ 
  void setVendorDescription(Locale loc, String description)
      throws SoftwareRepositoryException;
  
  /**
   * Removes the vendor description for the specified locale. If there is no 
   * vendor name for the specific locale the call is ignored. If loc is null 
   * all descriptions will be removed.
  */
  void removeVendorDescription(Locale loc) 
      throws SoftwareRepositoryException;  
   
  /**
   * Sets the vendor url (download) for the specified by the locale. If a vendor 
   * url already exists for some of these locales they will be replaced but if 
   * there is no vendor url for some of these locales in the current vendors 
   * urls list they will be added to this list.
   */
  void setVendorURLs(Dictionary urls)
      throws SoftwareRepositoryException;

  /**
   * Sets the vendor url for the specified locale.
   */ 
  void setVendorURL(Locale loc, String download)
      throws SoftwareRepositoryException;
  
  /**
   * Removes the vendor url for the specified locale.
  */
  void removeVendorURL(Locale loc) 
      throws SoftwareRepositoryException;
 
  /**
   * Sets the deployment capabilities. The environment of the Software Repository 
   * currently supports the deploment of bundles on gateways or in containers.
   */
  void setCapabilities(Dictionary capabilities) 
      throws SoftwareRepositoryException;
  
  /**
   * Sets the deployment capability. In case that some capability name exists 
   * in the current capability list it will be overwritten with the new 
   * capability name values.
   */
  void setCapability(String name, List values) 
      throws SoftwareRepositoryException;
 
  /**
   * Removes the capability name. If there is no such capability name the call 
   * is ignored.
   */
  void removeCapability(String name) 
      throws SoftwareRepositoryException;
  
	/**
	 * Returns the content file (Deliverable) of the Bundle object. The returned 
	 * deliverable object has the mimetype of the bundle instance (if it exists). 
	 * The deliverable url is set as a string of the following kind:<br><br>
	 * 
	 * 		protocol:temp:streamName<br><br>
	 * 
	 * When the deliverables is received by a download/upgrade manager, the 
	 * handshake protocol connects to the protocol "temp" ( java.net.URL class) 
	 * and transmits the streamName of the Bundle object to the ProvisioningAgent.
	 *
	 * A special "temp" URL provider must be set in the ProvisioningAgent to 
	 * mediate between a stream and a URL.
	 *
	 * @return the content file (deliverable) corresponding to the specified file 
	 * name and capabilities.
   * @see Deliverable
	 */
  Deliverable getContentFile(String filename, Capabilities caps) 
      throws SoftwareRepositoryException;
	  
  /**
   * Returns the descriptor file (Deliverable) of the Bundle object. Same as 
   * getContentFile() method -see. This deliverables is given to the 
   * downloads/upgrade manager.
   * @return the descriptor file (deliverable) corresponding to the specified 
   * file name and capabilities.
   * @see Deliverable
   */
  Deliverable getDescriptorFile(String filename, Capabilities caps) 
      throws SoftwareRepositoryException;

  /**
   * Returns the install script.
   */
  String getInstallScript() 
      throws SoftwareRepositoryException;

  /**
   * Sets the install script of this client bundle to the specified one.
   */
  void setInstallScript(String script) 
      throws SoftwareRepositoryException;

  /**
   * Sets the uninstall script of this client bundle to the specified one.
   */
  void setUninstallScript(String script) 
      throws SoftwareRepositoryException;

  /**
   * Returns the uninstall script of this client bundle.
   */
  String getUninstallScript() 
      throws SoftwareRepositoryException;
     
  /**
   * Returns true if a descriptor file exists for this client-bundle.
   */
  boolean hasDescriptorFile();

  /**
   * Returns true if a content file exists for this client-bundle.
   */
  boolean hasContentFile();

  /**
   * Gets the parFileName for this client-bundle.
   * @see #getDescriptorFile(String, Capabilities)
   * @see #getContentFile(String, Capabilities)
   */
  String getParFileName() throws SoftwareRepositoryException;

  /**
   * Before beginning a client bundle changes
   */
  void begin();

  /**
   * After finish client bundle changes. The changes do not take place until a
   * commit method is invoked.
   */
  void commit()
      throws SoftwareRepositoryException;

  /**
   * Adds a resource to the bundle. The action performed by this method is 
   * important for component clientbundles. They are not supposed to contain 
   * neither resources nor scripts.
   * @param name the name of the resource
   * @param resourceIS the data of the resource. If the resourceIS is null the 
   * resource will be removed.
   * @throws SoftwareRepositoryException if the bundle is a composition that 
   * cannot contain resources.
   */
  void addResource(String name, InputStream resourceIS) 
      throws SoftwareRepositoryException;

  /**
   * Removes a resource from the bundle.
   * @param name the name of the resource
   * @throws SoftwareRepositoryException if the bundle is a composition that 
   * cannot contain resources.
   */
  void removeResource(String name) 
      throws SoftwareRepositoryException;

  /**
   * Returns the name of all resources within the bundle.
   */
  String[] getResourceNames()
      throws SoftwareRepositoryException;

  /**
   * Returns the size in bytes of the resource with the specified name.
   * @param name the name of the resource
   * @throws IllegalArgumentException if there is no such resource
   */
  int getResourceSize(String name) 
      throws SoftwareRepositoryException;

  /**
   * Returns true if the bundle is internal to MPRM-SR.
  */
  boolean isInternalBundle();
    
  /**
   * Sets requirements for a component client bundle that make the component 
   * client bundle incompatible with particular capabilities. This method can 
   * not be used for a composition client bundle. It means "Is not requirement".
   * @param name the requirement name
   * @param values the values of this requirement. If this list is null, then 
   * remove the requirement for the specified name.
   * @throws SoftwareRepositoryException when this client bundle is a 
   * composition.
   */
  void setIncompatibleRequirement(String name, List values) 
      throws SoftwareRepositoryException;

  /**
   * Sets requirements for a component client bundle that make the component 
   * client bundle incompatible with particular capabilities.
   * @param requirements the requirements saved as values of the dictionary 
   * under the names of the requirements. If this dictionary is null, then 
   * remove all requirements
   * @throws SoftwareRepositoryException when this client bundle is a composition 
   * or when the value is not of the right type.
   */
  void setIncompatibleRequirements(Dictionary requirements) 
      throws SoftwareRepositoryException; 

  /**
   * Returns an unmodifiable set with the names of the incompatible requirements 
   * for this client bundle.
   * @see ClientBundle#setIncompatibleRequirement(String, List)
   */
  Set getIncompatibleRequirementNames()
      throws SoftwareRepositoryException;
  
  /**
   * Returns all incompatible requirements with the specified name.
   * @see ClientBundle#setIncompatibleRequirement(String, List)
   */
  List getIncompatibleRequirement(String name) 
      throws SoftwareRepositoryException; 

  /**
   * Removes all the incompatible requirements with the specified name.
   * @see ClientBundle#setIncompatibleRequirement(String, List)
   */
  void removeIncompatibleRequirement(String name) 
      throws SoftwareRepositoryException;
  
  /**
   * Returns the degree of matching of this client bundle on the given 
   * capabilities. It has to be invoked when all settings are already saved.
   */
  public float matchPlatform(Capabilities capabilities) 
      throws SoftwareRepositoryException;
      
  /**
   * Returns all compositions that are related to this client bundle.
   */
  Composition[] getRelatedCompositions()
      throws SoftwareRepositoryException;
}
