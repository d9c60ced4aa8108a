package com.zalnoren.mprm.admin.softrepository;

/**
 * Software Repository entity representing a component of a composition client 
 * bundle.
 */
public interface Component {
	
	/**
	 * Returns the content id of the ClientBundle component in this instance.
	 * @return the content id of the deliverable that is this component edition.
	 */
	String getContentId();

	/**
	 * Returns the client bundle version that corresponds to this Component.
	 * @return the client bundle version that corresponds to this Component.
	 */
	String getVersion();
	
  /**
   * Sets the version of this Component.
   * @param version the client bundle version that corresponds to this Component.
   * @throws SoftwareRepositoryException if the version can not be set.
   */
  void setVersion(String version)	throws SoftwareRepositoryException;
  
  /**
   * Returns the bundle id used for framework installation.
   * @return the bundle id used for framework installation.
   */
  String getBundleId();
  
  /**
   * Sets the bundle id of this component.
   * @throws SoftwareRepositoryException if the bundle id can not be set.
   * @see #getBundleId()
   */
  void setBundleId(String bndId) throws SoftwareRepositoryException;
	
  /**
   * Returns the display name of this component.
   * @return the display name of this component.
   */
	String getDisplayName();
	
  /**
   * Sets the display name of this component.
   * @param displayName the new display name.
   * @throws SoftwareRepositoryException if the display name can not be set.
   */
  void setDisplayName(String displayName) throws SoftwareRepositoryException;
  
  /**
   * Returns the number of editions of this Component.
   * @return the number of editions of this Component.
   */
  public int getEditionCount();

	/**
	 * Returns the composition that corresponds to this Component.
	 * @return the composition that corresponds to this Component.
	 */
	Composition getComposition();
}
