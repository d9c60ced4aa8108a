package com.zalnoren.admin.framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class used for parsing the MANIFEST.MF file inside of a given
 * zis for certain attributes. This class only does parsing into a string
 * format. If the OSGi specific values such as the Import Package will be needed
 * in a more structured format, a Dictionary can be returned for OSGi specific
 * types and parsing.
 */
public class Manifest {
	
	/**
	 * The zis file of the jar file being worked with.
	 */
	private ZipFile zis;

	/**
	 * The path string for the manifest inside the zis.
	 */
	private static final String MAN = "META-INF/MANIFEST.MF";
	
	/**
	 * A boolean that states if the file has been loaded already or not.
	 */
	private boolean loaded = false;
	
	/**
	 * The names of the manifest attributes.
	 */
	private String[] names = null;
	
	/**
	 * The values of the manifest attributes.
	 */
	private String[] values = null;

	/**
	 * Creates an instance of the Manifest with the given zis as
	 * the file to work with.
	 * @param zis the zis to load
	 * @throws Exception if the manifest cannot be read.
	 */
	public Manifest(ZipFile zis) throws Exception {
		// The ZipFile is kept only so finalize can close it; all parsing happens here, so later
		// getters never read the zip again.
		this.zis = zis;
		byte[] buff = getBytes(MAN);
		// getBytes yields null when the entry is missing (getInputStream fails on a null entry) or
		// when reading fails.
		if (buff == null) {
			throw new Exception("Could not read the manifest!");
		}
		parseMeta(buff);
		loaded = true;
	}
	
	/**
	* Get an Attribute from the manifest of this jar.
	* @param key a String representing the key attribute of the manifest value to retrieve
	* @return a String containing the value for that key.
	*/
	public String getAttribute(String key) {
		if (loaded && names != null) {
			// Scans from the end, so with a repeated header the last value wins; names compare
			// case-insensitively and key must not be null.
			for (int i = names.length-1; i > -1; i--) {
				if (key.toLowerCase().equals(names[i].toLowerCase())) { 
					return values[i];
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Gets the names of all of the attributes in this manifest.
	 * @return a String[] containing the names of all of the 
	 * attributes in this manifest. If this file has not been 
	 * loaded, this returns null.
	 */
	public String[] getAttributesNames() {
		return names;
	}

	/**
	 * Gets the values of all of the attributes in this manifest.
	 * @return a String[] containing the values of all of the 
	 * attributes in this manifest. The values match up, in 
	 * index, with the keys in the String[] returned by 
	 * getAttributesNames(). If this file has not been loaded,
	 * this returns null.
	 */
	public String[] getAttributesValues() {
		return values;
	}

	/**
	 * Key-Value attributes of the manifest.
	 */
	private Dictionary headers;
	
	/**
	 * Gets a Dictionary of Keys and Values (Strings) representing all of the attributes of the manifest.
	 * @return A Dictionary of Keys and Values (Strings) representing all of the attributes of the manifest.
	 */
	public Dictionary getManifest() {
		if (!loaded) {
			return null;
		}
		// Built once and cached. Keys are lower-cased, so callers must look up lower-case names; a
		// repeated header keeps its last value.
		if (headers == null) {
			headers = new Hashtable(names.length);
			for (int i = 0; i < names.length; i++) {
				headers.put(names[i].toLowerCase(), values[i]);
			}
		}
		return headers;
	}

	/**
	 * Get headers from a bundle file. This method loads the manifest from the
	 * JAR file and returns a Dictionary of Key/Value pairs representing the
	 * manifest headers.
	 * @param location the file name of the bundle to load.
	 * @return A Dictionary of Key-Value pairs of String-s representing the
	 * headers in the manifest.
	 * @throws Exception if an error occurs reading the jar file or the manifest.
	 * @see Dictionary
	 */
	public static Dictionary getHeaders (String location) throws Exception {
		ZipFile bundleFile = null;
		Manifest manifest;
		try {
			bundleFile = new ZipFile (location);
			manifest = new Manifest (bundleFile);
			// Closing before getManifest is fine because all headers were parsed in the
			// constructor.
			bundleFile.close ();
			return manifest.getManifest();
		}
		catch (Exception exc) {
			// The zip is closed on every failure path before the original exception is rethrown.
			try {
				if (bundleFile != null)
					bundleFile.close ();
			}
			catch (Exception ex) {}
			throw exc;
		}
	}

	/**
	 * Get all of the import packages in the specified bundle.
	 * @param bundleLocation Associated with the bundle to parse.
	 * @return an array containing the bundles import package exports.
	 * @throws Exception if there is an error reading the jar file or the manifest.
	 */
	public static String[] getImportPackages(String bundleLocation) 
		throws Exception {
		ZipFile bundleFile = null;
		Manifest manifest;
		try {	
			bundleFile = new ZipFile (bundleLocation);
			manifest = new Manifest (bundleFile);
			// A lower-case name works because getAttribute ignores case.
			String importPackage = manifest.getAttribute("import-package");
			
			if (importPackage != null) {
				Vector packages = new Vector ();
				// Each comma-separated entry is trimmed; no header gives an empty array, never
				// null.
				StringTokenizer token = new StringTokenizer (importPackage,",");
				
				while (token.hasMoreTokens ()) {
					packages.addElement(token.nextToken ().trim ());
				}
				
				String[] imports = new String[packages.size ()];
				packages.copyInto (imports);
				bundleFile.close ();
				return imports;			
			} else {
				bundleFile.close ();
				return new String[0];
			}
		} catch (Exception exc){
			try {
				if (bundleFile != null)
					bundleFile.close ();
			}
			catch (Exception ex) {	}
			throw exc;
		}
	}

	/**
	 * Get the export packages specified in the manifest of a bundle.
	 * @param bundleLocation The name of the bundle's jar file.
	 * @return the exported packages of the bundle as a string.
	 * @throws Exception if there is an error reading the jar file or the manifest.
	 */
	public static String getExportPackage(String bundleLocation) 
		throws Exception {
		ZipFile bundleFile =  null;
		Manifest manifest;
		try {	
			bundleFile = new ZipFile (bundleLocation);
			manifest = new Manifest (bundleFile);
			String importPackage = manifest.getAttribute("export-package");
			bundleFile.close ();
			// A missing Export-Package header gives an empty string, never null.
			if (importPackage == null) return "";			
			return importPackage;
		} catch (Exception exc){
			try {
				if (bundleFile != null)
					bundleFile.close ();
			}
			catch (Exception ex) {	}
			throw exc;
		}
	}
	
	/**
	 * Gets a Zip entry/value corresponding to the given
	 * entry string from the zis.
	 * @param entry to look for in the Zip zis.
	 * @return the ZipEntry corresponding to the given entry name in this zis.
	 * @throws Exception if the entries cannot be enumerated.
	 */
	private ZipEntry getEntry(String entry) throws Exception {
		Enumeration enumeration = zis.entries();
		ZipEntry e;
		while (enumeration.hasMoreElements()) {
			e = (ZipEntry) enumeration.nextElement();
			if (!e.isDirectory()) {
				String name = e.getName();
				// Only the entry name is upper-cased, so the argument must already be upper case,
				// as MAN is; directories never match.
				if (name.toUpperCase().equals(entry)) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the whole content of a zip entry.
	 * @param zipEntryName the name of the entry to read.
	 * @return  byte[] of the data contained in the given zip entry.
	 */
	private byte[] getBytes(String zipEntryName) {
		ByteArrayOutputStream baos = null;
		InputStream is = null;
		try {
			baos = new ByteArrayOutputStream();
			ZipEntry manifestEntry = getEntry(zipEntryName);
			is = zis.getInputStream(manifestEntry);
			byte[] aByte = new byte[1024];
			int n = is.read(aByte);
			while (n > 0) {
				baos.write(aByte, 0, n);
				n = is.read(aByte);
			}
			return baos.toByteArray();
		} catch (Exception exc) {
			// Any failure yields null, which tells the constructor the read failed.
			return null;
		} finally {
			if (is != null) {
				try {is.close ();} catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Splits the manifest data into lines and collects the attribute names and values.
	 * @param buff the raw manifest data.
	 */
	private void parseMeta(byte[] buff) {
		Vector values = new Vector();
		Vector names = new Vector();
		String line = "";
		int i = 0;
		while (i < buff.length && i != buff.length) {
			// LF, CR and CRLF each end a line; every other byte becomes one char, so multi-byte
			// UTF-8 is not decoded.
			if (buff[i] == 10) {
				i++;
				check(line, names, values);
				line = "";
			} else if (buff[i] == 13) {
				i++;
				if (i < buff.length && buff[i] == 10) {
					i++;
					check(line, names, values);
					line = "";
				} else {
					check(line, names, values);
					line = "";
				}
			} else {
				line += ((char) buff[i++]);
			}
		}
		// Flushes a last line that has no line terminator.
		check(line, names, values);
		// check stores a value only when the next header starts, so the last pending value is
		// added here to keep values aligned with names.
		values.addElement(pending);
		this.names = new String[names.size()];
		names.copyInto(this.names);
		this.values = new String[values.size()];
		values.copyInto(this.values);
	}
	
	/** 
	 * A <tt>String</tt> representing a pending manifest line.
	 */
	private String pending = null;

	/**
	 * True while the continuation lines of a left out header are being read.
	 */
	private boolean skipping = false;
	
	/**
	 * Processes a single manifest line: a line starting with a space or without a colon
	 * continues the pending value, any other line starts a new attribute.
	 * @param line the manifest line.
	 * @param name the collected attribute names.
	 * @param dest the collected attribute values.
	 */
	private void check(String line, Vector name, Vector dest) {
		int colon = 0;
		colon = line.indexOf(':');
		if (colon == -1 || line.startsWith(" ")) {
			if (line.length() > 0 && !skipping) {
				// A continuation line starts with one space, which is dropped before the rest is
				// appended to the pending value; empty lines are ignored.
				pending += line.substring(1);
			}
		} else {
			String str = new String(line.substring(0, colon));
			skipping = str.equals("Name") || str.indexOf("Digest") != -1;
			// Name and any header whose name contains Digest are left out of names and values.
			if (!str.equals("Name") && str.indexOf("Digest") == -1) {
				if (pending != null) {
					dest.addElement(pending);
				}
				name.addElement(str);
				pending = line.substring(colon+1);
				colon++;
				// Drops exactly one space after the colon: "Bundle-Name: Foo" has colon 11,
				// substring(12) is " Foo", substring(13) is "Foo".
				if (pending.startsWith(" ")) {
					pending = line.substring(colon+1);
				}
			}
		}
	}
	
	/**
	 * Does common cleanup of the Manifest. This method is 
	 * called by the Garbage Collector.
	 */
	protected void finalize() {
		// Closes the ZipFile given to the constructor, even one the caller still holds, and drops
		// the parsed data.
		if (zis != null) {
			try {zis.close ();} catch (Exception ignore) {}
		}
		zis = null;
		loaded = false;
		names = null;
		values = null;
		headers = null;
	}

}
