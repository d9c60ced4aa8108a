/*
 * Collects, as string constants, the element names, attribute names and MIME-type values found in
 * the provisioning archive descriptors, so the parsers compare tags and attributes against a
 * single shared set.
 */
package com.zalnoren.mprm.gateway.impl.application.agent.par;

/**
 * Holds all strings related to the description descriptor
 */
public class PARConstants {
  public static final String PAR_DESCRIPTOR_NAME    = "meta-inf/provisioning.xml";
  public static final String PROVISIONING_ARCHIVE   = "provisioning-archive";
  public static final String TOOL_DESCRIPTIONS      = "tool-descriptions";
  public static final String DESCRIPTION            = "description";
  public static final String DISPLAY_NAME           = "display-name";
  public static final String CLIENT_BUNDLE          = "client-bundle";
  public static final String CONTENT_ID	            = "content-id";
  public static final String VERSION                = "version";
  public static final String CONTENT_FILE           = "content-file";
  public static final String DESCRIPTOR_FILE	    = "descriptor-file";
  public static final String MIME_TYPE              = "mime-type";
  public static final String BUNDLE_TYPE            = "bundle-type";
  public static final String ICON     				= "icon";
  public static final String LOCALE                 = "locale";
  public static final String CATALOG_PROPERTY       = "catalog-property";
  public static final String PROPERTY_NAME          = "property-name";
  public static final String PROPERTY_VALUE         = "property-value";
  public static final String USER_DESCRIPTIONS      = "user-descriptions";
  public static final String VENDOR_INFO            = "vendor-info";
  public static final String VENDOR_NAME            = "vendor-name";
  public static final String VENDOR_DESCRIPTION     = "vendor-description";
  public static final String VENDOR_URL     		= "vendor-url";
  
  public static final String TGT_MIME_TYPE			= "application/x-tgt-descriptor";
  public static final String MPRM_MIME_TYPE			= "mprm/service-descriptor";
  
  /**
   * The mime-type value that a bundle-tgt-descriptor child must match exactly to be read as a
   * client bundle; children with any other value are skipped.
   */
  public static final String TGT_BUNDLE_MIME_TYPE				= "application/x-osgi-bundle";
  /**
   * These two end-tag names trigger bundle reading and order collection, and they are compared
   * case-sensitively, whereas variant, bundles and bundle are matched ignoring case.
   */
  public static final String BUNDLE_TGT_DESCRIPTOR				= "bundle-tgt-descriptor";
  public static final String MPRM_DESCRIPTOR					= "service-mprm-descriptor";

  //TGT
  public static final String ID 			= "id";
  public static final String RESOURCE		= "resource";
  /**
   * A leading '/' in this attribute is dropped before the archive file table is searched.
   */
  public static final String HREF			= "href";
  public static final String VARIANT		= "variant";
  public static final String BUNDLE			= "bundle";
  public static final String BUNDLES		= "bundles";
  /**
   * Used both as the child element name inside a bundle entry and as the params key under which a
   * record's order string is stored.
   */
  public static final String ORDER			= "order";
  public static final String NAME 			= "name";

}
