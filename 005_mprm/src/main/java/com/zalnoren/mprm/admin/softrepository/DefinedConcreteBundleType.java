package com.zalnoren.mprm.admin.softrepository;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * Extends the ConcreteBundleType interface by adding setter methods.
 */
public interface DefinedConcreteBundleType extends ConcreteBundleType {

  /**
   * Sets the mime type of the bundle contents of this type.
   */
  void setMimeType(String mimeType) throws SoftwareRepositoryException;
  
  /**
   * Sets a value for descripton for this type.
   */
  void setDescription(String description) throws SoftwareRepositoryException;
  
  /**
   * Sets the file extensions of this type.
   */
  void setFileExtensions(String[] fileExtensions) throws SoftwareRepositoryException;

  /**
   * Sets the bundle type properties.
   */
  void setProperties(Dictionary properties) throws SoftwareRepositoryException;

  /**
   * Sets the component concrete types to this type bundles.
   */
  void setComponentConcreteTypes(String[] names) 
  		throws SoftwareRepositoryException;
  
  /**
   * Sets the icon of this bundle type.
   */
  void setIcon(InputStream icon) throws SoftwareRepositoryException;
   
  /**
   * Sets the group icon of this bundle type.
   */
	void setGroupingIcon(InputStream icon) throws SoftwareRepositoryException;

	/**
   * Deletes this concrete type from the SR database.
   */
  void delete(boolean ifExist) throws SoftwareRepositoryException;
}
