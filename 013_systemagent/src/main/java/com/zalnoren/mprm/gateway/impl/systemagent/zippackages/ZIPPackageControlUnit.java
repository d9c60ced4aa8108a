/*
 * Holds the fixed description of one ZIP package as a control unit: its id, content id, name,
 * version and target directory, all set once in the constructor. Other code reads them through the
 * getters, or by name through queryStateVariable, and invokeAction returns null for every action.
 */
package com.zalnoren.mprm.gateway.impl.systemagent.zippackages;

import org.welnetra.services.cu.ControlUnit;

/** Representation of ZIP Packages CU in gateway*/
public class ZIPPackageControlUnit implements ControlUnit {

	/** Type of CU */
	static final String CU_TYPE = "zippackage";

	/** ZIP Name */
	private static final String ZIP_NAME = "packagename";

	/** ZIP Version */
	private static final String ZIP_VERSION = "packageversion";

	/** ZIP ContentID */
	private static final String ZIP_CONTENT_ID = "contentid";

	/** CUID */
	private String cuID = null;

	/** ZIP name */
	private String packagename = null;

	/** ZIP packageversion */
	private String packageversion = null;

	/** ZIP content id */
	private String packageContentID = null;

	/** Target Directory */
	private String targetDir = null;

	/**
	 * Mind the argument order: the content id comes second, before the name and version.
	 */
	public ZIPPackageControlUnit(String cuID, String contentID,
			String packagename, String packageversion,
			String targetDir) {
		this.cuID = cuID;
		this.packageContentID = contentID;
		this.packagename = packagename;
		this.packageversion = packageversion;
		this.targetDir = targetDir;
	}

	public String getId() {
		return cuID;
	}

	public String getType() {
		return CU_TYPE;
	}

	public String getZIPName() {
		return packagename;
	}

	public String getZIPVersion() {
		return packageversion;
	}

	public String getZIPContentID() {
		return packageContentID;
	}

	public String getTargetDir() {
		return targetDir;
	}

	public Object invokeAction(String actionID, Object arguments)
			throws Exception {
		return null;
	}

	/**
	 * Names match case-insensitively, so "PackageVersion" returns the version. The target
	 * directory cannot be queried here, unknown names give null, and a null varID throws
	 * NullPointerException.
	 */
	public Object queryStateVariable(String varID) {
		if (varID.equalsIgnoreCase(ZIP_NAME)) {
			return packagename;
		} else if (varID.equalsIgnoreCase(ZIP_VERSION)) {
			return packageversion;
		} else if (varID.equalsIgnoreCase(ZIP_CONTENT_ID)) {
			return packageContentID;
		} else {
			return null;
		}
	}
}
