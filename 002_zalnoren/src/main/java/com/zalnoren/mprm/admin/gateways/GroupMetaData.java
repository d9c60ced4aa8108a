package com.zalnoren.mprm.admin.gateways;

/**
 *  Metadata describing the kinds of objects that can be used to configure groups.
 */
public interface GroupMetaData {

  /** Available configuration object types */
  public String[] getAvailableObjectTypes();

  /** Mandatory configuration attributes */
  public String[] getMandatoryAttributeNames(String objectType) throws ArgumentException;

  /** Optional configuration attributes */
  public String[] getOptionalAttributeNames(String objectType) throws ArgumentException;

}
