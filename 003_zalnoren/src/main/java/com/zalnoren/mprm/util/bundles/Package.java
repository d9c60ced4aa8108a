/*
 * Parses one manifest clause of the form name;name;key=value;... into several pieces of state:
 * package names, a package version range, a required bundle name and its version range, an
 * optional-resolution flag and a table of other attributes. The constructor stores the clause and
 * calls parse. parse splits the clause on ';' and sends each piece to the name list, to
 * parseVersion for one of two BundleVersion holders, or to parseAttribute. After construction the
 * getters only read that state, and the numeric ones pass the stored floor or ceiling to
 * BundleUtilities.codeBundleVersion. The static helpers isTooken and validateVersion check version
 * syntax independently of any instance.
 */
package com.zalnoren.mprm.util.bundles;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Defines a standard class to parse the header org.osgi.framework.Constants.IMPORT_PACKAGE and
 * org.osgi.framework.Constants.REQUIRE_BUNDLE.
 */
public class Package {
  /**
   * Prefixes are matched with startsWith against each trimmed piece; the '=' is part of the
   * prefix, so the value starts right after it.
   */
  public static String VERSION_ATTRIBUTE = "version=";

  public static String SPECIFICATION_VERSION = "specification-version=";
  public static String SYMBOLICNAME_ATTRIBUTE = "bundle-symbolic-name=";
  public static String BUNDLE_VERSION = "bundle-version=";

  public static String RESOLUTION = "resolution";
  /**
   * Matched as a substring of a piece that starts with "resolution"; only this exact directive
   * clears mandatory.
   */
  public static String RESOLUTION_OPTIONAL   = RESOLUTION + ":=" + "optional";

  public static String MANDATORY_ATTRIBUTES = "mandatory:";

  private String packageValue;
  /**
   * Pieces without '=' in order of appearance; duplicates are kept.
   */
  private Vector    package_names;
  /**
   * Maps each remaining key to a Vector of its values; a later piece with the same key replaces
   * the earlier entry.
   */
  private Hashtable attributes;

  private String         requireBundleSymbolicName;
  /**
   * Starts true and is cleared only by a resolution:=optional piece.
   */
  private boolean        mandatory;
  private BundleVersion  packageVersion;
  private BundleVersion  requireBundleVersion;
  
  /**
   * A null floor means no version was given, and a null ceiling means an open range from floor
   * upward; both flags default to true.
   */
  class BundleVersion {
    String floor = null;
    String ceiling = null;
    boolean includeFloor = true;
    boolean includeCeiling = true;

    public String toString() {
    	// Example: floor 1.0, ceiling 2.0, includeFloor true, includeCeiling false gives "[1.0,
    	// 2.0)"; floor 1.0 alone gives "1.0+"; no floor gives null.
    	if (floor == null)
    		return null;

    	if (ceiling == null)
    		return floor + "+";
    	
    	return (includeFloor ? "[" : "(") + floor + ", " + ceiling +
    		(includeCeiling ? "]" : ")");
    }
  }

  /**
   * Constructs Import Package from package's values
   * @param packageValue Import Package header.
   */
  public Package(String packageValue) throws Exception {
    this.packageValue = packageValue;
    this.package_names = new Vector();
    this.attributes = new Hashtable();
    this.mandatory = true;
    this.packageVersion = new BundleVersion();
    this.requireBundleVersion = new BundleVersion();
    // Runs last because parse writes into every collection and holder created above; a malformed
    // range or quoted value throws from here.
    parse();
  }

  /**
   * Returns the package's names
   */
  public String[] getPackageNames() {
    String[] result = new String[package_names.size()];
    package_names.copyInto(result);
    return result;
  }

  public String getRequireBundle() {
    return this.requireBundleSymbolicName;
  }

  public String getRequireBundleVersion() {
    return this.requireBundleVersion.toString();
  }

  public boolean includeRequireBundleVersionFloor() {
    return this.requireBundleVersion.includeFloor;
  }

  public boolean includeRequireBundleVersionCeiling() {
    return this.requireBundleVersion.includeCeiling;
  }

  public String getStringRequireBundleVersion() {
    return this.requireBundleVersion.floor;
  }

  public long getRequireBundleVersionFloor() throws Exception {
    // -1 means no bundle-version was given.
    if (this.requireBundleVersion.floor == null)
      return -1;

    return BundleUtilities.codeBundleVersion(this.requireBundleVersion.floor);
  }

  public long getRequireBundleVersionCeiling() throws Exception {
    if (this.requireBundleVersion.ceiling == null)
      return -1;

    return BundleUtilities.codeBundleVersion(this.requireBundleVersion.ceiling);
  }

  public boolean isMandatory() {
    return this.mandatory;
  }

  public boolean includeFloor() {
    return this.packageVersion.includeFloor;
  }

  public boolean includeCeiling() {
    return this.packageVersion.includeCeiling;
  }

  public String getStringVesion() {
    return this.packageVersion.floor;
  }

  public long getFloor() throws Exception {
    return BundleUtilities.codeBundleVersion(this.packageVersion.floor);
  }

  public long getCeiling() throws Exception {
    // -1 stands for no upper bound, as with a bare version.
    if (this.packageVersion.ceiling != null) {
      return BundleUtilities.codeBundleVersion(this.packageVersion.ceiling);
    }
    return -1;
  }

  public Hashtable getParameters() {
      return attributes;
  }

  private void parse() throws Exception {
    // Example: a.b;c.d;version="[1.0,2.0)" adds names a.b and c.d and sets the package range.
    StringTokenizer str = new StringTokenizer(this.packageValue, ";");
    String equal = "=";
    while (str.hasMoreTokens()) {
      String token = (String)str.nextToken();
      token = token.trim();

      int index = token.indexOf(equal);
      if (index == -1) {
        token = token.trim();
        if (token.length() > 0)
          this.package_names.addElement(token);
      }
      else {
      	// Only the first matching prefix is used. version and specification-version both fill
      	// packageVersion, so whichever comes later wins.
      	if (token.startsWith(VERSION_ATTRIBUTE)) {
      		String versionRange = token.substring(VERSION_ATTRIBUTE.length()).trim(); 
      		parseVersion(packageVersion, versionRange);
      	}
      	else 
      		if (token.startsWith(SPECIFICATION_VERSION)) {
          		String versionRange = token.substring(SPECIFICATION_VERSION.length()).trim(); 
          		parseVersion(packageVersion, versionRange);
          	}
      		else 
      		  if (token.startsWith(SYMBOLICNAME_ATTRIBUTE)) {
      		    this.requireBundleSymbolicName = token.substring(SYMBOLICNAME_ATTRIBUTE.length()).trim();
      		  }
      		else 
          	  if (token.startsWith(BUNDLE_VERSION)) {
          		String versionRange = token.substring(BUNDLE_VERSION.length()).trim(); 
          		parseVersion(this.requireBundleVersion, versionRange);
      		  }
      		else 
        	  if (token.startsWith(RESOLUTION)) {
        		// Any piece starting with resolution is consumed here, even if it is not the
        		// optional directive, so it never reaches the attribute table.
        		if (token.indexOf(RESOLUTION_OPTIONAL) != -1)
        		  this.mandatory = false;
        	  }
      		else
          	  parseAttribute(token);
      }
    }
  }
   
  private void parseSpecificationVersion(BundleVersion bundleVersion,
		  String version) throws Exception {
	version = version.trim();
	String versionRange = version.substring(SPECIFICATION_VERSION.length()).trim(); 
	
	boolean quotes = versionRange.startsWith("\"");
	if (quotes) {
	  versionRange = versionRange.substring(1); 
	  int index = versionRange.indexOf("\"");
	  if (index == -1) {
	    throw new Exception("Error package name : " + packageValue + "!");
	  }
	  bundleVersion.floor = versionRange.substring(0, index).trim();
	}
	else {
	  int index = versionRange.indexOf(";");
      if (index == -1) {
        bundleVersion.floor = versionRange;
      }
      else {
        bundleVersion.floor = versionRange.substring(0, index).trim();
      }
	}
  }
  
  /**
   * Accepts an interval such as [1.0, 2.0), a quoted single version, or an unquoted one. Only the
   * opening quote is stripped up front; in an interval the ceiling ends at the bracket, so the
   * closing quote is never read.
   */
  private void parseVersion(BundleVersion bundleVersion,
                               String versionRange) throws Exception {
    boolean interval = false;
	versionRange = versionRange.trim();
	boolean quotes = versionRange.startsWith("\"");
	if (quotes) {
	  versionRange = versionRange.substring(1).trim();
	}
    
    // The opening bracket marks an interval and decides whether the floor is included.
    if (versionRange.startsWith("[")) {
      interval = true;
      bundleVersion.includeFloor = true;
    }
    else
      if (versionRange.startsWith("(")) {
      interval = true;
      bundleVersion.includeFloor = false;
    }
    
    if (interval) {
      versionRange = versionRange.substring(1).trim();
      
      int index1 = versionRange.indexOf(",");
      if (index1 == -1) {
    	  throw new Exception("Error package name : " + packageValue + "!");
      }

      bundleVersion.floor = versionRange.substring(0, index1).trim();
      // A ')' after the comma makes the ceiling exclusive; otherwise it ends at ']' and is
      // inclusive. Trace "(1.0,2.0]": includeFloor false, floor "1.0", no ')', ceiling "2.0",
      // includeCeiling true.
      int index2 = versionRange.indexOf(")");
      if (index2 == -1) {
    	  index2 = versionRange.indexOf("]");
          bundleVersion.includeCeiling = true;
      }
      else  {
    	  bundleVersion.includeCeiling = false;
      }

      bundleVersion.ceiling = versionRange.substring(index1+1, index2).trim();
    }
    
    else {
      if (quotes) {
        // A quoted single version ends at the closing quote; without one the clause is rejected.
        int index = versionRange.indexOf("\"");
        if (index == -1) {
      	  throw new Exception("Error package name : " + packageValue + "!");
        }
        bundleVersion.floor = versionRange.substring(0, index).trim();
      }
      else {
  		// parse has already split on ';', so normally the whole string becomes the floor.
  		int index = versionRange.indexOf(";");
        if (index == -1) {
      	  bundleVersion.floor = versionRange;
        }
        else {
      	  bundleVersion.floor = versionRange.substring(0, index).trim();
        }
      }
    }
  }

  private void parseAttribute(String attribute) throws Exception {
    attribute = attribute.trim();
      String equal = "=";
      int index = attribute.indexOf(equal);
      String key = attribute.substring(0, index);
      index++;

      // Whitespace after '=' is skipped so a following quote is still recognized.
      while (index < attribute.length()) {
        if (Character.isSpace(attribute.charAt(index)))
          index++;
        else
          break;
      }

      Vector values = new Vector();
      // A quoted value is split on commas into trimmed elements, so uses:="a.b, c.d" stores key
      // uses: with [a.b, c.d]. An unquoted value becomes a one-element Vector.
      if (index < attribute.length() && attribute.charAt(index) == '"') {
        int last = attribute.indexOf("\"", index+1);
        if (last == -1) {
        	throw new Exception("Error package name : " + packageValue + "!");
        }
        StringTokenizer str = new StringTokenizer(attribute.substring(index+1, last), ",");
        while (str.hasMoreTokens())
          values.addElement(str.nextToken().trim());
      }
      else {
        values.addElement(attribute.substring(index).trim());
      }

      attributes.put(key, values);
  }

  /**
   * True only for a non-empty string of ASCII letters, digits, '_' and '-', the check used for the
   * fourth version part.
   */
  public static boolean isTooken(String element) {
    if ((element == null) || (element.length() == 0))
      return false;

    for (int k=0; k<element.length(); k++) {
      char ch = element.charAt(k);
      if (((ch < '0') || (ch > '9')) &&
          ((ch < 'a') || (ch > 'z')) &&
          ((ch < 'A') || (ch > 'Z')) &&
          (ch != '_') && (ch != '-'))
        return false;
    }
    return true;
  }

  /**
   * Null or empty passes. At most four '.'-separated parts are allowed: the first three must parse
   * as int, or NumberFormatException propagates, and the fourth must pass isTooken. "1.2.3.rc-1"
   * passes, "1.2.3.4.5" throws, and "1.a" throws from parseInt.
   */
  public static void validateVersion(String version) throws Exception {
    if ((version == null) || (version.equals("")))
      return;

    StringTokenizer parser = new StringTokenizer(version, ".");
    int count = parser.countTokens();

    if (count > 4)
      throw new Exception("Invalid version syntax.");

    for (int i = 0; i<count; i++) {
      String s = parser.nextToken();
      if (i<3)
        Integer.parseInt(s);
      else
        if (! isTooken(s))
          throw new Exception("Invalid version syntax.");
    }
  }
}
