/*
 * Holds string keys for bundle properties, two integer kind codes, and one alias array per key.
 * Each alias array lists alternative spellings for a key and also contains the key constant
 * itself, so a name matched against an array is accepted in either its alternate or its canonical
 * form. Most keys use manifest header spellings such as Bundle-Name, while BundleId, State,
 * DriverID, Locked and Ranking are plain words.
 */
package com.zalnoren.mprm.admin.gateways;

public interface BundleAttributes {

  public static final String BUNDLE_LOCATION = "Location";
  public static final String BUNDLE_NAME = "Bundle-Name";
  public static final String BUNDLE_VENDOR = "Bundle-Vendor";
  public static final String BUNDLE_VERSION = "Bundle-Version";
  public static final String BUNDLE_DESCRIPTION = "Bundle-Description";
  public static final String IMPORT_PACKAGE = "Import-Package";
  public static final String EXPORT_PACKAGE = "Export-Package";
  public static final String IMPORT_SERVICE = "Import-Service";
  public static final String EXPORT_SERVICE = "Export-Service";
  public static final String BUNDLE_CATEGORY = "Bundle-Category";

  public static final String BUNDLE_ID = "BundleId";
  public static final String STATE = "State";
  public static final String DRIVER_ID = "DriverID";
  public static final String LOCKED = "Locked";
  
  public static final String BUNDLE_RANKING = "Ranking";
  
  /**
   * Only 0 and 2 are defined as kind codes, so a value of 1 or any other number matches neither
   * constant.
   */
  public static final int APPLICATION = 0;
  public static final int DRIVER = 2;
  
  /**
   * In most arrays the alternate spellings come first and the canonical constant follows, for
   * example Bundle Name then Bundle-Name. The STATE and LOCKED arrays contain only their own key.
   */
  public final static String[] BUNDLE_LOCATION_SCRIPT_ALIASES = new String[] { "Bundle-Location" , BUNDLE_LOCATION, "Location"};
  public final static String[] BUNDLE_NAME_SCRIPT_ALIASES = new String[] { "Bundle Name", BUNDLE_NAME};
  public final static String[] BUNDLE_VENDOR_SCRIPT_ALIASES = new String[] { "Bundle Vendor", BUNDLE_VENDOR};
  public final static String[] BUNDLE_VERSION_SCRIPT_ALIASES = new String[] { "Bundle Version", BUNDLE_VERSION};
  public final static String[] IMPORT_PACKAGE_SCRIPT_ALIASES = new String[] { "Import Package", IMPORT_PACKAGE};
  public final static String[] EXPORT_PACKAGE_SCRIPT_ALIASES = new String[] { "Export Package", EXPORT_PACKAGE};
  public final static String[] IMPORT_SERVICE_SCRIPT_ALIASES = new String[] { "Import Service", IMPORT_SERVICE};
  public final static String[] EXPORT_SERVICE_SCRIPT_ALIASES = new String[] { "Export Service", EXPORT_SERVICE};
  public final static String[] BUNDLE_CATEGORY_SCRIPT_ALIASES = new String[] { "Bundle Category", BUNDLE_CATEGORY};
  public final static String[] BUNDLE_ID_SCRIPT_ALIASES = new String[] { "Bundle-Id", "Bundle Id", BUNDLE_ID }; 
  public final static String[] STATE_SCRIPT_ALIASES = new String[] { STATE, STATE};
  public final static String[] LOCKED_SCRIPT_ALIASES = new String[] { LOCKED, LOCKED};
  

}
