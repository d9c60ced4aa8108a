/*
 * Reads a PAR zip stream and copies every entry except meta-inf/provisioning.xml to its own file
 * in the bundle's data area, while keeping provisioning.xml in memory. It then parses
 * provisioning.xml with this object as the tag listener. endTag fills the locale-keyed tables and
 * picks the application client-bundle and an optional service-descriptor bundle. processPAR passes
 * the saved descriptor path, the name-to-path map and the name-to-size map to ComponentProcessor,
 * then attaches the components, localized strings, icon and res/ contents to the returned info.
 * Nothing resets the collected state between calls, and the saved files stay on disk until
 * clearResources runs.
 */
package com.zalnoren.mprm.gateway.impl.application.agent.par;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;
import com.zalnoren.util.ref.Log;
import com.zalnoren.util.xml.ExTagListener;
import com.zalnoren.util.xml.Tag;
import com.zalnoren.util.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osgi.framework.BundleContext;

/**
 * Used to parse meta-inf/provisioning.xml of a PAR archive and read the
 * information needed for <code>ApplicationInfo</code> structure initialization.
 * <p/>
 * The root tag is <code>provisioning-archive</code>. It contains
 * <code>client-bundle</code> tags and optionally a
 * <code>tool-descriptions</code> tag with localized
 * <code>display-name</code>, <code>icon</code> and <code>description</code>
 * tags (see the <code>locale</code> attribute).
 * <p/>
 * A <code>client-bundle</code> tag contains the <code>content-id</code>,
 * <code>version</code>, <code>bundle-type</code> and a
 * <code>descriptor-file</code> tag with the path to the component descriptor.
 * Optionally it may contain <code>tool-descriptions</code> or
 * <code>user-descriptions</code>, <code>catalog-property</code> and
 * <code>vendor-info</code> tags.
 */
public class PARProcessor implements ExTagListener {
  /**
   * Default locale to be used.
   */
  private static final Locale DEF_LOCALE = Locale.getDefault();

  /**
   * Component tag.
   */
  private PARClientBundle info;

  /**
   * Client-bundle whose descriptor-file has mime-type mprm/service-descriptor; it may stay null
   * and is passed as is to ComponentProcessor, and if several appear the last one wins.
   */
  private PARClientBundle mprmDescriptor;

  /**
   * Component icons.
   */
  private final Hashtable icons = new Hashtable(5, 2.0f);

  /**
   * Component descriptions.
   */
  private final Hashtable descriptions = new Hashtable(5, 2.0f);

  /**
   * Component display names.
   */
  private final Hashtable dispalyNames = new Hashtable(5, 2.0f);

  /**
   * Matched anywhere in an entry name via indexOf, so both "res/a.png" and "lib/res/a.png" count
   * as resources.
   */
  private static final String RESOURCES_DIR = "res/";

  /**
   * Names of the resources present in the PAR archive.
   */
  private String resNames = "";

  /**
   * List of the resources present in the PAR archive.
   */
  private final ArrayList resources = new ArrayList();

  /**
   * Used to obtain the data directory where the PAR entries are saved.
   */
  private final BundleContext bContext;

  /**
   * Log used for warnings.
   */
  private final Log log;

  /**
   * Only stores the collaborators; all parsing happens in processPAR.
   */
  public PARProcessor(BundleContext bContext, Log log) {
    this.bContext = bContext;
    this.log = log;
  }

  /**
   * The whole zip must be read and the stream closed before parsing, because the descriptor and
   * icon lookups need fileNames filled. Throws IllegalStateException when provisioning.xml, the
   * application bundle, its descriptor entry or its components are missing. The given stream is
   * closed in every case.
   */
  public ApplicationInfo processPAR(InputStream stream) throws Exception {
    InputStream provisioningXML = null;
    try {
      ZipInputStream reader = new ZipInputStream(stream);
      try {
        // Used only to buffer provisioning.xml; other entries are streamed by savePAREntry.
        byte[] buffer = new byte[4096];

        ZipEntry entry;
        while ((entry = reader.getNextEntry()) != null) {
          if (!entry.isDirectory()) {
            String key = entry.getName();

            // extract provisioning.xml
            if ("meta-inf/provisioning.xml".equalsIgnoreCase(key)) {
              // Case-insensitive match, so META-INF/provisioning.xml is found too; it is kept in
              // memory only, never saved or listed in fileNames.
              ByteArrayOutputStream entryWriter = new ByteArrayOutputStream();
              int bytesRead;
              while ((bytesRead = reader.read(buffer)) != -1) {
                entryWriter.write(buffer, 0, bytesRead);
              }
              provisioningXML = new ByteArrayInputStream(entryWriter.toByteArray());
              continue;
            }

            // extract remaining entries
            int entrySize = savePAREntry(key, reader);
            // collect the entry size
            sizes.put(key, Integer.valueOf(String.valueOf(entrySize)));

            // process PAR resources
            if (key.indexOf(RESOURCES_DIR) != -1) {
              // collect the resource names
              resNames = resNames + key + ',';
              // resNames gets each name plus a trailing comma, e.g. res/a.png then res/b.txt gives
              // "res/a.png,res/b.txt,"; the list keeps the same names for loading their bytes
              // below.
              resources.add(key);
            }
          }
        }
      } finally {
        try {
          // Closing the ZipInputStream also closes the wrapped stream, so the second close below
          // can fail, and that failure is ignored.
          reader.close();
        } catch (Exception e) {
          // ignore
        }
      }

    } finally {
      try {
        stream.close();
      } catch (Exception e) {
        // ignore exception on close
      }
    }

    // process provisioning.xml
    processProvisioningXML(provisioningXML);

    // process components
    ComponentProcessor cp = new ComponentProcessor();
    // info is set only by endTag, for a client-bundle whose descriptor is not the service kind.
    if (info == null) {
      throw new IllegalStateException("No application client-bundle is found into given PAR.");
    }
    // The descriptor-file path from the XML must equal a zip entry name exactly (case-sensitive
    // lookup, no slash stripping); the mapped value is the saved file's absolute path.
    String fileID = (String) fileNames.get(info.getFileID());
    if (fileID == null) {
      throw new IllegalStateException("No such resource is found into given PAR: " + info.getFileID());
    }
    cp.readComponents(fileID, fileNames, sizes, mprmDescriptor);

    ClientBundleInfo[] components = cp.getClientBundleInfos();
    if (components == null || components.length == 0) {
      throw new IllegalStateException("No components for " + info.getApplicationId() + " are found into given PAR.");
    }

    info.setBundles(components);

    // localized strings
    if (descriptions.size() > 0 && info.getDescription() == null) {
      // Archive-level descriptions only fill gaps, so a bundle's own description or display name
      // wins.
      info.setDescription((String) getSuitable(descriptions));
    }
    if (dispalyNames.size() > 0 && info.getDisplayName() == null) {
      info.setDisplayName((String) getSuitable(dispalyNames));
    }

    // icon
    String suitableIcon = (String) getSuitable(icons);
    // setIcon returns early when the bundle already holds an icon, so an icon from the bundle's
    // own descriptions takes precedence over the archive-level one.
    if (suitableIcon != null) {
      setIcon(info, suitableIcon);
    }


    // put the icon is resources map under key $application_icon$
    Dictionary res = info.getResources();
    // Created here when neither setIcon nor anything earlier gave the bundle a resources
    // dictionary.
    if (res == null) {
      res = new Hashtable();
      info.setResources(res);
    }
    Object icon = res.get("$application_icon$");
    // An empty array marks "no icon", so the key is always present and readers check the length.
    if (icon == null) {
      // empty resource, see icon key to check for icon
      res.put("$application_icon$", new byte[0]);
    }
    // process res dir
    if (resNames.length() > 0) {
      // put the resources names in the resources hashtable under key $all_resources_names$
      res.put("$all_resources_names$", resNames);

      // put each resource as a byte[] in the res hashtable under its name
      for (int ii = 0; ii < resources.size(); ii++) {
        // Resource keys are the full entry names, e.g. "res/a.png", matching the names listed in
        // $all_resources_names$.
        String name = (String) resources.get(ii);
        fileID = (String) fileNames.get(name);
        if (fileID == null) {
          log.warning("No such resource if found into given PAR: " + name, null);
        } else {
          // Loads the saved copy fully into memory; toByteArray closes the FileInputStream.
          res.put(name, toByteArray(new FileInputStream(fileID)));
        }
      }
    }

    return info;
  }

  /**
   * All work is done in endTag of the root tag, where its child tags can be walked.
   */
  public void startTag(Tag aTag) throws IllegalArgumentException {
    // nothing to do here
  }

  /**
   * Only the root tag's end is acted on, compared case-sensitively; child names are compared
   * case-insensitively.
   */
  public void endTag(Tag aTag) throws IllegalArgumentException {
    if ("provisioning-archive".equals(aTag.getName())) {
      for (int i = 0, size = aTag.size(); i < size; i++) {
        Tag next = aTag.getTagAt(i);
        String subtagName = next.getName();

        if (subtagName.equalsIgnoreCase("tool-descriptions")) {
          for (int ii = 0, size1 = next.size(); ii < size1; ii++) {
            Tag next1 = next.getTagAt(ii);
            String subtagName1 = next1.getName();
            String tmpLocale = next1.getAttribute("locale");
            // An empty locale attribute is treated like a missing one and maps to the default
            // locale; a repeated locale overwrites the earlier value.
            if (tmpLocale != null && tmpLocale.length() == 0) {
              tmpLocale = null;
            }
            if (subtagName1.equalsIgnoreCase("description")) {
              String tmp = next1.getContent();
              if (tmp != null) {
                descriptions.put(getLocale(tmpLocale), tmp);
              }
            } else if (subtagName1.equalsIgnoreCase("display-name")) {
              String tmp = next1.getContent();
              if (tmp != null) {
                dispalyNames.put(getLocale(tmpLocale), tmp);
              }
            } else if (subtagName1.equalsIgnoreCase("icon")) {
              String uri = next1.getContent();
              if (uri != null) {
                // A leading slash is dropped, so "/res/icon.png" becomes "res/icon.png" and can be
                // found as an entry name in fileNames.
                if (uri.charAt(0) == '/') {
                  uri = uri.substring(1);
                }
                icons.put(getLocale(tmpLocale), uri);
              }
            }
          }
        } else if (subtagName.equalsIgnoreCase("client-bundle")) {
          try {
            PARClientBundle read = readBundleInfo(next);
            // The last client-bundle of each kind wins if several are present.
            if (read.isMprmDescriptor()) {
              mprmDescriptor = read;
            } else {
              info = read;
            }
          } catch (IOException ioe) {
            // Only unchecked exceptions can leave endTag, so the IOException from reading an icon
            // file is rewrapped, keeping only its message.
            throw new IllegalArgumentException(ioe.getMessage());
          }
        }
      }
    }
  }


  /**
   * A null input means the archive had no provisioning.xml. The parse calls back into endTag,
   * which fills info, mprmDescriptor and the localized tables; the input is always closed.
   */
  protected void processProvisioningXML(InputStream input) throws IOException {
    if (input == null) {
      throw new IllegalStateException("No meta-inf/provisioning.xml is found.");
    }
    try {
      XMLParser.parseXML(input, this, -1);
    } finally {
      try {
        input.close();
      } catch (Exception e) {
        // ignore exception on close
      }
    }
  }

  /**
   * content-id is matched case-sensitively, other sub-tags case-insensitively. A bundle-type other
   * than APPLICATION (including empty content) throws, though a missing bundle-type tag is
   * accepted. descriptor-file and content-id are required.
   */
  private PARClientBundle readBundleInfo(Tag aTag) throws IOException {
    PARClientBundle bundle = new PARClientBundle();

    Properties props = new Properties();
    for (int i = 0, size = aTag.size(); i < size; i++) {
      Tag next = aTag.getTagAt(i);
      String subtagName = next.getName();
      if (subtagName.equals("content-id")) {
        bundle.setApplicationId(next.getContent());
      } else if (subtagName.equalsIgnoreCase("version")) {
        bundle.setVersion(next.getContent());
      } else if (subtagName.equalsIgnoreCase("bundle-type")) {
        String type = next.getContent();
        if (!"APPLICATION".equals(type)) {
          throw new IllegalStateException("Expecting 'APPLICATION' for bundle-type tag, found '" + type + "'");
        }
      } else if (subtagName.equalsIgnoreCase("descriptor-file")) {
        String mimetype = next.getAttribute("mime-type");
        if (mimetype != null && mimetype.length() == 0) {
          mimetype = null;
        }
        // A missing or empty mime-type becomes null here and then fails the check below.
        if ("mprm/service-descriptor".equals(mimetype)) {
          bundle.setAsMPRMDescriptor();
        } else if (!"application/x-tgt-descriptor".equals(mimetype)) {
          throw new IllegalStateException("Expecting 'application/x-tgt-descriptor or mprm/service-descriptor' "
                  + "mime-type attribute for descriptor-file tag, found '" + mimetype + "'");
        }
        bundle.setFileID(next.getContent());
      } else if (subtagName.equalsIgnoreCase("tool-descriptions")
              || subtagName.equalsIgnoreCase("user-descriptions")) {
        readDescriptions(next, bundle);
      } else if (subtagName.equalsIgnoreCase("catalog-property")) {
        readCatalogProperty(next, props);
      } else if (subtagName.equalsIgnoreCase("vendor-info")) {
        readVendorInfo(next, props);
      }
    }

    if (bundle.getFileID() == null) {
      throw new IllegalArgumentException("Subtag `descriptor-file` of `client-bundle` tag is missing.");
    }
      if (bundle.getApplicationId() == null) {
          throw new IllegalArgumentException("Subtag `content-id` of `client-bundle` tag is missing.");
      }
    // Bundles without catalog or vendor data get no properties set.
    if (props.size() > 0) {
      bundle.setProperties(props);
    }
    return bundle;
  }

  /**
   * Applies names, descriptions and icons straight to the bundle with no locale choice; a later
   * tag overwrites display name and description, also across tool- and user-descriptions blocks.
   */
  private void readDescriptions(Tag tag, PARClientBundle bundle) throws IOException {
    for (int i = 0, size = tag.size(); i < size; i++) {
      Tag next = tag.getTagAt(i);
      String subtagName = next.getName();
      if (subtagName.equalsIgnoreCase("icon")) {
        String location = next.getContent();
        if (location != null) {
          if (location.charAt(0) == '/') {
            location = location.substring(1);
          }
          setIcon(bundle, location);
        }
      } else if (subtagName.equalsIgnoreCase("display-name")) {
        String displayname = next.getContent();
        if (displayname != null) {
          bundle.setDisplayName(displayname);
        }
      } else if (subtagName.equalsIgnoreCase("description")) {
        String description = next.getContent();
        if (description != null) {
          bundle.setDescription(description);
        }
      }
    }
  }


  /**
   * Stores the icon bytes under $application_icon$. Does nothing if an icon is already stored,
   * warns and returns if the path is not an entry of the PAR, and creates the resources dictionary
   * only when an icon is actually stored.
   */
  private void setIcon(PARClientBundle bundle, String iconLocation) throws IOException {
    Dictionary res = bundle.getResources();
    if (res != null && res.get("$application_icon$") != null) {
      return;
    }

    String iconFileId = (String) fileNames.get(iconLocation);
    if (iconFileId == null) {
      log.warning("No such resource is found into given PAR: " + iconLocation, null);
      return;
    }

    File iconFile = new File(iconFileId);
    if (iconFile != null && iconFile.exists()) {
      // put the icon byte[] and put it in the res hashtable under the key $application_icon$
      if (res == null) {
        res = new Hashtable();

        bundle.setResources(res);
      }

      res.put("$application_icon$", toByteArray(new FileInputStream(iconFile)));
    }
  }

  /**
   * A pair is stored only when both name and value are present; repeated sub-tags keep the last
   * one, and a repeated property name replaces the earlier value.
   */
  private void readCatalogProperty(Tag tag, Properties props) {
    String name = null;
    String value = null;
    for (int i = 0, size = tag.size(); i < size; i++) {
      Tag next = tag.getTagAt(i);
      String subtagName = next.getName();
      if (subtagName.equalsIgnoreCase("property-name")) {
        name = next.getContent();
      } else if (subtagName.equalsIgnoreCase("property-value")) {
        value = next.getContent();
      }
    }
    if (name != null && value != null) {
      props.put(name, value);
    }
  }

  /**
   * The vendor name is preferred and the URL is the fallback, e.g. only vendor-url "example.org"
   * gives Vendor=example.org; if neither is present, no Vendor property is set.
   */
  private void readVendorInfo(Tag tag, Properties props) {
    String vName = null;
    String vURL = null;
    for (int i = 0, size = tag.size(); i < size; i++) {
      Tag next = tag.getTagAt(i);
      String subtagName = next.getName();
      String text = next.getContent();
      if (text != null) {
        if (subtagName.equalsIgnoreCase("vendor-name")) {
          vName = text;
        } else if (subtagName.equalsIgnoreCase("vendor-url")) {
          vURL = text;
        }
      }
    }
    if (vName == null) {
      vName = vURL;
    }
    if (vName != null) {
      props.put("Vendor", vName);
    }
  }

  //////////////////////////////////
  // UTILITY METHODS
  // /////////////////////////////
  private Locale getLocale(String lstr) {
    // Builds a language-only locale, e.g. "en" gives Locale("en",""), which does not equal a
    // default such as en_US; getSuitable handles that mismatch.
    return lstr == null ? DEF_LOCALE : new Locale(lstr, "");
  }


  /**
   * Tries the exact default locale first, then scans the keys and stops at the first one with the
   * same language. With default en_US and keys {de, en}, it returns the "en" value. With no
   * language match it returns the value of the last key enumerated, whose order Hashtable does not
   * define. An empty table gives null.
   */
  private String getSuitable(Hashtable localized) {
    String value = (String) localized.get(DEF_LOCALE);
    if (value == null) {
      for (Enumeration e = localized.keys(); e.hasMoreElements();) {
        Locale nextLocale = (Locale) e.nextElement();
        value = (String) localized.get(nextLocale);
        if (nextLocale.getLanguage().equals(DEF_LOCALE.getLanguage())) {
          break;
        }
      }
    }
    return value;
  }


  /**
   * Copies into a 4 KB array that doubles when a read would overflow it, e.g. pos 4000 plus a
   * 1024-byte read exceeds 4096 and grows to 8192; one doubling always suffices since a read is at
   * most 1024. The result is trimmed to pos bytes, and the stream is closed in every case.
   */
  private byte[] toByteArray(InputStream stream) {
    if (stream == null) {
      return null;
    }
    try {
      byte[] res = new byte[4096];//make 4 kb initial size

      byte[] buffer = new byte[1024];

      int bytesRead = 0;
      int pos = 0;
      while ((bytesRead = stream.read(buffer, 0, buffer.length)) != -1) {
        if (pos + bytesRead > res.length) {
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
    } finally {
      try {
        stream.close();
      } catch (Exception e) {
        // ignore exception on close
      }
    }
  }

  ////////////////// RESOURCES /////////////////////
  private final Hashtable fileNames = new Hashtable();

  /**
   * Entry name to its byte count as an Integer, filled by processPAR from savePAREntry's result.
   */
  private final Hashtable sizes = new Hashtable();

  /**
   * Shared by all instances and seeded from the clock; the class lock keeps concurrent callers
   * from getting the same name. Values are rendered in base 36, e.g. 1000 becomes "rs".
   */
  private static long fileID = System.currentTimeMillis();
  private final String fileIdSequence() {
    synchronized (PARProcessor.class) {
      return Long.toString(fileID++, 36);
    }
  }

  /**
   * Saves the current zip entry under a fresh sequence name in the bundle data directory and
   * returns its byte count. The path is recorded in fileNames before writing, so clearResources
   * also removes a partly written file.
   */
  private int savePAREntry(String name, InputStream entryStream) throws IOException {
    int entrySize = 0;
    // save the entry in file system and collect the data
    File dir = bContext.getDataFile("");
    String fileID = fileIdSequence();
    File entryFile = new File(dir, fileID);
    entryFile.createNewFile();
    // store entry for later use
    fileNames.put(name, entryFile.getAbsolutePath());
    // save the entry
    FileOutputStream fout = new FileOutputStream(entryFile);
    try {
      int read = -1;
      byte[] buff = new byte[1024];

      while ((read = entryStream.read(buff)) != -1) {
        fout.write(buff, 0, read);
        entrySize += read;
      }
    } finally {
      try {
        fout.close();
      } catch (Exception e) {
        // ignore exception on close
      }
    }

    return entrySize;
  }

  /**
   * Deletes every saved entry copy, including icon and descriptor files; the name-to-path map
   * itself is left as is, and failed deletes are ignored.
   */
  public void clearResources() {
    for (Iterator it = fileNames.values().iterator(); it.hasNext();) {
      String filePath = (String) it.next();
      File toDelete = new File(filePath);
      if (toDelete.exists()) {
        toDelete.delete();
      }
    }
  }
}
