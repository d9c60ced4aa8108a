/*
 * Stores application descriptions and their named byte resources in the DB service, using path
 * arrays. An application lives at [APPS_ROOT, id] with type 20. A resource lives at [APPS_ROOT,
 * id, RESOURCE_ROOT, name] with type 12. Every operation looks up the DB service again through
 * db(). Writes replace values of the expected type, delete values of type 32 first, and refuse any
 * other type. init() seeds an empty store from files in a directory named by a system property,
 * dropping optional bundles that the optionals file for that application does not list.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class LocalServiceStorage {
	private BundleContext bCtx = null;

	private static final String APPS_ROOT = "$application_root$";
	private static final String RESOURCE_ROOT = "$resource_root$";

	private static final String DATA_INIT_DIR = "mprm.applications.init.dir";
	private static final String OPTIONAL_INIT_DIR = "mprm.applications.init.optional.dir";

	public LocalServiceStorage(BundleContext context) {
		bCtx = context;
	}

	/**
	 * Only the Class object is cached; the service reference is looked up on every call. Throws
	 * IOException when there is no reference or getService returns null.
	 */
	protected DB db() throws IOException {
		ServiceReference ref = bCtx.getServiceReference((dbClass == null
				? (dbClass = classForName("com.zalnoren.mbs.services.db.DB"))
				: dbClass).getName());
		if (ref != null) {
			Object service = bCtx.getService(ref);
			if (service != null) {
				return (DB) service;
			}
		}
		throw new IOException("DB service is not present.");
	}

	/**
	 * Returns null if the root is absent. Otherwise it returns one slot per child id, and a slot
	 * stays null when that entry's type is not 20. The same path array is reused and its id slot
	 * is overwritten on each pass.
	 */
	public ExternalizableAppInfo[] readApplicationInfos() throws IOException {
		String[] path = getRoot();
		DB db = db();
		if (db.isPresent(path)) {
			String[] ids = db.list(path, (byte) 1);
			ExternalizableAppInfo[] infos = new ExternalizableAppInfo[ids.length];
			ApplicationManagementAgentImpl.debug("locally stored applicaiotns : " + ids.length);
			for (int i = 0; i < infos.length; i++) {
				setApplicationId(path, ids[i]);
				if (db.getType(path) == 20) {
					ExternalizableAppInfo info = new ExternalizableAppInfo();
					db.getValue(path, info);
					infos[i] = info;
				}
			}
			return infos;
		}
		return null;
	}

	/**
	 * True only when the root exists and lists at least one child. init() uses this to decide
	 * whether the store was already seeded.
	 */
	public boolean existApplications() throws IOException {
		String[] path = getRoot();
		DB db = db();
		if (db.isPresent(path)) {
			String[] ids = db.list(path, (byte) 1);
			return (ids != null && ids.length != 0);
		}
		return false;
	}


	/**
	 * A null argument is logged and ignored. An existing type 20 value is overwritten; a type 32
	 * value is deleted first, and a failed delete is ignored. Any other type aborts with
	 * IOException before anything is written.
	 */
	public void writeApplicationInfo(ExternalizableAppInfo application) throws IOException {
		if (application == null) {
			ApplicationManagementAgentImpl.debug("[WARNING] try to save null applicaiotn !!! ");
			return;
		}

		ApplicationManagementAgentImpl.debug("save application : " + application + ")");
		String[] path = getRoot();
		setApplicationId(path, application.getApplicationId());

		DB db = db();
		if (db.isPresent(path)) {
			switch (db.getType(path)) {
				case 20 : {
					break;
				}
				case 32 : {
					try {
						db.delete(path);
					} catch (IOException io_exc) {}
					break;
				}
				default :
					throw new IOException("Data of unexpected data type found.");
			}
		}
		db.setValue(path, application, (byte) 20);
	}

	/**
	 * Deleting an absent application is a no-op.
	 */
	public void deleteApplicationInfo(String applicationId) throws IOException {
		ApplicationManagementAgentImpl.debug("delete applicaiotn : " + applicationId);
		String[] path = getRoot();
		setApplicationId(path, applicationId);
		DB db = db();
		if (db.isPresent(path)) {
			db.delete(path);
		}
	}

	/**
	 * A fresh array is returned on each call because setApplicationId fills slot 1 in place.
	 */
	private static String[] getRoot() {
		return new String[] {APPS_ROOT, null};
	}

	/**
	 * A null id raises NullPointerException here, before any DB access.
	 */
	private static void setApplicationId(String[] path, String applicationId) {
		if (applicationId == null) {
			throw new NullPointerException("Wrong application id.");
		}
		path[1] = applicationId;
	}

	/**
	 * Slot 3 stays null until setResourceName fills it.
	 */
	private static String[] getResourceRoot(String applicationId) {
		return new String[] {APPS_ROOT, applicationId, RESOURCE_ROOT, null};
	}

	private static void setResourceName(String[] path, String resName) {
		if (resName == null) {
			throw new NullPointerException("Wrong resource name.");
		}
		path[3] = resName;
	}

	/**
	 * Deletes the whole resource subtree of the application in one call and leaves its info entry
	 * in place.
	 */
	public void clearApplicationResources(String applicationId) throws IOException {
		ApplicationManagementAgentImpl.debug("clear resources : " + applicationId);
		String[] resourcePath = new String[] {APPS_ROOT, applicationId, RESOURCE_ROOT};
		DB db = db();
		if (db.isPresent(resourcePath)) {
			db.delete(resourcePath);
		}
	}

	/**
	 * Uses the same replace/delete/refuse rule as writeApplicationInfo, but with type 12 for raw
	 * bytes.
	 */
	public void setApplicationResource(String applicationId, String resourceName, byte[] resource) throws IOException {
		String[] path = getResourceRoot(applicationId);
		setResourceName(path, resourceName);
		DB db = db();
		if (db.isPresent(path)) {
			switch (db.getType(path)) {
				case 12 :
					break;
				case 32 :
					try {
						db.delete(path);
					} catch (IOException io_exc) {}
					break;
				default:
					throw new IOException("Data of unexpected type found.");
			}
		}
		db.setValue(path, resource, (byte) 12);
	}

	/**
	 * Returns null when nothing is stored. A type 32 entry is deleted and then falls through,
	 * without a break, to the exception, as every type other than 12 does.
	 */
	public byte[] getApplicationResource(String applicationId, String resourceName) throws IOException {
		String[] path = getResourceRoot(applicationId);
		setResourceName(path, resourceName);
		DB db = db();
		if (db.isPresent(path)) {
			switch (db.getType(path)) {
				case 12 :
					return (byte[]) db.getValue(path);
				case 32 :
					try {
						db.delete(path);
					} catch (IOException io_exc) {}
				default:
			}
			throw new IOException("Data missing or not of the expected type.");
		}
		return null;
	}

	/**
	 * Does nothing if any application is already stored or if the data directory property is
	 * unset.
	 */
	protected void init() throws Exception {
		// check if storage is already inited
		if (existApplications()) {
			ApplicationManagementAgentImpl.debug("##### local storage has been already inited!!!");
			return;
		}

		String dataInfo = System.getProperty(DATA_INIT_DIR);
		ApplicationManagementAgentImpl.debug("##### " + DATA_INIT_DIR + " : " + dataInfo);
		if (dataInfo == null) {
			return;
		}

		String optionalsInfo = System.getProperty(OPTIONAL_INIT_DIR);
		ApplicationManagementAgentImpl.debug("##### " + OPTIONAL_INIT_DIR + " : " + optionalsInfo);

		// Stays null when the property is unset or the path does not exist. readOptionals then
		// returns null, so every optional bundle is dropped.
		File optionalsDir = null;
		if (optionalsInfo != null) {
			optionalsDir = new File(optionalsInfo);
			if (!optionalsDir.exists()) {
				optionalsDir = null;
			}
		}


		File dataDir = new File(dataInfo);
		if (dataDir.exists() && dataDir.isDirectory()) {
			// File.list() returns null on an I/O error, which is treated like an empty directory.
			String[] apps = dataDir.list();
			if (apps != null && apps.length > 0) {
				for (int i = 0; i < apps.length; i++) {
					File application = new File(dataDir, apps[i]);
					ApplicationManagementAgentImpl.debug("##### process : " + application.getAbsolutePath());
					// Only plain files are read as serialized application infos; subdirectories
					// are skipped.
					if (!application.isDirectory()) {
						ExternalizableAppInfo extAppInfo = new ExternalizableAppInfo();
						try {
							FileInputStream fin = new FileInputStream(application.getAbsolutePath());
							try {
								extAppInfo.readObject(fin);
							} finally {
								fin.close();
							}
						} catch (Exception e) {
							ApplicationManagementAgentImpl.debug("Error while processing " + application.getAbsolutePath() + " : " + e.getMessage(), e);
							continue;
						}
						// Every seeded application is saved with requestedState 3.
						extAppInfo.requestedState = 3;


						Vector opt = readOptionals(extAppInfo.getApplicationId(), optionalsDir);
						ApplicationManagementAgentImpl.debug("\n\n\t ##### optionals for " + extAppInfo.getApplicationId() + " : " + opt);


						// filter bundles
						Vector tmp = new Vector();
						ClientBundleInfo[] bundles = extAppInfo.getBundles();
						for (int b = 0; bundles != null && b < bundles.length; b++) {
							// A bundle counts as optional only when its "optional" param equals
							// "true" in any letter case. For example, "TRUE" matches and "yes"
							// does not. An optional bundle is kept only when its global id appears
							// in the optionals list.
							String isOptional = (bundles[b].getParams() == null) ? null : (String) bundles[b].getParams().get("optional");
							if ("true".equalsIgnoreCase(isOptional)) {
								ApplicationManagementAgentImpl.debug("\t ##### " + bundles[b].getGlobalId() + " is optional");
								if (opt != null && opt.contains(bundles[b].getGlobalId())) {
									tmp.addElement(bundles[b]);
								}
							} else {
								tmp.addElement(bundles[b]);
							}
						}

						ClientBundleInfo[] btmp = new ClientBundleInfo[tmp.size()];
						tmp.copyInto(btmp);
						extAppInfo.setBundles(btmp);

						ApplicationManagementAgentImpl.debug("\n##### " + extAppInfo + "\n");

						// An IOException from the store is not caught, so it ends init and the
						// remaining files are not processed.
						writeApplicationInfo(extAppInfo);
					}
				}
			}
		}
	}

	/**
	 * Reads <optionalsDir>/<applicationID>.properties as plain lines, one trimmed global id per
	 * line, not as key=value pairs. Blank lines become empty strings. If reading fails partway,
	 * the lines read before the failure are still returned.
	 */
	private Vector readOptionals(String applicationID, File optionalsDir) {
		if (optionalsDir == null) {
			return null;
		}

		File optionalsFile = new File(optionalsDir, applicationID + ".properties");
		if (!optionalsFile.exists() || optionalsFile.isDirectory()) {
			return null;
		}

		ApplicationManagementAgentImpl.debug("##### process applcation optionals : " + optionalsFile.getAbsolutePath());
		Vector optionals = new Vector();
		try {
			FileReader fin = new FileReader(optionalsFile.getAbsolutePath());
			BufferedReader reader = new BufferedReader(fin);

			String line = null;
			while ((line = reader.readLine()) != null) {
				optionals.addElement(line.trim());
			}

			fin.close();
			reader.close();
		} catch (Exception e) {
			ApplicationManagementAgentImpl.debug("Error while processing " + optionalsFile.getAbsolutePath() + " : " + e.getMessage(), e);
		}

		return optionals;
	}

	/**
	 * Cache for the DB Class used by db().
	 */
	static Class dbClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
