package com.zalnoren.mprm.admin.softrepository;

import javax.provisioning.Capabilities;

/**
 * This interface represents a client bundle containing other client bundles. 
 * It aggregates other bundles and can be either imported (all parts are imported) 
 * or published (all parts are published).
 */
public interface Composition extends ClientBundle {
  
  /**
   * The name of this component's property descriptor catalog property containing 
   * the content id equivalent to the component in this composition.
   */
  public static final String COMPONENT_CONTENT_ID = "ContentId";
  
  /**
   * Returns list of component content id-s in the desired install order.
   * @return list of component content id-s in the desired install order. 
   */
  String[] getComponentContentIDs()
    throws SoftwareRepositoryException;
  
  /**
   * Returns the components of this composition.
   * @return component clientbundles. 
   */
	Component[] getComponents()
		throws SoftwareRepositoryException;

	/**
	 * Returns Component referencing the component with the specified content id 
	 * which is under this composition.
	 * @param contentId the id of the component that will be returned.
	 * @return the component bundle with the corresponding contentId or null on 
	 * failure.
	 */
	Component getComponent(String contentId) 
		throws SoftwareRepositoryException;
	
	/**
	 * Returns the client bundles that belong to this composition and match the 
	 * given key and value.
	 * @param key the key to match.
	 * @param value the value to match.
	 * @return the matching client bundles.
	 */
	ClientBundle[] getClientBundles(String key, String value) 
		throws SoftwareRepositoryException;

	/**
	 * Returns the client bundles of this composition for the given capabilities.
	 * @param caps the capabilities.
	 * @return the client bundles for the given capabilities.
	 */
	ClientBundle[] getBundlesFor(Capabilities caps)
		throws SoftwareRepositoryException;

	/**
	 * Returns the platform bundles of this composition for the given capabilities.
	 * @param caps the capabilities.
	 * @return the platform bundles for the given capabilities.
	 */
	ClientBundle[] getPlatformBundles(Capabilities caps)
		throws SoftwareRepositoryException;

	/**
	 * Adds a component with the specified content id to this composition.
	 * @param contentId the content id of the component.
	 * @return the added component.
	 */
	Component addComponent(String contentId)
		throws SoftwareRepositoryException;

	/**
	 * Removes the specified component from this composition.
	 * @param component the component to remove.
	 * @return true if the component was removed.
	 */
	boolean removeComponent(Component component)
		throws SoftwareRepositoryException;

	/**
	 * Returns the CU type of the component with the specified content id.
	 * @param contentId the content id of the component.
	 * @return the CU type of the component.
	 */
	String getComponentCUType(String contentId);

	/**
	 * Returns the CU identification of the relation with the specified content id.
	 * @param contentId the content id of the component.
	 * @return the CU identification of the relation.
	 */
	String getRelationCUIdentification(String contentId);

	/**
	 * Returns the own client bundles of this composition.
	 * @return the own client bundles of this composition.
	 */
	ClientBundle[] getOwnBundles()
		throws SoftwareRepositoryException;
}
