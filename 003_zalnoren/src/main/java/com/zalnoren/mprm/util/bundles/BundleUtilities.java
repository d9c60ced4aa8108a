package com.zalnoren.mprm.util.bundles;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;
import com.zalnoren.mprm.util.metatype.Util;
import com.zalnoren.util.string.CharBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.osgi.framework.Constants;
import org.osgi.service.metatype.ObjectClassDefinition;
import org.osgi.service.permissionadmin.PermissionInfo;

/**
 * BundleUtilities represents bundle utilities methods...
 */
public class BundleUtilities implements Constants {
	/**
	 * LESS: <, <=, = compare type of 2 string representations of version of packages, bundles.
	 * For example is less, less equals. Used in comparing of version of package, bundle with
	 * specified version.
	 */
	public static final int LESS = 0x01;

	/**
	 * EQUAL: <=,= compare type of 2 string representations of version of packages, bundles.
	 * For example is equal, less equal. Used in comparing of version of package, bundle with
	 * specified version.
	 */
	public static final int EQ = 0x02;

	/**
	 * GRET: >,=,>= compare type of 2 string representations of version of packages, bundles.
	 * For example is greater, greater equal. Used in comparing of version of package, bundle with
	 * specified version.
	 */
	public static final int GRET = 0x04;

	/**
	 * PCKG_NAME: key of Vector in HashTable, the key of package.
	 */
	public static final String PCKG_NAME = "pn";

	/**
	 * PCKG_VERSION: key of Vector in HashTable, the begin of key of version string.
	 */
	public static final String PCKG_VERSION = "pv";

	/**
	 * String constants:
	 * created_by, manifest_version, config, factory_config, mt_providers.
	 */
	public static final String CREATED_BY = "Created-By",
		MANIFEST_VERSION = "Manifest-Version", CONFIG = "Config",
		FACTORY_CONFIG = "FactoryConfig",
		DB_CONFIG = "Database-Config",
		DB_FACTORY_CONFIG = "Database-FactoryConfig",
		MTPs = "MTPs",
		DBMTPs = "DBMTPs",
		MANIFEST = "Manifest",
		CERTIFICATEs = "Certificates";

	private static final String
		TYPE	= "Type",
		NAME	= "Name",
		ACTION	= "Action";

	private static final PermissionInfo[] perms3 = new PermissionInfo[0];
	private static final String DEBUG_CATEGORY = "SYSTEM.BUNDLE-UTILS";

	/**
	 * String constants:
	 * software platform package, service, dependence.
	 */
	public static final String PACKAGE    = "SoftwarePlatform.Package",
								SERVICE    = "SoftwarePlatform.Service",
								DEPENDENCE = "SoftwarePlatform.Component.GlobalId";

	/**
	 * Used as the line ending and continuation prefix of generated manifests. Changing it changes
	 * the wrap step in getManifestAsBytes.
	 */
	public static String
		LS = System.getProperty("line.separator", "\r\n");

	protected static final String ALL_CONFIGS = "*";

	/**
	 * Gets the name of bundle file.
	 * @param location the location of bundle file.
	 * @return the name of bundle file.
	 */
	public final static String getFileName(String location) {
		int i;
		// A backslash anywhere takes precedence, and slashes are looked for only when there is
		// none. A null location throws.
		if (((i = location.lastIndexOf('\\')) == -1) && ((i = location.lastIndexOf('/')) == -1))
			return location.trim();
		return location.substring(i + 1).trim();
	}

	/** new jar filenames representation */
	public final static String canonizeString(String string, boolean cut)
	{
		if (string == null || string.length() == 0) return "";

		StringBuffer buffer = new StringBuffer();
		// Consecutive delimiters collapse into one '_' because empty tokens are skipped. Dots are
		// kept, so "my bundle-1.0.jar" becomes "my_bundle_1.0.jar".
		StringTokenizer parser = new StringTokenizer(string, "\\/:*?\" <>|;&',@#$%=+-");
		int counts = parser.countTokens(), last = counts - 1;
		for (int i = 0; i < counts; i++) {
			buffer.append(parser.nextToken());
			// With cut set, only the first token is kept.
			if (i == 0 && cut) break;
			if (i != last) buffer.append('_');
		}
		// A string made only of delimiters becomes "Unknown".
		return buffer.length() == 0 ? "Unknown" : buffer.toString();
	}

	/**
	 * Opens the bundle jar, as URL if the location starts with "http", otherwise as local file.
	 * @param jarLocation the location of bundle jar file.
	 * @return the input stream of the bundle jar.
	 * @throws IOException
	 */
	public static final InputStream getBundleInputStream(String jarLocation) throws IOException {
		// Any location starting with "http", including "https", is opened as a URL. Everything
		// else, a "file:" URL included, is taken as a local path.
		return (jarLocation.startsWith("http")) ?
			new URL(jarLocation).openStream() : new FileInputStream(jarLocation);
	}

	/**
	 * Gets the bundle manifest.
	 * @param jarLocation the location of bundle jar file.
	 * @return the manifest of the bundle.
	 * @throws IOException
	 */
	protected static Manifest getManifest(String jarLocation) throws IOException
	{
		ZipInputStream jarReader = new ZipInputStream(getBundleInputStream(jarLocation));
		try {
			for (ZipEntry entry; (entry = jarReader.getNextEntry()) != null;)
				if ("META-INF/MANIFEST.MF".equalsIgnoreCase(canonize(entry.getName())))
					return new Manifest(jarReader);
			throw new IOException("'Manifest.mf' file does not exist in jar file.");
		} finally {
			try {
				jarReader.close();
			} catch (Exception exc) {
			}
		}
	}


	protected static Properties getMFProperties(String jarLocation) throws IOException {
		Manifest mf = getManifest(jarLocation);
		return getMFProperties(mf);
	}



	public final static Properties getMFProperties(Manifest mf) {
		if (mf == null) return null;
		final Properties mfProps = new Properties();
		for (Iterator iter = mf.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry e = (Map.Entry)iter.next();
			mfProps.put(e.getKey().toString(), e.getValue());
		}
		return mfProps;
	}

	/**
	 * Gets the bundle manifest properties.
	 * @param in the input stream of the bundle jar file.
	 * @return info of the bundle - object instance of type <code>Properties</code>.
	 */
	public final static Properties getMFProperties(InputStream in) throws Exception {
		Manifest mf = null;
		ZipInputStream jarReader = new ZipInputStream(in);
		try {
			for (ZipEntry entry; (entry = jarReader.getNextEntry()) != null;) {
				String name = entry.getName();
				name = (name == null || name.length() == 0) ? name :
					((name.charAt(0) == '/') ? name.substring(1) : name).toLowerCase();
				if ("META-INF/MANIFEST.MF".equalsIgnoreCase(name)) {
					mf = new Manifest(jarReader);
					break;
				}
			}
		} finally {
			try {
				jarReader.close();
			} catch (Exception exc) {
			}
		}
		// Returns null when the jar has no manifest, whereas getManifest throws. The caller's
		// stream is closed either way.
		return getMFProperties(mf);
	}

	/**
	 * Reallocate a file to new location providing file name change.
	 * The method is similar to <code>File.renameTo()</code> method.
	 * @param src - the source <code>File</code> object,
	 * the file that will be reallocated.
	 * @param dst - the destination <code>File</code> object,
	 * the wherefrom file will be reallocated.
	 * @return the reallocation result.
	 */
	public final static boolean renameTo(File src, File dst) {
		boolean retval = false;
		InputStream reader = null;
		OutputStream writer;
		try {
			reader = new FileInputStream(src);
			writer = new FileOutputStream(dst);
		} catch (Exception exc) {
			Log.error(DEBUG_CATEGORY, exc);
			if (reader != null) try { reader.close(); } catch (Exception e) {}
			return retval;
		}
		try {
			int bytesRead;
			byte[] buffer = new byte[4096];
			while((bytesRead = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, bytesRead);
				writer.flush();
			}
			retval = true;
		} catch (Exception exc) {
			Log.error(DEBUG_CATEGORY, exc);
			return false;
		} finally {
			try {
				reader.close();
				writer.close();
			} catch (Exception exc) {
				Log.error(DEBUG_CATEGORY, exc);
				return false;
			}
		}

		// Returns false if the source cannot be deleted, even though dst has already been fully
		// written.
		try {
			retval = src.delete(); // force reallocation, delete the old file.
		} catch (Exception exc){
			return false;
		}
		return retval;
	}

	/**
	 * Gets info of <tt>ManagedProperties</tt> from the bundle manifest header.
	 * @param jarLocation the location of bundle jar file.
	 * @return the vector of mtp info.
	 * @throws IOException
	 */
	protected static Vector getMTPInfos(String jarLocation, String filter)
		throws IOException { return getMTPInfos(getManifest(jarLocation), filter); }

	/**
	 * Gets info of <tt>ManagedProperties</tt> from the bundle manifest header.
	 * @param mf the bundle manifest.
	 * @return the vector of mtp info.
	 * @throws IOException
	 */
	protected static Vector getMTPInfos(Dictionary mf, String filter) throws IOException {
		final Vector mtpInfos = new Vector(5);
		// filter "*" collects both headers, CONFIG or FACTORY_CONFIG collects one, and any other
		// filter yields an empty vector.
		if ((ALL_CONFIGS.equals(filter) || CONFIG.equals(filter))) {
			final String xConfig = (String)mf.get(CONFIG); // get custom metadata
			if (xConfig != null && xConfig.length() != 0) {
				dump("CONFIG ~~~~>" + xConfig);
				mtpInfos.addAll(getMTPInfos(xConfig, false));
			}
		}

		if ((ALL_CONFIGS.equals(filter) || FACTORY_CONFIG.equals(filter))) {
			final String xConfig = (String)mf.get(FACTORY_CONFIG); // get factory metadata
			if (xConfig != null && xConfig.length() != 0) {
				dump("FCONFIG ~~~~>" + xConfig);
				mtpInfos.addAll(getMTPInfos(xConfig, true));
			}
		}
		dump("MTP_INFOS ~~~~>" + mtpInfos.toString());
		return mtpInfos;
	}


	protected static Vector getDBMTPInfos(Manifest mf, String filter) throws IOException {

		Vector mtpInfos = new Vector(2);
		if ((ALL_CONFIGS.equals(filter) || DB_CONFIG.equals(filter))) {
			String xConfig = (String)mf.get(DB_CONFIG);
			if (xConfig != null && xConfig.length() != 0) {
				dump("DB_CONFIG ~~~~>" + xConfig);
				mtpInfos.addAll(getDBMTPInfos(xConfig, false));
			}
		}

		if ((ALL_CONFIGS.equals(filter) || DB_FACTORY_CONFIG.equals(filter))) {
			String xConfig = (String)mf.get(DB_FACTORY_CONFIG);
			if (xConfig != null && xConfig.length() != 0) {
				dump("DB_FCONFIG ~~~~>" + xConfig);
				mtpInfos.addAll(getDBMTPInfos(xConfig, true));
			}
		}
		dump("DB_MTP_INFOS ~~~~>" + mtpInfos.toString());
		return mtpInfos;
	}

	private static final void dump(Object obj) {
		Log.debug(DEBUG_CATEGORY, obj);
	}

	/**
	 * Parses the database configuration manifest headers.
	 * @param mf the bundle manifest.
	 * @return the vector of database mtp info.
	 */
	protected static Vector getDatabaseMTPs(Dictionary mf) {
		Vector mtpInfos = new Vector();

		String xConfig = (String)mf.get(DB_CONFIG);
		if (xConfig != null && xConfig.length() != 0) {
			dump("DB_CONFIG ---->" + xConfig);
			mtpInfos.addAll(getDBMTPInfos(xConfig, false));
		}

		xConfig = (String)mf.get(DB_FACTORY_CONFIG);
		if (xConfig != null && xConfig.length() != 0) {
			dump("DB_FCONFIG ---->" + xConfig);
			mtpInfos.addAll(getDBMTPInfos(xConfig, true));
		}
		dump("DB_MTP_INFOS ---->" + mtpInfos.toString());
		return mtpInfos;
	}

	/**
	 * The jar is opened twice: once for the manifest and metatype headers, and once more to load
	 * the XML entries and collect certificates.
	 */
	public static final Dictionary getBundleProperties(String jarLocation) throws IOException {
		Manifest manifest = getManifest(jarLocation);
		Vector mtps = getMTPInfos(manifest, ALL_CONFIGS);
		Vector dbMtps = getDBMTPInfos(manifest, ALL_CONFIGS);
		boolean isSigned = true;
		Certificate[] certificates = null;

		InputStream bis = getBundleInputStream(jarLocation);
		ZipInputStream zipReader = null;
		try {
			// If the stream cannot be read as a jar, it is reopened as a plain zip. Its entries
			// are then not JarEntry instances, so no certificates are collected.
			zipReader = new JarInputStream(bis);
		} catch (IOException io_exc) {
			dump("Certificates should not be read. " + io_exc.toString());
			try {
				bis.close();
				if (zipReader != null) zipReader.close();
			} catch (Exception exc) {}
			bis = getBundleInputStream(jarLocation);
			zipReader = new ZipInputStream(bis);
		}

		try {
			Vector mtpCopy = new Vector(3, 2);
			mtpCopy.addAll(mtps);
			mtpCopy.addAll(dbMtps);
			Vector infos = new Vector(3, 2);
			for (ZipEntry zipEntry; (zipEntry = getNextEntry(zipReader)) != null;) {
				final String zipEntryName = canonize(zipEntry.getName());
				if (mtpCopy.size() > 0) {
					// Walks backwards so that remove(i) never shifts an index still to be visited.
					// Every info naming this entry is moved to infos at once.
					for (int i = mtpCopy.size(); i-->0;) {
						MTPInfo info = (MTPInfo)mtpCopy.elementAt(i);
						if (zipEntryName.equalsIgnoreCase(info.xmlLocation))
							infos.add(mtpCopy.remove(i));
					}
					if (infos.size() > 0) {
						// The entry is read once. Each matching info gets its own provider built
						// over a separate stream on the same bytes.
						byte[] entryBytes = zipEntryBytes(zipReader);
						for (int i = infos.size(); i-->0;) {
							MTPInfo info = (MTPInfo)infos.elementAt(i);
							info.mtp = new MetaTypeProviderInfo(new ByteArrayInputStream(entryBytes));
						}
						infos.clear();
					}
				}
				// Certificates come from the first non-META-INF entry. Once an entry reports none
				// or a different array, isSigned stays false and checking stops.
				if (isSigned && !zipEntryName.toUpperCase().startsWith("META-INF/")) {
					if (zipEntry instanceof java.util.jar.JarEntry) {
						java.util.jar.JarEntry je = (java.util.jar.JarEntry)zipEntry;
						zipEntryBytes(zipReader); // the entry has to be read fully before its certificates are available
						if (certificates == null) {
							certificates = je.getCertificates();
							isSigned = certificates != null;
						} else isSigned = certificates.equals(je.getCertificates());
					}
				}
			}
			// Any configuration whose XML entry was never met fails the whole call. Only the first
			// such entry is named in the message.
			if (!mtpCopy.isEmpty()) {
				MTPInfo mtp = (MTPInfo)mtpCopy.firstElement();
				throw new IOException("Configuration entry `" + mtp.xmlLocation + "` of `" + mtp.pid + "` not found.");
			}
		} finally {
			try {
				zipReader.close();
				bis.close();
			} catch (Exception exc) {}
		}
		final Hashtable bundleProps = new Hashtable(5);
		bundleProps.put(MANIFEST, manifest);
		if (!mtps.isEmpty()) bundleProps.put(MTPs, mtps);
		if (!dbMtps.isEmpty()) bundleProps.put(DBMTPs, dbMtps);
		if (certificates != null) bundleProps.put(CERTIFICATEs, certificates);
		return bundleProps;
	}


	private static byte[] zipEntryBytes(final ZipInputStream zipReader) throws IOException {
		ByteArrayOutputStream entry = new ByteArrayOutputStream(1024);
		try {
			int bytesRead;
			byte[] buffer = new byte[1024];
			// An EOFException ends the entry with the bytes read so far. Other read errors are
			// rethrown with the cause in the message.
			while((bytesRead = zipReader.read(buffer)) != -1)
				entry.write(buffer, 0, bytesRead);
		} catch (EOFException eof_exc) {
			Log.debug(DEBUG_CATEGORY, "Debug only...", eof_exc);
		} catch (IOException io_exc) {
			Log.error(DEBUG_CATEGORY, io_exc);
			throw new IOException("Error reading jar entry : " + io_exc.toString());
		}
		return entry.toByteArray();
	}


	protected final static Dictionary[] getDefaultConfigurations(MTPInfo mtpInfo) throws Exception {
		Vector configs = new Vector(3);
		defaultConfigurations(mtpInfo, configs);
		return (Dictionary[])(Dictionary[])configs.toArray(new Dictionary[configs.size()]);
	}

	private static void defaultConfigurations(MTPInfo info, Vector configs)
		throws Exception {
		// info.mtp must already be loaded, as getBundleProperties does. A null info adds nothing.
		if (info == null) return;
		MetaTypeProviderInfo mtp = info.mtp;
		ObjectClassDefinition ocd = mtp.getObjectClassDefinition(null, null);
		if (info.isFactory) {
			String fpid = info.pid;
			ObjectClassDefinition[] ocds = mtp.getConfigurationObjects(fpid);
			int size = (ocd == null) ? 0 : 1;
			size += (ocds == null) ? 0 : ocds.length;
			for (int k = 0; k < size; k++) {
				// With a non-null ocd, entry 0 is the ocd itself, and entry k merges ocds[k - 1]
				// with it.
				Dictionary dict = (k == 0 && ocd != null) ?
					Util.ocdToDictionary(ocd) : Util.ocdToDictionary(ocds[ocd == null ? k : k - 1], ocd);
				dict.put("service.factoryPid", fpid);
				// PIDs are numbered from 0, so factory "x" with two extra definitions gives x_0,
				// x_1 and x_2.
				dict.put("service.pid", genPID(fpid, k));
				configs.add(dict);
			}
		} else {
			final Dictionary dict = Util.ocdToDictionary(ocd);
			dict.put("service.pid", info.pid);
			configs.add(dict);
		}
	}

	private final static Dictionary[] EMPTY_DICTIONARY_ARRAY = new Dictionary[0];

	protected final static Dictionary[] getDefaultConfigurations(MTPInfo[] mtpInfos) throws Exception {
		if (mtpInfos == null || mtpInfos.length == 0)
			return EMPTY_DICTIONARY_ARRAY;
		Vector configs = new Vector(mtpInfos.length * 2);
		for (int i = 0; i < mtpInfos.length; i++)
			defaultConfigurations(mtpInfos[i], configs);
		return (Dictionary[])(Dictionary[])configs.toArray(new Dictionary[configs.size()]);
	}

	private static String genPID(String fpid, int suffix) {
		return new StringBuffer().append(fpid).append('_').append(suffix).toString();
	}

	/**
	 * Downloads a file from <code>fileReader</code> to to the specified destination directory.
	 * @param fileReader the input stream containing file data.
	 * @param dstDirectory the destination directory where the file will be downloaded.
	 * @param fileName the name of file to be downloaded.
	 * @return the location of created file.
	 * @throws IOException
	 */
	public static final String downloadFile(InputStream fileReader, File dstDirectory, String fileName) throws IOException {
		// An existing file is overwritten. A failed copy deletes the partial file, and fileReader
		// is always closed here.
		File newFile;
		FileOutputStream fileWriter;
		try {
			newFile = new File(dstDirectory, fileName);
			fileWriter = new FileOutputStream(newFile);
		} catch (Exception exc) {
			try {
				fileReader.close();
			} catch (Exception e) {}
			throw new IOException("Unable to create file on local disk. Details: " + exc.getMessage());
		}
		try {
			int bytesRead;
			byte[] buffer = new byte[4096];
			while((bytesRead = fileReader.read(buffer)) != -1)
				fileWriter.write(buffer, 0, bytesRead);
		} catch (Exception exc) {
			try {
				newFile.delete(); // the downloading has failed - delete the file from the file system.
			} catch (Exception e) {}
			throw new IOException("An error occurred while downloading file. Details: " + exc.getMessage());
		} finally {
			try {
				fileWriter.close();
			} catch (Exception exc) {}
			try {
				fileReader.close();
			} catch (Exception exc) {}
		}
		return newFile.getPath();
	}

	/**
	 * Canonizes the entry path removing the leading slash and changing all symbols to low.
	 * @param entryPath the entry path to be canonized.
	 * @return the canonized entry path.
	 */
	protected static String canonize(String entryPath) {
		// Only one leading '/' is removed. Names from manifests and from the jar pass through this
		// so they compare equal.
		return (entryPath == null || entryPath.length() == 0) ?
			entryPath : ((entryPath.charAt(0) == '/') ?
				entryPath.substring(1) : entryPath).toLowerCase();
	}

	/**
	 * Gets info of <tt>ManagedProperties</tt> from the bundle manifest header.
	 * @param xConfig the value of bundle manifest header.
	 * @param isFactory flag indication of is factory managed properties - MetaTypeProvider.
	 * @return the vector of mtp info.
	 */
	private static Vector getMTPInfos(String xConfig, boolean isFactory) {
		final StringTokenizer parser = new StringTokenizer(xConfig, ",");
		int size = parser.countTokens();
		final Vector mtpInfos = new Vector(size);
		for (int i = 0; i < size; i++) {
			StringTokenizer innerParser = new StringTokenizer(parser.nextToken().trim(), ";");
			// The first three ';' fields are taken by position as XML location, pid and name. Text
			// up to '=' is ignored, so "xml=a.xml" and "a.xml" both give "a.xml". Entries with
			// fewer fields are skipped.
			if (innerParser.countTokens() >= 3) {
				MTPInfo mtpInfo = new MTPInfo();
				mtpInfo.xmlLocation	= innerParser.nextToken().trim();
				mtpInfo.xmlLocation = canonize(
					mtpInfo.xmlLocation.substring(mtpInfo.xmlLocation.indexOf('=') + 1)).trim();
				mtpInfo.pid			= innerParser.nextToken().trim();
				mtpInfo.pid			= mtpInfo.pid.substring(mtpInfo.pid.indexOf('=') + 1).trim();
				mtpInfo.name		= innerParser.nextToken().trim();
				mtpInfo.name		= mtpInfo.name.substring(mtpInfo.name.indexOf('=') + 1).trim();
				mtpInfo.isFactory	= isFactory;
				mtpInfos.add(mtpInfo);
			}
		}
		return mtpInfos;
	}

	private static Vector getDBMTPInfos(String xConfig, boolean isFactory) {
		final StringTokenizer parser = new StringTokenizer(xConfig, ",");
		int size = parser.countTokens();
		final Vector mtpInfos = new Vector(size);
		for (int i = 0; i < size; i++) {
			StringTokenizer innerParser = new StringTokenizer(parser.nextToken().trim(), ";");
			if (innerParser.countTokens() >= 4) {
				DBMTPInfo mtpInfo = new DBMTPInfo();
				for (String token; innerParser.hasMoreTokens();) {
				 token = innerParser.nextToken().trim();
				 int idx = token.indexOf('=');
				 // Keys are matched case-insensitively in any order, and unknown keys are ignored.
				 // The '=' must come at index 2 or later, so one-letter keys are rejected.
				 if (idx > 1 && token.length() >= idx + 1) {
				 	String key = token.substring(0, idx).toLowerCase().trim();
					 if (key.equals("xml")) {
						 mtpInfo.xmlLocation = canonize(token.substring(idx + 1)).trim();
					 } else if (key.equals("pid")) {
					 	mtpInfo.pid = token.substring(idx + 1).trim();
					 } else if (key.equals("database")) {
					 	mtpInfo.database = token.substring(idx + 1).trim();
					 } else if (key.equals("scope")) {
					 	mtpInfo.scope = token.substring(idx + 1).trim();
					 }
				 } else dump("Wrong manifest db-config probably: `" + xConfig + "`");
				}

				// Only entries that isRegular() accepts are kept, whatever the field count.
				if (mtpInfo.isRegular()) {
					mtpInfo.isFactory = isFactory;
					dump("found mtpInfo = " + mtpInfo.toString());
					mtpInfos.add(mtpInfo);
				}
			}
		}
		return mtpInfos;
	}

	/**
	 * The bundlesEquals methods are returning the equality of bundles info.
	 * @param name1 the bundle name.
	 * @param vendor1 the bundle vendor.
	 * @param version1 the bundle version.
	 * @param location1 the bundle location.
	 * @param name2 the second bundle name.
	 * @param vendor2 the second bundle vendor.
	 * @param version2 the second bundle version.
	 * @param location2 the second bundle location.
	 * @return the compare result - is true or false.
	 */
	public static boolean bundlesEquals(
		String name1, String vendor1, String version1, String location1,
		String name2, String vendor2, String version2, String location2) {
		return bundlesEquals(name1, vendor1, version1, location1,
			name2, vendor2, version2, location2, EQ);
	}

	/**
	 * The bundlesEquals methods are returning the equality of bundles info.
	 * @param name1 the bundle name.
	 * @param vendor1 the bundle vendor.
	 * @param version1 the bundle version.
	 * @param location1 the bundle location.
	 * @param name2 the second bundle name.
	 * @param vendor2 the second bundle vendor.
	 * @param version2 the second bundle version.
	 * @param location2 the second bundle location.
	 * @param flag the version compare flag. <code>LESS, EQ, GRET, LESS | EQ, EQ | GRET</code> can be specified.
	 * Any other unsupported value of flag makes the versions compare as not equal.
	 * @return the compare result - is true or false.
	 */
	public static boolean bundlesEquals(
		String name1, String vendor1, String version1, String location1,
		String name2, String vendor2, String version2, String location2,
		int flag) {
		// Names and vendors are compared case-insensitively after trimming. Locations are
		// consulted only when name1, vendor1 or version1 is null, and then both locations must be
		// non-null and match.
		return
			(stringsEquals(name1, name2, true) && stringsEquals(vendor1, vendor2, true) &&
			versionsEquals(version1, version2, flag)) &&
			((name1 == null || vendor1 == null || version1 == null) ?
			locationsEquals(location1, location2) : true);
	}

	/**
	 * The bundlesEquals methods are returning the equality of bundles info.
	 * @param name1 the bundle name.
	 * @param vendor1 the bundle vendor.
	 * @param location1 the bundle location.
	 * @param name2 the second bundle name.
	 * @param vendor2 the second bundle vendor.
	 * @param location2 the second bundle location.
	 * @return the compare result - is true or false.
	 */
	public static boolean bundlesEquals(
		String name1, String vendor1, String location1,
		String name2, String vendor2, String location2) {
		// Same rule without versions: locations decide only when name1 or vendor1 is null.
		return
			(stringsEquals(name1, name2, true) && stringsEquals(vendor1, vendor2, true)) &&
			((name1 == null || vendor1 == null) ?
			locationsEquals(location1, location2) : true);
	}

	/**
	 * The <tt>versionsEquals</tt> method returns compare result of two string representation
	 * of the version. The first chosen will be parsed in int array. Then the result array will be
	 * compared with one chosen.
	 *
	 * @param ver1 - the string representation of version.
	 *
	 * @param ver2 - the second string representation of version.
	 *
	 * @param flag the version compare flag. <code>LESS, EQ, GRET, LESS | EQ, EQ | GRET</code> can be specified.
	 *
	 * @return the compare result - is true or false.
	 *
	 * @return true is versions are equal,
	 * false is versions are not depending on flag.
	 */
	public static boolean versionsEquals(String ver1, String ver2, int flag) {
		// The same reference, including two nulls, matches only when flag contains EQ. A single
		// null version never matches.
		return ((ver1 == ver2) && ((flag & EQ) == EQ)) ||
			(ver1 != null && ver2 != null &&
			evaluate(versionsCompare(ver1, ver2), flag)
		);
	}

	/**
	 * The methods returns compare result of two string representation
	 * of the version. The first chosen will be parsed in int array. Then the result array will be
	 * compared with one chosen.
	 *
	 * @param ver1 - the string representation of version.
	 * @param ver2 - the second string representation of version.
	 *
	 * @return the compare result - i.e.-1 if ver1 &lt; ver2 or 1 if ver1 &gt; ver2.
	 */
	public static int versionsCompare(String ver1, String ver2) {
		// Returns -1, 0 or 1. Missing trailing parts compare as zero, so "1.2" equals "1.2.0", and
		// "1.2" against "1.2.1" gives -1.
		int[] arrayVer1 = parseVersion(ver1);
		int[] arrayVer2 = parseVersion(ver2);
		int order = 1;

		// The longer array is always walked as arrayVer1. order restores the sign for the caller's
		// argument order.
		if (arrayVer1.length < arrayVer2.length) {
			int[] swap = arrayVer2;
			arrayVer2 = arrayVer1;
			arrayVer1 = swap;
			order = -1;
		}

		int compare = 0;
		for (int i = 0; i < arrayVer1.length && compare == 0; i++) {
			if (i < arrayVer2.length) {
				compare = arrayVer1[i] - arrayVer2[i];
			} else {
				// Past the end of the shorter version, the extra part alone decides, so any
				// non-zero extra part makes the longer version greater.
				compare = arrayVer1[i];
			}
		}

		if (compare < 0) {
			compare = -1;
		} else if (compare > 0) {
			compare = 1;
		}
		return compare * order;
	}

	/**
	 * Gets <tt>Properties</tt> of a package. The <tt>Properties</tt>
	 * contains two pairs of values:
	 * <ul>
	 * <li> key = PCKG_NAME, value = package java name. </li>
	 * <li> key = PCKG_VERSION, value = package version. </li>
	 * </ul>
	 * @param packageDesc the specified package description.
	 * @return info of the package represented with object
	 * instance of type <tt>Properties</tt>.
	 */
	public static Properties getPackageProperties(String packageDesc) {
		Properties props = new Properties();
		// Quotes and blanks are delimiters, so only the token right after the name is checked for
		// "specification-version". A "version" attribute yields "0.0.0". A blank description
		// throws from the first nextToken.
		StringTokenizer parser = new StringTokenizer(packageDesc, ";=\" ");
		props.put(PCKG_NAME, parser.nextToken());
		try {
			if (parser.nextToken().equalsIgnoreCase("specification-version")) {
				 props.put(PCKG_VERSION, parser.nextToken());
			} else props.put(PCKG_VERSION, "0.0.0");
		} catch (Exception exc) {
			props.put(PCKG_VERSION, "0.0.0");
		}
		return props;
	}

	private final static String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Gets the comma separated values of a header from the specified manifest.
	 * @param manifest the manifest dictionary.
	 * @param headerName the extracted header name.
	 * @return the values of a header.
	 */
	public static String[] getHeader(Dictionary manifest, String headerName) {
		if (manifest != null && headerName != null) {
			Object headerValue = manifest.get(headerName);
			if (headerValue == null) return EMPTY_STRING_ARRAY;
			// Unlike parseHeader, commas inside quotes split too. Empty tokens are skipped.
			StringTokenizer parser = new StringTokenizer(headerValue.toString(), ",");
			String[] sArray = new String[parser.countTokens()];
			for (int i = 0; i < sArray.length; i++)
				sArray[i] = parser.nextToken().trim();
			return sArray;
		} else return EMPTY_STRING_ARRAY;
	}

	public static boolean dictionariesEquals(Dictionary dictionary1, Dictionary dictionary2) {
		if (dictionary1 == dictionary2) return true;
		// A null dictionary counts as equal to an empty one.
		if ((dictionary1 == null && dictionary2.size() == 0) || (dictionary2 == null && dictionary1.size() == 0)) {
			return true;
		}
		if (dictionary1 == null || dictionary2 == null){
			return false;
		}
		// Equal size plus every key of dictionary1 matching means dictionary2 holds no extra keys.
		if (dictionary1.size() != dictionary2.size()) {
			return false;
		}
		for (Enumeration keys = dictionary1.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			if (! equals(dictionary1.get(key), dictionary2.get(key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compare two strings for equivalence.
	 * @param str1 - the first string.
	 * @param str2 - the second string.
	 * @param ignoreCase - if is true then strings are compared ignoring the cases.
	 * @return the compare results as follows:
	 * <ul><li> true - if the string are equals. </li>
	 * <li> false - if the strings are not equals </li></ul>
	 */
	public static boolean stringsEquals(String str1, String str2, boolean ignoreCase) {
		// Two nulls are equal, and a single null never is. Both sides are trimmed before
		// comparing.
		return (str1 == str2) || (str1 != null && str2 != null &&
			(ignoreCase ? str1.trim().equalsIgnoreCase(str2.trim()) : str1.trim().equals(str2.trim())));
	}

	/**
	 * Compares two Objects arrays so that:
	 * <li> This method check if the arrays is null or not equal in length.
	 * If so it will return false.</li>
	 * <li> If it is succeed all labels of first array will be searched for
	 * them appearance in the second array. If there is at least one time false
	 * will be returned. if true happens to all elements both arrays will be
	 * recognized as identical, and true will be returned.</li>
	 * @param array1 - the first array to be compared.
	 * @param array2 - the second array to be compared.
	 * @return the compare result.
	 * @return true - the arrays are equals, false - the arrays
	 * are not equals.
	 */
	public static boolean arraysEquals(java.lang.Object[] array1,
										   java.lang.Object[] array2) {
		if (array1 == array2) {
			return true;
		}
		if (array1 != null && array2 != null) {
			if (array1.length != array2.length) {
				return false;
			}

			// Order and multiplicity are not compared. Each element of array1 only needs an equal
			// element somewhere in array2.
			for (int i = 0; i < array1.length; i++) {
				int t;
				for (t = 0; t < array2.length; t++) {
					if (array1[i].equals(array2[t])) {
						break;
					}
				}
				if (t == array2.length) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This methods generates a bundle location according the specification.
	 * @param bundleSymbolicName The bundle sybolic name.
	 * @param bundleName The bundle name.
	 * @param bundleVendor The bundle vendor.
	 * @return Bundle location.
	 */
	public static String generateBundleLocation(String bundleSymbolicName,
												String bundleName,
											   String bundleVendor) {
		String bsn = null;
		if (bundleSymbolicName != null) {
			int index = bundleSymbolicName.indexOf(";");
			if (index != -1) {
				bsn = bundleSymbolicName.substring(0, index);
			} else {
				bsn = bundleSymbolicName;
			}
			// ??? If bsn has some other directives/attributes parse here
			bsn = bsn.trim();
		}

		String bn = (bundleName == null) ? null : bundleName.trim();

		String location;
		// Only the text before the first ';' of the symbolic name is used. An absent or empty
		// symbolic name falls back to the trimmed bundle name, which may be null or empty.
		if (bsn != null && bsn.length() > 0) {
			location = bsn;
		} else {
			location = bn;
		}
		return location;
	}

	/**
	 * This method parses manifest header values.
	 * The header value has the following syntax:
	 * <{entry>} (,<{entry>})*
	 * <entry> ::= <clause>(;<clause>)*
	 * Commas inside quotes do not separate entries.
	 * @param headerValue The header value that will be parsed.
	 * @return A resutl vector that contains all manifest's <entry> tokens.
	 */
	public static Vector parseHeader(String headerValue) {
		Vector result = new Vector();
		if (headerValue == null) return result;
		boolean newPackage = true;
		int startIndex = 0;
		char comma = ',';
		char quotes = '"';

		// A '"' toggles quoted mode, and commas inside quotes do not split. For example,
		// a;version="[1,2)",b gives two entries.
		for (int k = 0; k < headerValue.length(); k++) {
			if (newPackage && headerValue.charAt(k) == comma) {
				result.addElement(headerValue.substring(startIndex, k).trim());
				startIndex = k + 1;
			}
			if (headerValue.charAt(k) == quotes)
				newPackage = !newPackage;
		}
		// If the value ends inside unbalanced quotes, the last entry is dropped. "" yields one
		// empty entry, null yields none, and "a," yields "a" and "".
		if (newPackage)
			result.addElement(headerValue.substring(startIndex).trim());
		return result;
	}

	/**
	 * Get the bundle capabilities.
	 * @param manifest The bundle manifest.
	 * @return Capabilities as table in which the names are keys. Thier values are collections with parameters.
	 * @exception Exception
	 */
	public static Hashtable getManifestCapabilities(Dictionary manifest) throws Exception {
		Hashtable capabilities = new Hashtable();
		Vector vec = new Vector();
		Vector result;

		String headerValue = (String)manifest.get(Constants.EXPORT_PACKAGE);
		result = parseHeader(headerValue);
		if (result.size() > 0) {
			// vec only absorbs bundle names found in exports, and they are discarded.
			capabilities.put(PACKAGE, toSimpleValues(result, vec));
		}

		headerValue = (String)manifest.get(Constants.EXPORT_SERVICE);
		result = parseHeader(headerValue);
		if (result.size() > 0) {
			capabilities.put(SERVICE, result);
		}

		// parse bundle name into a vector and other characteristic
		String bundleName = (String)manifest.get(Constants.BUNDLE_NAME);
		String symbolicName = (String)manifest.get(Constants.BUNDLE_SYMBOLICNAME);
		String location = generateBundleLocation(symbolicName, bundleName, null);
		if (location != null) {
			String version = (String)manifest.get(Constants.BUNDLE_VERSION);
			if (version != null) {
				// For example, "org.x;singleton:=true" with version "1.0" gives "org.x/1.0".
				location = location + "/" + version;
			}

			result = new Vector();
			result.addElement(location);
			capabilities.put(DEPENDENCE, result);
		}
		String contentId = (String)manifest.get("Content-Id");
		if (contentId != null) {
			result = new Vector();
			result.addElement(contentId);
			capabilities.put("SoftwarePlatform.Component.ContentId", result);
		}

		return capabilities;
	}

	/**
	 * Get the bundle requirements.
	 * @param manifest The bundle manifest.
	 * @return Requirements from the bundle.
	 * @exception Exception
	 */
	public static Hashtable getManifestRequirements(Dictionary manifest) throws Exception {
		Hashtable requirements = new Hashtable();
		Vector result;
		// Required bundles are collected first because toSimpleValues appends the bundles named in
		// imports to the same vector before its size is tested below.
		Vector requiredBundles = getRequireBundles(manifest);

		String headerValue = (String)manifest.get(Constants.IMPORT_PACKAGE);
		result = parseHeader(headerValue);
		if (result.size() > 0) {
			requirements.put(PACKAGE, toSimpleValues(result, requiredBundles));
		}

		headerValue = (String)manifest.get(Constants.IMPORT_SERVICE);
		result = parseHeader(headerValue);
		if (result.size() > 0) {
			requirements.put(SERVICE, result);
		}

		if (requiredBundles.size() > 0) {
			requirements.put(DEPENDENCE, requiredBundles);
		}
		return requirements;
	}

	////////////////////////////////////////////////////////////////////////////
	////////////////////////LOCAL METHODS///////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	private static boolean equals(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return true;
		}
		if (obj1 == null || obj2 == null) {
			return false;
		}
		// Arrays, including primitive ones, are compared element by element, with nested arrays
		// compared recursively.
		if (obj1.getClass().isArray()) {
			if (!obj2.getClass().isArray()) {
				return false;
			}
			int size = Array.getLength(obj1);
			if (Array.getLength(obj2) != size) {
				return false;
			}
			for (int i = 0; i < size; i++) {
				if (!equals(Array.get(obj1, i), Array.get(obj2, i))) {
					return false;
				}
			}
			return true;
		}
		return obj1.equals(obj2);
	}

	private static boolean locationsEquals(String location1, String location2) {
		if (location1 == null || location2 == null) {
			return false;
		}
		if (location1.equalsIgnoreCase(location2)) {
			return true;
		}
		// URL.equals may resolve host names to compare them. Locations that are not valid URLs and
		// differ as strings are unequal.
		try {
			return new URL(location1).equals(new URL(location2));
		} catch (Exception exc) {
			return false;
		}
	}

	private static int[] parseVersion(String version) {
		if (version == null) {
			return new int[0];
		}
		StringTokenizer parser = new StringTokenizer(version, ".");
		int[] arrVer = new int[parser.countTokens()];

		for (int i = 0; parser.hasMoreTokens(); ) {
			try {
				arrVer[i++] = Integer.parseInt(parser.nextToken());
			} catch (NumberFormatException nf_exc) {
				// A non-numeric part zeroes every part parsed so far, and the rest stay 0. "1.2.x"
				// becomes [0,0,0], which compares equal to "0".
				while (i > 0) {  arrVer[--i] = 0; }
				break;
			}
		}
		return arrVer;
	}

	/**
	 * The evaluate method returns the evaluation result of the flag by
	 * the specified number.
	 * @param number according to which number flag will be evaluated.
	 * @param flag will be evaluated according to the number.
	 * @return the evaluation result - is true or false.
	 */
	private static boolean evaluate(int number, int flag) {
		// flag is a bit set of LESS, EQ and GRET applied to a compare result. LESS | GRET means
		// "not equal". 0 and any value above 7 always yield false.
		switch(flag) {
			case LESS: // 00...001
				return number < 0;
			case EQ: // 00...010
				return number == 0;
			case LESS | EQ: // 00...011
				return number <= 0;
			case GRET: // 00...100
				return number > 0;
			case LESS | GRET: // 00...101
				return number != 0;
			case EQ | GRET: // 00...110
				return number >= 0;
			case LESS | EQ | GRET: // 00...111
				return true;
			default: // version diference will be not allowed
				return false;
		}
	}


	/**
	 * Provides specification version for java package.
	 * @param pkg The java package as string.
	 * @return Long value which represent the version of the package.
	 * @exception Exception
	 */
    public final static long codeSpecificationVersion(String pkg) throws Exception {
		String tok;
        if(pkg == null || pkg.indexOf(';') == -1) return 0;
        StringTokenizer tokenizer = new StringTokenizer(pkg, "; =\"");
        // A description with nothing after the ';' (e.g. "org.x;") has no version and encodes as
        // 0.
        if(tokenizer.countTokens() == 1) return 0;
        tokenizer.nextToken();
        tok = tokenizer.nextToken();
        // Only the second token is checked, and only the exact, case-sensitive
        // "specification-version" or "version" is accepted. Any other attribute throws. "org.x;
        // version=1.2" gives 1000200000000.
        if(tok.equals("specification-version") || tok.equals("version")) {
            tok = tokenizer.nextToken();
            return codeBundleVersion(tok);
        }
		throw new Exception("Invalid specification version in manifest : " + pkg);
    }


	/**
	 * Provides version for bundle.
	 * @param version Version of bundle as string.
	 * @return Long value that represent the version of the bundle.
	 * @exception Exception
	 */

    public final static long codeBundleVersion(String version) throws Exception {
        // Encodes up to four dot-separated parts as four digits each and reads the result as a
        // long. For example, "1.2.3" becomes "0001000200030000", which is 1000200030000. Missing
        // parts count as 0000, and parts after the fourth are ignored. Null or "" gives 0.
        if(version == null || version.equals("")) return 0;
        StringTokenizer parser = new StringTokenizer(version, ".");
        int count = parser.countTokens();
        if(count > 4) count = 4;
        String s;
        StringBuffer encoded = new StringBuffer();
        for(int i = 0; i < 4; i++) {
            s = (i < count) ? parser.nextToken() : "0000";
            try {
            	Integer.parseInt(s);
            } catch (NumberFormatException nf_exc) {
				// The first non-numeric part is written as 0000, and parsing stops there. The
				// remaining slots are padded with 0000.
				for (int j = i; j < 4; j++) encoded.append("0000");
				break;
            }
            // A part longer than four characters keeps only its first four, so "12345" contributes
            // "1234". A part that does not fit an int fails parseInt and is treated as
            // non-numeric.
            int vl = s.length();
            if(vl > 4) encoded.append(s.substring(0, 4));
            else {
                for(int j = 4; j > vl; j--) encoded.append('0');
                encoded.append(s);
            }
        }
        return Long.parseLong(encoded.toString());
    }

	/**
	 * A JarInputStream is read with getNextJarEntry so entries come back as JarEntry, which the
	 * signature check depends on.
	 */
	private static ZipEntry getNextEntry(ZipInputStream zis)
		throws IOException { return (zis instanceof JarInputStream) ?
			((JarInputStream)zis).getNextJarEntry() : zis.getNextEntry(); }

	/**
	 * coded and decoded are paired by index and must stay the same length.
	 */
	private static String[] coded = {"&amp;", "&nbsp;", "&crlf;", "&tab;", "&lt;", "&gt;", "&quot;", "&apos;"};
	private static String[] decoded = {"&", " ", "\n", "\t", "<", ">", "\"", "'"};

	private static String replaceChars(String str) {
	 for (int i = 0; i < coded.length; i++) {
        CharBuffer strBuf = new CharBuffer();
        replace(str, coded[i], decoded[i], strBuf);
        str = strBuf.toString();
	 }
	 return str;
	}

	private static void replace(String src, String toBeReplaced, String toReplaceWith, CharBuffer strBuf) {
		int pos = 0, j, length = toBeReplaced.length();
		// Matches are replaced left to right without overlap. toBeReplaced must not be empty, or
		// the loop never advances.
		while((j = src.indexOf(toBeReplaced, pos)) > -1) {
			strBuf.append(src.substring(pos, j));
			strBuf.append(toReplaceWith);
			pos = j + length;
		}
		strBuf.append(src.substring(pos));
	}

	private static Vector toSimpleValues(Vector header, Vector requireBundles) throws Exception {
		Vector values = new Vector();
		for (int k = 0; header != null && k < header.size(); k++) {
			Package pack = new Package((String) header.elementAt(k));
			if (pack.isMandatory()) {
				String symbolicName = pack.getRequireBundle();
				if (symbolicName != null) {
					addRequireBundle(requireBundles, symbolicName, null, null,
									 pack.getStringRequireBundleVersion());
				}
				String[] names = pack.getPackageNames();
				// A clause naming several packages, e.g. "a;b;version=1", is split into one value
				// per package by removing the other names. That gives "a;version=1" and
				// "b;version=1".
				if (names.length > 1) {
					for (int i = 0; i < names.length; i++) {
						String value = (String)header.elementAt(k);
						for (int j = 0; j < names.length; j++) {
                            // A null value means one of the other names was not found. Such a
                            // value is dropped.
                            if(i != j && value != null) value = getSimpleValue(value, names[j], 0);
                        }
						if (value != null) {
							values.addElement(value.trim());
						}
					}
				} else {
					values.addElement(((String) header.elementAt(k)).trim());
				}
			}
		}
		return values;
	}

	private static String getSimpleValue(String value, String subValue, int startIndex) {
		if (subValue == null || subValue.trim().length() == 0) {
			return value;
		}
		int index = value.indexOf(subValue, startIndex);
		if (index == -1) {
			return null;
		}
		int i = index + subValue.length();
		int first = index;
		while (first > 0 && Character.isWhitespace(value.charAt(first - 1))) { first--; }
		while (i < value.length() && Character.isWhitespace(value.charAt(i))) { i++; }
		// A name counts as found when it ends the value (or stops one character short of the end),
		// or when it is followed, after blanks, by ';'. Otherwise the search continues after it.
		if (i >= value.length() - 1) {
			return value.substring(0, first);
		}
		if (value.charAt(i) == ';') {
			return value.substring(0, first) + value.substring(i + 1);
		}
		return getSimpleValue(value, subValue, i);
	}

	private static Vector getRequireBundles(Dictionary manifest) {
		Vector result = new Vector();
		String headerValue = (String)manifest.get(Constants.REQUIRE_BUNDLE);
		Vector vec = parseHeader(headerValue);
		for (int k = 0; k < vec.size(); k++) {
			String value = (String)vec.elementAt(k);
			// Any entry mentioning RESOLUTION_OPTIONAL anywhere is skipped.
			if (value.indexOf(Package.RESOLUTION_OPTIONAL) == -1) {
				String bundleName;
				int index = value.indexOf(";");
				if (index == -1)
					bundleName = value.trim();
				else
					bundleName = value.substring(0, index).trim();
					// This test applies to both branches above. A name containing '=' is not
					// recorded.
					if (bundleName.indexOf("=") == -1) {
						addRequireBundle(result, bundleName, null, null, null);
				}
			}
		}
		return result;
	}

	public static void addRequireBundle(Vector bundles, String sybmolicName, String bundleName, String vendor, String version) {
		String id = generateBundleLocation(sybmolicName, bundleName, vendor);
		if (id != null) {
			if (version != null) {
				// A versioned id looks like "org.x/1.0+". Ids are compared as whole strings, so
				// the same name with another version is added again.
				id = id + "/" + version + "+";
			}
			if (!bundles.contains(id)) {
				bundles.addElement(id);
			}
		}
	}


	public static byte[] updateManifestFile(byte[] oldJar, Properties mfProps, String[] permanentProperties) throws IOException {

	  // Must run before rewriting, because a signed jar would no longer verify once its manifest
	  // changes.
	  checkCertificates(oldJar);
		ByteArrayInputStream bais = new ByteArrayInputStream(oldJar);
		ZipInputStream reader = new ZipInputStream(bais);

		ByteArrayOutputStream bwriter = new ByteArrayOutputStream();
		ZipOutputStream writer = new ZipOutputStream(bwriter);
		try {
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[4096];
			while ((zipEntry = reader.getNextEntry()) != null) {
				// Entry names are matched without canonize here, so only an exact
				// "META-INF/MANIFEST.MF" in any case is dropped and replaced.
				if (!"META-INF/MANIFEST.MF".equalsIgnoreCase(zipEntry.getName())) {
					// A fresh entry carries only the name, and every copied entry is deflated
					// again.
					ZipEntry ze = new ZipEntry(zipEntry.getName());
					ze.setMethod(ZipEntry.DEFLATED);

				  writer.putNextEntry(ze);
				  int bytesRead;
				  while ((bytesRead = reader.read(buffer)) != -1) {
					  writer.write(buffer, 0, bytesRead);
				  }
				  writer.closeEntry();
				}
			}

			zipEntry = new ZipEntry("META-INF/MANIFEST.MF");
			zipEntry.setMethod(ZipEntry.DEFLATED);
			Properties oldProps = getJarMFProperties(oldJar);
			// Permanent keys always keep the old manifest's value, overriding mfProps. A permanent
			// key absent from the old manifest is removed. This changes the caller's mfProps
			// object.
			for (int i = 0; permanentProperties != null && i < permanentProperties.length; i++) {
				String key = permanentProperties[i];
				String value = oldProps.getProperty(key);
				if (value != null) {
					mfProps.setProperty(key, value);
				} else {
					mfProps.remove(key);
				}
			}
			// Headers with a blank name or a blank value are dropped before writing.
			for (Enumeration e = mfProps.keys(); e.hasMoreElements();){
				String key = (String) e.nextElement();
				String value = mfProps.getProperty(key);
				if (key.trim().length() == 0 || value.trim().length() == 0) {
					mfProps.remove(key);
				}
			}
			writer.putNextEntry(zipEntry);
			writer.write(getManifestAsBytes(mfProps));
			writer.closeEntry();
			writer.finish();
			return bwriter.toByteArray();
		} finally {
			try { bais.close(); }
			catch (Exception exc) {}
			try { reader.close(); }
			catch (Exception exc) {}
			try { writer.close(); }
			catch (Exception exc) {}
		}
	}

	public static byte[] getManifestAsBytes(Properties mfProps) {
			String NEW_LINE = LS + " ";
			int NEW_LINE_LEN = NEW_LINE.length();
			// A header line is split after 70 characters, and each continuation starts with LS
			// plus a space. With a two-character LS, HEADER_LEN is 73. A break is inserted after
			// the first 70 characters of the header and then after every further 70 (73 counting
			// the inserted "LS ").
			int HEADER_LEN = 70 + NEW_LINE_LEN;

			StringBuffer manifest = new StringBuffer();

			Enumeration mfPropNames = mfProps.keys();
			Enumeration mfPropValues = mfProps.elements();

			int len = mfProps.size();
			// Names and values come from two separate enumerations read in step. The pairing
			// depends on both walking the table in the same order, so mfProps must not change
			// during this loop.
			for (int i = 0; i < len; i++) {
			// format the header:
				String headerLine = ((String) mfPropNames.nextElement() + ": " +
						(String) mfPropValues.nextElement() + LS);
				manifest.append(headerLine);
				int headerLength = headerLine.length();
				if (headerLength > HEADER_LEN) {
					int mfLength = manifest.length();
					int index = mfLength - headerLength + 70;

					// The bound keeps a break from landing where only the header's own line
					// separator would follow it.
					for (; index + LS.length() < mfLength; index += HEADER_LEN, mfLength += NEW_LINE_LEN) {
						manifest.insert(index, NEW_LINE);
					}
				}
			}

			manifest.append(LS); // add one more line at order to define the last character in original manifest
			// Lengths are counted in chars, while the bytes use the platform default charset.
			return manifest.toString().getBytes();
		}

		public static byte[] toByteArray(InputStream is) {
			if (is == null) return null;
			try {
				// allocate some memory so that the expenses of reallocating the buffer will be low
				byte[] res = new byte[4096];
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				int pos = 0;
				while ((bytesRead = is.read(buffer, 0, 1024)) != -1) {
					// Each read brings at most 1024 bytes and res is at least 4096, so a single
					// doubling always makes room. The stream is not closed here.
					if (pos + bytesRead > res.length) {
						// try realocating into a bigger buffer
						byte[] b = new byte[2 * res.length];
						System.arraycopy(res, 0, b, 0, res.length);
						res = b;
					}

					System.arraycopy(buffer, 0, res, pos, bytesRead);
					pos += bytesRead;
				}
				byte[] result = new byte[pos];
				System.arraycopy(res, 0, result, 0, pos);
				return result;
			} catch (IOException ioe) {
				throw new IllegalStateException("Error encountered while reading stream: " + ioe.getMessage());
			}
		}

		public static Properties getJarMFProperties(byte[] jar) throws IOException {

			Manifest mf = getJarMF(jar);
			final Properties mfProps = new Properties();
			// Values are cast to String, so every manifest value must be a String.
			for (Enumeration iter = mf.keys(); iter.hasMoreElements();) {
				String key = (String)iter.nextElement();
				String value = (String)mf.get(key);
				mfProps.put(key, value);
			}
			return mfProps;
		}

		public static Manifest getJarMF(byte[] jar) throws IOException {
			 ZipInputStream zipReader = new ZipInputStream(new ByteArrayInputStream(jar));
				try {
					for (ZipEntry entry = null; (entry = zipReader.getNextEntry()) != null;) {
						if ("META-INF/MANIFEST.MF".equalsIgnoreCase(canonize(entry.getName()))) {
							return new Manifest(zipReader);
						}
					}
					throw new IOException("'Manifest.mf' file does not exist in jar file.");
				} finally {
					try {
						zipReader.close();
					} catch (Exception e) {
					}
				}
		}

		private static void checkCertificates(byte[] jar) throws IOException {
			if (jar == null) return;
		  JarInputStream reader = null;
		  ByteArrayInputStream bais = new ByteArrayInputStream(jar);
		  java.util.jar.JarEntry entry = null;
		  try {
			  // Bytes that cannot be opened as a jar are let through without any signature check.
			  reader = new JarInputStream(bais);
		  } catch (IOException ioexc) {
			  if (reader != null) try { reader.close(); } catch (Exception exc) {}
			  if (bais != null) try { reader.close(); } catch (Exception exc) {}
			  return;
		  }
		  while ((entry = reader.getNextJarEntry()) != null) {
			  if (!entry.isDirectory() && !entry.getName().toUpperCase().startsWith("META-INF/")) {
				  // the entry has to be read fully before its certificates are available
				  ByteArrayOutputStream entryStream = new ByteArrayOutputStream();
				  int bytesRead = 0;
				  byte[] buffer = new byte[1024];
				  while ((bytesRead = reader.read(buffer)) != -1) entryStream.write(buffer, 0, bytesRead);
				  // Thrown unchecked, not as IOException, so callers of updateManifestFile must
				  // expect it separately.
				  if (getJarEntryCertificates(entry) != null) throw new IllegalArgumentException("The jar file of this edition is signed and its manifest can't be changed!");
			  }
		  }
		}


		public static Certificate[] getJarEntryCertificates(java.util.jar.JarEntry je) {
		  try {
			// Uses reflection so the code still runs where JarEntry has no getCodeSigners.
			// getDeclaredMethod only sees methods declared on the runtime class itself.
			Method m1 = je.getClass().getDeclaredMethod("getCodeSigners");
			try {
				Object[] codesigners = (Object[])m1.invoke(je);

				Vector allCerts = new Vector(10, 5);
				for (int i = 0; codesigners != null && i < codesigners.length; i++) {
					Method m2 = codesigners[i].getClass().getDeclaredMethod("getSignerCertPath");
					Object signerCertPath = m2.invoke(codesigners[i]);

					Method m3 = java.security.cert.CertPath.class.getDeclaredMethod("getCertificates");
					List certList = (List)m3.invoke(signerCertPath);
					if (certList != null && certList.size() > 0) {
						allCerts.addAll(certList);
					}
				}

				// Null, never an empty array, means unsigned. Certificates from all signers are
				// merged into one array.
				return allCerts.size() == 0
						   ? null : (Certificate[])allCerts.toArray(new Certificate[allCerts.size()]);
			} catch (Exception e) {}
			return null;
		} catch (NoSuchMethodException nsme) {
			return je.getCertificates();
		 }
	  }
}
