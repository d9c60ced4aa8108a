/*
 * Reads a bundle jar from a stream and returns one MTProvider per pid described by its metatype
 * XML. A first pass keeps XML entries from the OSGI-INF/metatype tree, grouped by directory, plus
 * .properties files. A second pass runs each XML through checkEncoding, parses it with
 * OCDCreator.parse against those properties files, picks one locale per pid and wraps that
 * OCDefinition in an MTProvider. The input stream is closed by this method, even when reading
 * fails.
 */
package com.zalnoren.mprm.util.metatype.osgi;

import com.zalnoren.mprm.util.bundles.LocalizationUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MTProviderReader {
	
    private static final String MTP_BASE_DIR = "OSGI-INF/metatype"; //$NON-NLS-1$
	
	public static MTProvider[] readOSGiCOnfigurations(
			InputStream in) throws IOException {
		
		//read the jar provided as input stream
		
		Hashtable entries = new Hashtable(5,2);
		
		// Keyed by full entry path, valued by bytes; handed to every OCDCreator.parse call.
		Hashtable localizationFiles = new Hashtable(5,2);
		
		byte[] buffer = new byte[4096];
        ZipInputStream zipReader =
            new ZipInputStream(in);
		
        try {
            ZipEntry zipEntry;
            while ((zipEntry = zipReader.getNextEntry()) != null) {
                                
                String entryName = zipEntry.getName();
                
                // && binds tighter than ||, so .properties entries are kept from anywhere in the
                // jar, while .xml entries only under MTP_BASE_DIR.
                boolean read = entryName.startsWith(MTP_BASE_DIR) 
                     && entryName.endsWith(".xml") 
                     || entryName.endsWith(".properties"); //$NON-NLS-1$ $NON-NLS-2$
                
                if (zipEntry.isDirectory() || !read) {
                    continue;
                }

                ByteArrayOutputStream entryWriter =
                    new ByteArrayOutputStream();
                int bytesRead;
                // read returns -1 at the end of the current entry, not of the whole jar, so this
                // copies exactly one entry.
                while ((bytesRead = zipReader.read(buffer)) != -1) {
                    entryWriter.write(buffer, 0, bytesRead);
                }
                
                if(entryName.endsWith(".properties")) { //$NON-NLS-1$
                    
                    //found MT localization file
                    localizationFiles.put(
                            entryName, entryWriter.toByteArray());
                    
                } else {
                    
                    String dir = entryName;
                
                    // Splits at the last slash: "OSGI-INF/metatype/a.xml" is stored under dir
                    // "OSGI-INF/metatype" with key "a.xml". A name with no slash, or only a
                    // leading one, is used as both dir and key.
                    int index = entryName.lastIndexOf('/');

                    if(index > 0) {
                        dir = entryName.substring(0, index);
                        entryName = entryName.substring(index + 1);
                    } 

                    Hashtable tmp = (Hashtable) entries.get(dir);
                    if(tmp == null) {
                        tmp = new Hashtable(5,2);
                        entries.put(dir, tmp);
                    }

                    tmp.put(entryName, entryWriter.toByteArray());
                }
            }
        } finally {
            // Close failures are swallowed so they cannot replace an exception thrown by the read
            // loop.
            try {
            	in.close();
                zipReader.close();	                
            } catch (Exception exc) { }
        }
        
        
              
		//for every file in the MT_BASE directory read the OCD and Designate Elements
		//and create the corresponding objects
		
        Vector result = new Vector(5,2);
        Enumeration en = entries.keys();
        while(en.hasMoreElements()) {
        	// Each directory's table maps bare file names to bytes; only .xml names are parsed
        	// below.
        	Hashtable tmp = (Hashtable) entries.get(en.nextElement());
        	
        	Enumeration en1 = tmp.keys();
        	while(en1.hasMoreElements()) {
	            String name = (String) en1.nextElement();
	           
	            //OCD xml file
	            if (name.endsWith(".xml")) {
	            	byte[] array = (byte[]) tmp.get(name);
	            	array = checkEncoding(array);
	            	
	            	//get the Ocd definitions
	                Hashtable ocd =
	                    OCDCreator.parse(
	                        name, new ByteArrayInputStream(array), localizationFiles);
	                
	                // OCDCreator.parse returns pids mapped to OCDefinition arrays whose elements
	                // each carry a locale, or null, in which case the file adds no providers.
	                if (ocd != null) {
	                	
	                	
	                	Enumeration en2 = ocd.keys(); //pids
	                	
	                	while(en2.hasMoreElements()) {
	                		String pid = (String) en2.nextElement();
	                		OCDefinition[] ocds = (OCDefinition[]) ocd.get(pid);
	                		Hashtable localesToOCD = 
	                			new Hashtable((ocd.size() * 4 / 3) + 1);
	                		String[] locales = 
	                			new String[ocds.length];
	                		for(int i = 0; i < ocds.length; i++) {
	                			localesToOCD.put(ocds[i].locale, ocds[i]);
	                			locales[i] = ocds[i].locale;
	                		}
	                		// Locale fallback: for a default locale "de_DE", "de_DE" and then "de"
	                		// are tried, then "*", then en_US, en_GB, en_CA and en, each also
	                		// trying shorter prefixes; failing all, the first definition is used.
	                		String suitable = 
	                			getExistingLocale(Locale.getDefault().toString(), locales);
	                		if(suitable == null && localesToOCD.containsKey("*")) suitable = "*";
	                		if(suitable == null) {
	                			suitable = 
	                				getExistingLocale(Locale.US.toString(), locales);
	                		
	                			if(suitable == null) {
	                				suitable = 
		                				getExistingLocale(Locale.UK.toString(), locales);
	                				if(suitable == null) {
	                					suitable = getExistingLocale(Locale.CANADA.toString(), locales);
	                					if(suitable == null) {
	                						suitable = getExistingLocale(Locale.ENGLISH.toString(), locales);
	                					}
	                				}
	                			}
	                		}
	                		
	                		if(suitable == null) {
	                			suitable = locales[0];
	                		}
	                			
	                		OCDefinition toput = (OCDefinition) localesToOCD.get(suitable);
	                		Hashtable localesToOCD1 = new Hashtable(2);
	                		// Only the chosen definition is kept; a "*" locale is re-keyed as
	                		// "en".
	                		localesToOCD1.put("*".equals(suitable) ? Locale.ENGLISH.toString() : suitable, toput);
	                		
	                		Hashtable fpidToConfigs1 = null;
		                	 // Factory configurations are attached only when non-empty, keyed by
		                	 // the OCD id, which also becomes the provider pid.
		                	 if(toput.configs != null && toput.configs.size() > 0) {
		                     	fpidToConfigs1 = new Hashtable(5,2);	                     	
		                     	fpidToConfigs1.put(toput.getID(), toput.configs);
		                		}
		                	
	                		MTProvider provider = 
	                			new MTProvider(localesToOCD1,fpidToConfigs1);
	                		
	                		provider.pid = toput.getID();
	                		provider.name = toput.getName();
	                		if(provider.name == null) {
	                			// Fallback display name: pid "x" gives "Configuration Meta Data
	                			// (x)".
	                			provider.name = "Configuration Meta Data (" + provider.pid + ')';
	                		}
	                		
	                		provider.isFactory = toput.isFactory();
	                		result.addElement(provider);
	                	}
	                } //end if parsing of the MTD null
	            } //end if xml file
        	}
        	
        }
        
        MTProvider[] mtp = new MTProvider[result.size()];
        result.copyInto(mtp);
        return mtp;
		
	}
	
	
	/**
	 * Tries the locale, then strips the last "_part" and recurses: "en_US" checks "en_US" and then
	 * "en". Returns the matched string, or null if nothing matches or locales is null.
	 */
	private static String getExistingLocale(String locale, String[] locales) {
		if(locales != null) {
			for(int i = 0; i < locales.length; i++) {
				if(locales[i].equals(locale)) {
					return locale;
				}
			}
			
			int index = locale.lastIndexOf('_');
			if(index > -1) {
				return getExistingLocale(locale.substring(0, index), locales);
			} 
		}
		return null;
	}
	
	/**
	 * Drops the first three bytes when LocalizationUtilities.isUTF8File accepts the array, the
	 * first two when isUnicodeFile does, and otherwise returns the same array.
	 */
	private static byte[] checkEncoding(byte[] array) {
		if(LocalizationUtilities.isUTF8File(array)) {
			int newArraySize = array.length - 3;
	        byte[] newarray = new byte[newArraySize];
	        System.arraycopy(array, 3, newarray, 0, newArraySize);   
	        return newarray;
		} else if(LocalizationUtilities.isUnicodeFile(array)) {
			int newArraySize = array.length - 2;
	        byte[] newarray = new byte[newArraySize];
	        System.arraycopy(array, 2, newarray, 0, newArraySize); 
	        return newarray;
		} 
		return array;
	}

}
