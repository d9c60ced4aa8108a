/*
 * Presents one stored client bundle through the ClientBundle interface, reading its data from a
 * ClientBundleInfo snapshot and from the repository's remote admin object sr.radmin, and writing
 * changes back the same way. Localized reads use a one-entry buffer per property: the last locale
 * asked for and its value, refetched when a different locale is requested. Writes take one of two
 * paths chosen by transactionMode. They go straight to the server and patch the matching buffer,
 * or, after begin(), they are recorded in a BundleChangesInfo that commit() sends in one call
 * before reinit() drops every buffer. Setters in transaction mode rely on begin() having created
 * that record.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.ClientBundleDeliverable;
import com.zalnoren.mprm.admin.softrepository.ClientBundleRequirement;
import com.zalnoren.mprm.admin.softrepository.Composition;
import com.zalnoren.mprm.admin.softrepository.ConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.RequirementValue;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.softrepository.BinaryPropertyInfo;
import com.zalnoren.mprm.data.softrepository.BundleChangesInfo;
import com.zalnoren.mprm.data.softrepository.CapabilitiesExt;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.data.softrepository.DeliverableInfo;
import com.zalnoren.mprm.data.softrepository.ExtDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.LocaleInfo;
import com.zalnoren.mprm.data.softrepository.RequirementInfo;
import com.zalnoren.mprm.data.softrepository.RequirementValueInfo;
import com.zalnoren.mprm.data.softrepository.StringArrayPropertyInfo;
import com.zalnoren.mprm.data.softrepository.StringPropertyInfo;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.provisioning.BundleType;
import javax.provisioning.Capabilities;
import javax.provisioning.Deliverable;

/**
 * Holds the bundle snapshot cbinfo and the owning SoftwareRepositoryImpl sr. Server calls go
 * through sr.radmin, keyed by cbinfo.bundleId for bundle data and by cbinfo.parFileId for
 * resources.
 */
public class ClientBundleImpl implements ClientBundle {
  protected ClientBundleInfo cbinfo;
  protected SoftwareRepositoryImpl sr;

  // Buffered properties
  // cd keeps ClientBundle's description for specifict locale
  protected Locale cdLocale = null;
  protected String cd = null;
  // cdn keeps the ClientBundle's display name for specific locale
  protected Locale cdnLocale = null;
  protected String cdn = null;
  // icons keeps the url's to the bundle icons for specific locale
  protected Locale iconsLocale = null;
  protected UList icons = null;
  // previews keeps the url's to the bundle previews for specific locale
  protected Locale previewsLocale = null;
  protected UList previews = null;
  // vendor keeps the bundle's vendor name in specific locale
  protected Locale vLocale = null;
  protected String vendor = null;
  // vurl keeps the bundle's vendor URL in specific locale
  protected Locale vurlLocale = null;
  protected String vurl = null;
  // vdesc keeps the bundle's vendor description for specific locale
  protected Locale vdLocale = null;
  protected String vdesc = null;
  // cr keeps the bundle's copyright string for specific locale
  protected Locale crLocale = null;
  protected String cright = null;

  /**
   * Buffered set of locales, filled by the first getLocales() call and kept until reinit().
   */
  protected USet locales = null;
  /**
   * Catalog properties as returned by the server; null means not fetched yet. In direct mode
   * single-property edits are written into it, and setCatalogProperties replaces it with the
   * caller's dictionary.
   */
  protected Dictionary cproperties;
  /**
   * Requirements keyed by name. A value may be a List, a String array, a RequirementInfo or a
   * single object, and every reader below handles each of these forms.
   */
  protected Dictionary requirements;
  /**
   * Incompatible requirements, fetched lazily and patched in direct mode in the same way as
   * requirements.
   */
  protected Dictionary incompatibleReqs;

  /**
   * Lazily built BundleCapabilitiesImpl wrapper; setCapability writes into its caps dictionary,
   * while removeCapability discards the whole wrapper.
   */
  protected Capabilities capabilities;
  /**
   * True between begin() and a successful commit(); every setter uses it to choose between
   * recording the edit and sending it at once.
   */
  protected boolean transactionMode = false;
  /**
   * Pending edits for commit(), created by begin() and cleared after commit. Each group carries a
   * flag: 1 after a wholesale replacement, and -1 after single-entry edits. A flag of 0 is treated
   * as untouched, so the first single-entry edit creates the map if it is absent and moves the
   * flag to -1.
   */
  protected BundleChangesInfo changes = null;
  /**
   * contentEditable caches whether the bundle type allows content ID edits. initContentEditable
   * becomes true only after that lookup succeeds, so a failed lookup is tried again on the next
   * setContentID.
   */
  protected boolean contentEditable = false;
  private boolean initContentEditable = false;

  /**
   * Only stores the snapshot and the repository; nothing is fetched until a getter needs it.
   */
  public ClientBundleImpl(ClientBundleInfo cbinfo, SoftwareRepositoryImpl sr) {
    this.cbinfo = cbinfo;
    this.sr = sr;
  }

  /**
   * Swaps in a fresh snapshot and drops every buffered value so the next getter refetches from the
   * server. transactionMode, changes and the content-ID editability flags are left untouched;
   * commit() resets the transaction fields itself.
   */
  protected void reinit(ClientBundleInfo info) {
    this.cbinfo = info;
    this.cdLocale = null;
    this.cd = null;
    this.cdnLocale = null;
    this.cdn = null;
    this.iconsLocale = null;
    this.icons = null;
    this.previewsLocale = null;
    this.previews = null;
    this.vLocale = null;
    this.vendor = null;
    this.vurlLocale = null;
    this.vurl = null;
    this.vdLocale = null;
    this.vdesc = null;
    this.crLocale = null;
    this.cright = null;
    this.locales = null;
    this.cproperties = null;
    this.requirements = null;
    this.incompatibleReqs = null;
    this.capabilities = null;
  }

  public String getGlobalId() {
    return cbinfo.globalId;
  }

  public String getContentID() {
    return cbinfo.contentId;
  }

  public String getBundleID() {
    return cbinfo.bundleId;
  }

  /**
   * Resolves the general bundle type through the concrete type registered under cbinfo.typeId.
   * Repository errors surface as IllegalStateException carrying only the message, and a missing
   * concrete type also throws rather than returning null.
   */
  public BundleType getBundleType() {
    ConcreteBundleType cbt = null;
    try {
      cbt = sr.getConcreteBundleType(cbinfo.typeId);
    } catch (SoftwareRepositoryException sre) {
      throw new IllegalStateException(sre.getMessage());
    }
    if (cbt != null)
      return cbt.getGeneralBundleType();
    throw new IllegalStateException("No info for bundle's type: " + cbinfo.typeId);
  }

  public String getDescription(Locale locale) {
    nullCheck(locale);
    // If the description for this locale is not buffered then
    // we must get it from the server.
    if ((cdLocale == null) || (cdLocale.equals(locale) == false)) {
      String desc = null;
      try {
        desc = sr.radmin.getDescription(cbinfo.bundleId, new LocaleInfo(locale));
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
      cd = desc;
      cdLocale = locale;
    }
    return cd;
  }

  public String getDisplayName(Locale locale) {
    nullCheck(locale);
    // If the display name for this locale is not buffered then
    // we must get it from the server.
    if ((cdnLocale == null) || (cdnLocale.equals(locale)) == false) {
      String disp = getDName(locale);
      if (disp != null) {
        cdn = disp;
        cdnLocale = locale;
      }
      return disp;
    }
    return cdn;
  }

  /**
   * Answers from the snapshot, with no server call, when the locale matches cbinfo.defaultLocale.
   * The direct-mode display-name and vendor setters null out defaultLocale, so after such an edit
   * every locale goes to the server.
   */
  protected String getDName(Locale locale) {
    if (new LocaleInfo(locale).equals(cbinfo.defaultLocale)) {
      return cbinfo.displayName;
    }
    try {
      return sr.radmin.getDisplayName(cbinfo.bundleId, new LocaleInfo(locale));
    } catch (SoftwareRepositoryException sre) {
      throw new IllegalStateException(sre.getMessage());
    }
  }

  public List getIcons(Locale locale) {
    nullCheck(locale);
    // If the icons for this locale are not buffered then
    // we must get the icons from the server.
    if ((iconsLocale == null) || (iconsLocale.equals(locale)) == false) {
      DeliverableInfo[] dicons = null;
      try {
        dicons = sr.radmin.getIcons(cbinfo.bundleId, new LocaleInfo(locale));
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
      UList ticons = null;
      if (dicons == null)
        ticons = new UList(0);
      else {
        ticons = new UList(dicons.length);
        // Wrap each DeliverableInfo instance with ClientBundleDeliverable
        for (int i = 0; i < dicons.length; i++)
          ticons.add(getDeliverable(dicons[i]));
      }
      ticons.lock();
      icons = ticons;
      iconsLocale = locale;
    }
    return icons;
  }

  /**
   * Returns null when the snapshot says there is no descriptor. A resolved bundle
   * (resolvedComponents set) is looked up through the whole snapshot instead. getFile is called
   * with false here and with true in getContentFile, which is how the server tells the two files
   * apart.
   */
  public Deliverable getDescriptorFile() {
    if (!cbinfo.hasDescriptorFile)
      return null;
    // Resolved bundle
    if (cbinfo.resolvedComponents != null)
      return getResolvedContentFile();
    try {
      DeliverableInfo di = sr.radmin.getFile(cbinfo.bundleId, false);
      if (di == null)
        return null;
      else {
        try {
          // Each deliverable gets its own PluginURLHandler carrying the bundle ID, MIME type,
          // descriptor flag and capability ID, so opening the URL is routed through it. A
          // MalformedURLException is an IOException. It is wrapped as SoftwareRepositoryException,
          // and the outer catch then turns it into IllegalStateException.
          PluginURLHandler phandler = new PluginURLHandler(sr, this.getBundleID(), di.mimeType, di.isDescriptor, di.capsID, di.URL);
          URL url = new URL(null, di.URL, phandler);
          return new ClientBundleDeliverable(url, di.mimeType, di.fileName, di.streamSize);
        } catch (IOException ioe) {
            throw new SoftwareRepositoryException(ioe);
        }
      }
    } catch (SoftwareRepositoryException sre) {
      throw new IllegalStateException(sre.getMessage());
    }
  }

  /**
   * Mirrors getDescriptorFile for the content file, with the same error wrapping and the same
   * resolved-bundle shortcut.
   */
  public Deliverable getContentFile() {
    if (!cbinfo.hasContentFile)
      return null;
    // Resolved bundle
    if (cbinfo.resolvedComponents != null)
      return getResolvedContentFile();
    try {
      DeliverableInfo di = sr.radmin.getFile(cbinfo.bundleId, true);
      if (di == null)
        return null;
      else {
          try {
              PluginURLHandler phandler =new PluginURLHandler(sr, this.getBundleID(), di.mimeType, di.isDescriptor, di.capsID, di.URL);
            URL url = new URL(null, di.URL, phandler);
          return new ClientBundleDeliverable(url, di.mimeType, di.fileName, di.streamSize);
          } catch (IOException ioe) {
              throw new SoftwareRepositoryException(ioe);
          }
      }
    } catch (SoftwareRepositoryException sre) {
      throw new IllegalStateException(sre.getMessage());
    }
  }

  /**
   * Used for resolved bundles by both file getters and both capability-based variants. The server
   * picks the file from the full snapshot, so the descriptor getters return this same deliverable
   * as the content getters.
   */
  private Deliverable getResolvedContentFile() {
      try {
          DeliverableInfo di = sr.radmin.getFile(cbinfo);
          if (di == null)
              return null;
          else {
              try {
                  PluginURLHandler phandler =new PluginURLHandler(sr, this.getBundleID(), di.mimeType, di.isDescriptor, di.capsID, di.URL);
                  URL url = new URL(null, di.URL, phandler);
                  return new ClientBundleDeliverable(url, di.mimeType, di.fileName, di.streamSize);
              } catch (IOException ioe) {
                  throw new SoftwareRepositoryException(ioe);
              }
          }
      } catch (SoftwareRepositoryException sre) {
          throw new IllegalStateException(sre.getMessage());
      }
  }

  /**
   * Looks the resource up by name within the bundle's par file, and an unknown name gives null.
   * Unlike the content files, the URL uses the repository's shared sr.handler. A malformed URL
   * string reaches the caller as IOException.
   */
  public URL getResource(String name) throws IOException {
      nullCheck(name);
      String url = null;
      try {
          url = sr.radmin.getResourceURL(name, getParFileID());
      } catch (SoftwareRepositoryException sre) {
          throw new IllegalStateException(sre.getMessage());
      }
      if (url == null)
          return null;
      return new URL(null, url, sr.handler);
  }

    public String getVersion() {
    return cbinfo.version;
  }

  public boolean hasDescriptorFile() {
    return cbinfo.hasDescriptorFile;
  }

  public boolean hasContentFile() {
    return cbinfo.hasContentFile;
  }

  public String getVendor(Locale locale) {
    nullCheck(locale);
    // If the vendor name for this locale is not buffered then
    // we must get it from the server.
    if ((vLocale == null) || (vLocale.equals(locale) == false)) {
      String v = getVendorName(locale);
      if (v != null) {
        vendor = v;
        vLocale = locale;
      }
      return v;
    }
    return vendor;
  }

  /**
   * Same snapshot shortcut as getDName, returning cbinfo.vendor for the default locale.
   */
  protected String getVendorName(Locale locale) {
    if (new LocaleInfo(locale).equals(cbinfo.defaultLocale)) {
      return cbinfo.vendor;
    }
    try {
      return sr.radmin.getVendor(cbinfo.bundleId, new LocaleInfo(locale));
    } catch (SoftwareRepositoryException sre) {
      throw new IllegalStateException(sre.getMessage());
    }
  }

  public String getVendorURL(Locale locale) {
    nullCheck(locale);
    // If the vendor URL for this locale is not buffered then
    // we must get it from the server.
    if ((vurlLocale == null) || (vurlLocale.equals(locale) == false)) {
      String vu = null;
      try {
        vu = sr.radmin.getVendorURL(cbinfo.bundleId, new LocaleInfo(locale));
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
      vurl = vu;
      vurlLocale = locale;
    }
    return vurl;
  }

  public String getVendorDescription(Locale locale) {
    nullCheck(locale);
    // If the vendor description for this locale is not buffered then
    // we must get it from the server.
    if ((vdLocale == null) || (vdLocale.equals(locale) == false)) {
      String vd = null;
      try {
        vd = sr.radmin.getVendorDescription(cbinfo.bundleId, new LocaleInfo(locale));
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
      vdesc = vd;
      vdLocale = locale;
    }
    return vdesc;
  }

  public Set getCatalogPropertyNames() {
    Dictionary cprops = this.getCatalogProperties();
    return getKeySet(cprops);
  }

  /**
   * Copies the keys into a USet that is locked before it is returned. A null dictionary gives an
   * empty set, so callers never receive null. The capacity is size*4/3+1; for example, 6 keys give
   * 9.
   */
  protected Set getKeySet(Dictionary dict) {
    USet result = null;
    if (dict == null)
      result = new USet(1);
    else {
      result = new USet(dict.size()*4/3+1);
      for (Enumeration e = dict.keys(); e.hasMoreElements(); ) {
        result.add(e.nextElement());
      }
    }
    result.lock();
    return result;
  }

  /**
   * Multi-valued properties stored as String[] yield their first element, or null when the array
   * is empty. Any other stored value is taken to be a String.
   */
  public String getCatalogProperty(String name) {
    nullCheck(name);
    Dictionary cprops = this.getCatalogProperties();
    if (cprops == null)
      return null;
    Object prop = cprops.get(name);
    if (prop instanceof String[]) {
      if (((String[])prop).length > 0)
        return ((String[])prop)[0];
      else {
        return null;
      }
    }
    return (String)prop;
  }

  /**
   * For a present single String v the result is {v}. An absent name also takes the else branch and
   * yields a one-element array holding null. Only a missing dictionary returns null.
   */
  public String[] getCatalogProperties(String name) {
    nullCheck(name);
    Dictionary cprops = this.getCatalogProperties();
    if (cprops == null)
      return null;
    Object prop = cprops.get(name);
    if (prop instanceof String[])
      return (String[])prop;
    else
      return new String[] {(String)prop};
  }

  /**
   * Fetched once and kept until reinit(); the direct-mode setters keep it in step with the server
   * instead of refetching.
   */
  protected Dictionary getCatalogProperties() {
    // No buffered data -> get last info from the server
    if (cproperties == null) {
      try {
        cproperties = sr.radmin.getCatalogProperties(cbinfo.bundleId);
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
    }
    return cproperties;
  }

  public String getCopyright(Locale locale) {
    nullCheck(locale);
    // If the copyrights information for this locale is not buffered then
    // we must get it from the server.
    if ((crLocale == null) || (crLocale.equals(locale) == false)) {
      String cr = null;
      try {
        cr = sr.radmin.getCopyright(cbinfo.bundleId, new LocaleInfo(locale));
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
      cright = cr;
      crLocale = locale;
    }
    return cright;
  }

  public Set getRequirementNames() {
    Dictionary reqs = this.getRequirements();
    return getKeySet(reqs);
  }

  public List getRequirement(String name) {
    return getRequirementValue(this.getRequirements(), name);
  }

  /**
   * Normalizes any stored form into a locked UList of values. For example, a RequirementInfo
   * holding values "a" and "b" gives [a, b], and a plain String "x" gives [x]. A null dictionary
   * returns null before name is checked, so a null name is not rejected then.
   */
  protected List getRequirementValue(Dictionary reqs, String name) {
    if (reqs == null)
      return null;
    nullCheck(name);
    Object value = reqs.get(name);
    if (value == null)
      return null;
    UList result = null;
    if (value instanceof List) {
      List list = (List)value;
      result = new UList(list.size());
      result.addAll(list);
    }
    else {
      // Arrays are taken as String[], the form that the direct-mode incompatible-requirement and
      // capability setters store.
      if (value.getClass().isArray()) {
        String[] array = (String[])value;
        result = new UList(array.length);
        for (int i=0; i<array.length; i++)
          result.add(array[i]);
      } else if (value instanceof RequirementInfo) {
          RequirementInfo req = (RequirementInfo) value;
          int size = req.values == null ? 0 : req.values.length;
          result = new UList(size);
          for (int i = 0; i < size; i ++) {
              result.add(req.values[i].value);
          }
      } else {
        result = new UList(2);
        result.add(value);
      }
    }
    result.lock();
    return result;
  }

  /**
   * Requirements come from getExtRequirements, so entries may be RequirementInfo objects that
   * carry per-value options.
   */
  protected Dictionary getRequirements() {
    if (requirements == null) {
      try {
        requirements = sr.radmin.getExtRequirements(cbinfo.bundleId);
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
    }
    return requirements;
  }

  protected Dictionary getIncompatibleRequirements() {
    if (incompatibleReqs == null) {
      try {
        incompatibleReqs = sr.radmin.getIncompatibleRequirements(cbinfo.bundleId);
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
    }
    return incompatibleReqs;
  }

  public Set getLocales() {

    // If the locales are buffered then return them
    if (locales != null)
      return locales;

    // The server answer must be non-null because its length is read directly. Each LocaleInfo is
    // turned back into a Locale before the set is locked and buffered.
    LocaleInfo[] localeInfos = null;
    try {
      localeInfos = sr.radmin.getLocales(cbinfo.bundleId);
    } catch (SoftwareRepositoryException sre) {
      throw new IllegalStateException(sre.getMessage());
    }
    USet tlocales = new USet(localeInfos.length*4/3+1);
    for (int i = 0; i < localeInfos.length; i++)
      tlocales.add(localeInfos[i].getLocale());
    tlocales.lock();
    locales = tlocales;
    return tlocales;
  }

  public List getPreviews(Locale locale) {
    nullCheck(locale);
    // If the previews for this locale are not buffered then
    // we must get the previews from the server.
    if ((previewsLocale == null) || (previewsLocale.equals(locale) == false)) {
      DeliverableInfo[] dpreviews = null;
      try {
        dpreviews = sr.radmin.getPreviews(cbinfo.bundleId, new LocaleInfo(locale));
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
      UList tpreviews = null;
      if (dpreviews == null)
        tpreviews = new UList(0);
      else {
        tpreviews = new UList(dpreviews.length);
        for (int i = 0; i < dpreviews.length; i++)
          tpreviews.add(this.getDeliverable(dpreviews[i]));
      }
      tpreviews.lock();
      previews = tpreviews;
      previewsLocale = locale;
    }
    return previews;
  }

  public long getUploadTime() {
    return cbinfo.uploadTime;
  }

  public long getParFileID() {
    return cbinfo.parFileId;
  }


  public int getState() {
    return cbinfo.state;
  }

  /**
   * Unlike getBundleType, repository errors propagate here as SoftwareRepositoryException.
   */
  public ConcreteBundleType getConcreteType() throws SoftwareRepositoryException {
    return sr.getConcreteBundleType(cbinfo.typeId);
  }

  /**
   * Returns the type ID straight from the snapshot; no server call is made.
   */
  public String getConcreteTypeName() throws SoftwareRepositoryException {
    return cbinfo.typeId;
  }

  /**
   * Built once from the server's capability dictionary, and this bundle is handed to the wrapper
   * as well.
   */
  public Capabilities getCapabilities() {
    if (capabilities == null) {
      try {
        capabilities = new BundleCapabilitiesImpl(sr.radmin.getCapabilities(cbinfo.bundleId), this);
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
    }
    return capabilities;
  }

  /**
   * Package-private helpers working on a capabilities dictionary passed in. They give the same
   * result forms as getKeySet and getRequirementValue, except that they have no RequirementInfo
   * case.
   */
  Set getCapabilityNames(Dictionary caps) {
    return getKeySet(caps);
  }

  List getCapability(String name, Dictionary caps) {
    if (caps == null)
      return null;
    Object value = caps.get(name);
    if (value == null)
      return null;
    UList result = null;
    if (value instanceof List) {
      List list = (List)value;
      result = new UList(list.size());
      result.addAll(list);
    }
    else {
      if (value.getClass().isArray()) {
        String[] array = (String[])value;
        result = new UList(array.length);
        for (int i=0; i<array.length; i++)
          result.add(array[i]);
      }
      else {
        result = new UList(2);
        result.add(value);
      }
    }
    result.lock();
    return result;
  }

  public void setCatalogProperties(Dictionary catalog) throws SoftwareRepositoryException {
    // Transaction environment
    if (transactionMode) {
      // Replaces the whole catalog. Each String becomes a StringPropertyInfo and each String[] a
      // StringArrayPropertyInfo, both marked 1, and values of any other type are left out. A null
      // catalog records a null map, with the flag still set to 1.
      Hashtable props = null;
      if (catalog != null) {
        // The size*4/3+1 capacity keeps the table below Hashtable's default 0.75 load factor. For
        // example, 9 entries give a capacity of 13, and 9/13 is about 0.69.
        props = new Hashtable(catalog.size()*4/3+1);
        for (Enumeration e = catalog.keys(); e.hasMoreElements(); ) {
          Object key = e.nextElement();
          Object value = catalog.get(key);
          if (value instanceof String)
            props.put(key, new StringPropertyInfo((String)value, null, 1));
          else if (value instanceof String[]) {
            props.put(key, new StringArrayPropertyInfo((String[])value, 1));
          }
        }
      }
      changes.catalogPropertiesFlag = 1;
      changes.catalogProperties = props;
    }
    // Non-transaction evironment
    else {
      // The caller's dictionary itself becomes the buffer, so later direct-mode single-property
      // edits are written into that same object.
      sr.radmin.setCatalogProperties(cbinfo.bundleId, sr.getDictionaryInfo(catalog));
      cproperties = catalog;
    }
  }

  public void setCatalogProperty(String name, String value) throws SoftwareRepositoryException {
    nullCheck(name);
    nullCheck(value);
    // Transaction environment
    if (transactionMode) {
      // The edit is recorded as an addition (marker 1, no old value) when nothing exists yet or
      // the group was already replaced wholesale. Otherwise it is recorded as an update (marker 0)
      // carrying the old value. Reading the old value may fetch the catalog from the server.
      StringPropertyInfo spi = null;
      String oldValue = this.getCatalogProperty(name);
      if ((oldValue == null)||(changes.catalogPropertiesFlag == 1))
        spi = new StringPropertyInfo(value, null, 1);
      else
        spi = new StringPropertyInfo(value, oldValue, 0);
      // The pattern below recurs in every single-entry setter. A flag of 0 creates the map if
      // needed and becomes -1. With a flag of 1 the map holds the complete replacement set, and
      // new entries simply overwrite it.
      if (changes.catalogPropertiesFlag == 0) {
        if (changes.catalogProperties == null)
          changes.catalogProperties = new Hashtable(2);
        changes.catalogPropertiesFlag = -1;
      }
      changes.catalogProperties.put(name, spi);
    }
    // Non-transaction environment
    else {
      sr.radmin.setCatalogProperty(cbinfo.bundleId, name, value);
      // The buffer is patched only when it is already loaded; otherwise the next read fetches the
      // new state anyway.
      if (cproperties != null)
        cproperties.put(name, value);
    }
  }

  public void setCatalogProperties(String name, String[] value) throws SoftwareRepositoryException {
    nullCheck(name);
    nullCheck(value);
    // Transaction environment
    if (transactionMode) {
      StringArrayPropertyInfo spi = null;
      String[] oldValue = this.getCatalogProperties(name);
      // An existing but empty array counts as absent, so the edit is recorded as an addition.
      if ((oldValue == null) || (oldValue.length == 0) || changes.catalogPropertiesFlag == 1)
        spi = new StringArrayPropertyInfo(value, 1);
      else
        spi = new StringArrayPropertyInfo(value, 0);
      if (changes.catalogPropertiesFlag == 0) {
        if (changes.catalogProperties == null)
          changes.catalogProperties = new Hashtable(2);
        changes.catalogPropertiesFlag = -1;
      }
      changes.catalogProperties.put(name, spi);
    }
    // Non-transaction environment
    else {
      sr.radmin.setCatalogProperties(cbinfo.bundleId, name, value);
      if (cproperties != null)
        cproperties.put(name, value);
    }
  }

  public void removeCatalogProperty(String name) throws SoftwareRepositoryException {
    nullCheck(name);
    // Transaction environment
    if (transactionMode) {
      // After a wholesale replacement the entry is simply dropped from the replacement set.
      // Otherwise a removal marker (-1, no values) is recorded so that the server removes it at
      // commit.
      if (changes.catalogPropertiesFlag == 1) {
        changes.catalogProperties.remove(name);
        return;
      }
      else if (changes.catalogPropertiesFlag == 0) {
        if (changes.catalogProperties == null)
          changes.catalogProperties = new Hashtable(2);
        changes.catalogPropertiesFlag = -1;
        }
      changes.catalogProperties.put(name, new StringPropertyInfo(null, null, -1));
    }
    // Non-transaction environment
    else {
      sr.radmin.removeCatalogProperty(cbinfo.bundleId, name);
    if (cproperties != null)
        cproperties.remove(name);
  }
  }

  public void setCopyrights(Dictionary copyright) throws SoftwareRepositoryException {
    // Rejects a null dictionary and requires Locale keys and String values before anything is
    // built. The keys are then rewrapped as LocaleInfo for the server.
    this.dictCheck(copyright, Locale.class, String.class);
    Hashtable cr = new Hashtable(copyright.size()*4/3+1);
    Enumeration e = copyright.keys();
    // Transaction environment
    if (transactionMode) {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        cr.put(new LocaleInfo((Locale)key), new StringPropertyInfo((String)copyright.get(key), null, 1));
      }
      changes.copyrightsFlag = 1;
      changes.copyrights = cr;
    }
    // Non-transaction environment
    else {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        cr.put(new LocaleInfo((Locale)key), copyright.get(key));
      }
      sr.radmin.setCopyrights(cbinfo.bundleId, sr.getLocaleDictionaryInfo(cr));
      if ((crLocale != null) && (copyright.get(crLocale)!= null))
          cright = (String)copyright.get(crLocale);
    }
  }

  public void setCopyright(Locale locale, String value) throws SoftwareRepositoryException {
    nullCheck(locale);
    nullCheck(value);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      StringPropertyInfo spi = null;
      String oldValue = this.getCopyright(locale);
      if ((oldValue == null) || (changes.copyrightsFlag == 1))
        spi = new StringPropertyInfo(value, null, 1);
      else
        spi = new StringPropertyInfo(value, oldValue, 0);
      if (changes.copyrightsFlag == 0) {
        if (changes.copyrights == null)
          changes.copyrights = new Hashtable(2);
        changes.copyrightsFlag = -1;
      }
      changes.copyrights.put(loc, spi);
    }
    // Non-transaction environment
    else {
      // The buffer is updated only if it already holds this locale; otherwise it stays on its own
      // locale.
      sr.radmin.setCopyright(cbinfo.bundleId, loc, value);
      if (locale.equals(crLocale))
          cright = value;
    }
  }

  public void removeCopyright(Locale locale) throws SoftwareRepositoryException {
    nullCheck(locale);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      // Follows the same rules as removeCatalogProperty: the entry is dropped from a wholesale
      // replacement, and otherwise a -1 marker is recorded.
      if (changes.copyrightsFlag == 1) {
        changes.copyrights.remove(loc);
        return;
      }
      else if (changes.copyrightsFlag == 0) {
        if (changes.copyrights == null)
          changes.copyrights = new Hashtable(2);
        changes.copyrightsFlag = -1;
      }
      changes.copyrights.put(loc, new StringPropertyInfo(null, null, -1));
    }
    // Non-transaction environment
    else
    sr.radmin.removeCopyright(cbinfo.bundleId, loc);
    if (locale.equals(crLocale)) {
      crLocale = null;
      cright = null;
    }
  }

  public void setDescriptions(Dictionary description) throws SoftwareRepositoryException {
    // Follows the same scheme as setCopyrights: the whole set is marked 1 in transaction mode, or
    // sent as a LocaleInfo-keyed dictionary in direct mode.
    this.dictCheck(description, Locale.class, String.class);
    Hashtable desc = new Hashtable(description.size()*4/3+1);
    Enumeration e = description.keys();
    // Transaction environment
    if (transactionMode) {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        desc.put(new LocaleInfo((Locale)key), new StringPropertyInfo((String)description.get(key), null, 1));
      }
      changes.descriptionsFlag = 1;
      changes.descriptions = desc;
    }
    // Non-transaction environment
    else {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        desc.put(new LocaleInfo((Locale)key), description.get(key));
      }
      sr.radmin.setDescriptions(cbinfo.bundleId, sr.getLocaleDictionaryInfo(desc));
      if ((cdLocale != null) && (description.get(cdLocale) != null))
          cd = (String)description.get(cdLocale);
    }
  }

  public void setDescription(Locale locale, String value) throws SoftwareRepositoryException {
    nullCheck(locale);
    nullCheck(value);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      StringPropertyInfo spi = null;
      // getDescription may fetch from the server and moves the description buffer to this locale
      // before the marker is chosen.
      String oldValue = this.getDescription(locale);
      if ((oldValue == null) || (changes.descriptionsFlag == 1))
        spi = new StringPropertyInfo(value, null, 1);
      else
        spi = new StringPropertyInfo(value, oldValue, 0);
      if (changes.descriptionsFlag == 0) {
        if (changes.descriptions == null)
          changes.descriptions = new Hashtable(2);
        changes.descriptionsFlag = -1;
      }
      changes.descriptions.put(loc, spi);
    }
    // Non-transaction environment
    else {
      sr.radmin.setDescription(cbinfo.bundleId, loc, value);
      if (locale.equals(cdLocale))
          cd = value;
    }
  }

  public void removeDescription(Locale locale) throws SoftwareRepositoryException {
    nullCheck(locale);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      // Removal follows the shared pattern: the entry is dropped from a wholesale replacement, and
      // otherwise a -1 marker is recorded.
      if (changes.descriptionsFlag == 1) {
        changes.descriptions.remove(loc);
        return;
      }
      else if (changes.descriptionsFlag == 0) {
        if (changes.descriptions == null)
          changes.descriptions = new Hashtable(2);
        changes.descriptionsFlag = -1;
      }
      changes.descriptions.put(loc, new StringPropertyInfo(null, null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removeDescription(cbinfo.bundleId, loc);
    if (locale.equals(cdLocale)) {
      cdLocale = null;
      cd = null;
    }
  }
  }

  public void setDisplayNames(Dictionary displayName) throws SoftwareRepositoryException {
    this.dictCheck(displayName, Locale.class, String.class);
    Hashtable dn = new Hashtable(displayName.size()*4/3+1);
    Enumeration e = displayName.keys();
    // Transaction environment
    if (transactionMode) {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        dn.put(new LocaleInfo((Locale)key), new StringPropertyInfo((String)displayName.get(key), null, 1));
      }
      changes.displayNamesFlag = 1;
      changes.displayNames = dn;
    }
    // Non-transaction environment
    else {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        dn.put(new LocaleInfo((Locale)key), displayName.get(key));
      }
      sr.radmin.setDisplayNames(cbinfo.bundleId,sr.getLocaleDictionaryInfo(dn));
      // If the buffered locale is missing from the new set, the buffer is dropped instead of being
      // kept.
      if ((cdnLocale != null) && (displayName.get(cdnLocale)!= null))
          cdn = (String)displayName.get(cdnLocale);
      else {
          cdnLocale = null;
          cdn = null;
      }

      // Clearing these snapshot fields disables the default-locale shortcut in getDName and
      // getVendorName, so later reads go to the server.
      cbinfo.defaultLocale = null;
      cbinfo.displayName = null;
      cbinfo.vendor = null;
    }
  }

  public void setDisplayName(Locale locale, String value) throws SoftwareRepositoryException {
    nullCheck(locale);
    nullCheck(value);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      StringPropertyInfo spi = null;
      // getDisplayName may answer from the snapshot or the server; a null answer means the change
      // is recorded as an addition.
      String oldValue = this.getDisplayName(locale);
      if ((oldValue == null) || (changes.displayNamesFlag == 1))
        spi = new StringPropertyInfo(value, null, 1);
      else
        spi = new StringPropertyInfo(value, oldValue, 0);
      if (changes.displayNamesFlag == 0) {
        if (changes.displayNames == null)
          changes.displayNames = new Hashtable(2);
        changes.displayNamesFlag = -1;
      }
      changes.displayNames.put(loc, spi);
    }
    // Non-transaction environment
    else {
      sr.radmin.setDisplayName(cbinfo.bundleId, loc, value);
      // With nothing buffered, the value just written becomes the buffer for its locale. Otherwise
      // the buffer changes only for a matching locale.
      if (cdnLocale == null) {
        cdnLocale = locale;
        cdn = value;
      } else {
          if (locale.equals(cdnLocale))
              cdn = value;
      }
      // As in setDisplayNames, the snapshot's default-locale shortcut is switched off after the
      // write.
      cbinfo.defaultLocale = null;
      cbinfo.displayName = null;
      cbinfo.vendor = null;
    }
  }

  public void removeDisplayName(Locale locale) throws SoftwareRepositoryException {
    nullCheck(locale);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      if (changes.displayNamesFlag == 1) {
        changes.displayNames.remove(loc);
        return;
      }
      else if (changes.displayNamesFlag == 0) {
        if (changes.displayNames == null)
          changes.displayNames = new Hashtable(2);
        changes.displayNamesFlag = -1;
      }
      changes.displayNames.put(loc, new StringPropertyInfo(null, null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removeDisplayName(cbinfo.bundleId, loc);
    if (locale.equals(cdnLocale)) {
        cdnLocale = null;
        cdn = null;
    }
  }
  }

  public void setIcon(Locale locale, InputStream icon) throws SoftwareRepositoryException {
    nullCheck(locale);
    nullCheck(icon);
    LocaleInfo loc = new LocaleInfo(locale);
    // The stream is read fully into memory in both modes before anything else happens.
    byte[] result = ObjectStreamer.toByteArray(icon);
    // Transaction environment
    if (transactionMode) {
      BinaryPropertyInfo bpi = null;
      // The icon counts as an addition (marker 1) when the group was replaced or when no icon
      // exists yet for the locale. That check may fetch the icon list from the server.
      if ((changes.iconsFlag == 1) || getIcons(locale).isEmpty())
        bpi = new BinaryPropertyInfo(result, 1);
      else
        bpi = new BinaryPropertyInfo(result, 0);
      if (changes.iconsFlag == 0) {
        if (changes.icons == null)
          changes.icons = new Hashtable(2);
        changes.iconsFlag = -1;
      }
      changes.icons.put(loc, bpi);
    }
    // Non-transaction environment
    else {
    sr.radmin.setIcon(cbinfo.bundleId, loc, result);
    // The buffered list holds deliverables with server URLs, not bytes, so it is dropped rather
    // than patched.
    if (locale.equals(iconsLocale)) {
      iconsLocale = null;
      icons = null;
    }
  }
  }

  public void removeIcon(Locale locale) throws SoftwareRepositoryException {
    nullCheck(locale);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      if (changes.iconsFlag == 1) {
        changes.icons.remove(loc);
        return;
      }
      else if (changes.iconsFlag == 0) {
        if (changes.icons == null)
          changes.icons = new Hashtable(2);
        changes.iconsFlag = -1;
      }
      // A removal marker for binary groups carries no data and the flag -1.
      changes.icons.put(loc, new BinaryPropertyInfo(null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removeIcon(cbinfo.bundleId, loc);
    if (locale.equals(iconsLocale)) {
      iconsLocale = null;
      icons = null;
    }
  }
  }

  public void setPreview(Locale locale, InputStream preview) throws SoftwareRepositoryException {
    nullCheck(locale);
    nullCheck(preview);
    LocaleInfo loc = new LocaleInfo(locale);
    // Previews follow the same rules as setIcon: the bytes are read first, and getPreviews decides
    // between addition and replacement.
    byte[] result = ObjectStreamer.toByteArray(preview);
    // Transaction environment
    if (transactionMode) {
      BinaryPropertyInfo bpi = null;
      if ((changes.previewsFlag == 1) || getPreviews(locale).isEmpty())
        bpi = new BinaryPropertyInfo(result, 1);
      else
        bpi = new BinaryPropertyInfo(result, 0);
      if (changes.previewsFlag == 0) {
        if (changes.previews == null)
          changes.previews = new Hashtable(2);
        changes.previewsFlag = -1;
      }
      changes.previews.put(loc, bpi);
    }
    // Non-transaction environment
    else {
    sr.radmin.setPreview(cbinfo.bundleId, loc, result);
    if (locale.equals(previewsLocale)) {
      previewsLocale = null;
      previews = null;
    }
  }
  }

  public void removePreview(Locale locale) throws SoftwareRepositoryException {
    nullCheck(locale);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      if (changes.previewsFlag == 1) {
        changes.previews.remove(loc);
        return;
      }
      else if (changes.previewsFlag == 0) {
        if (changes.previews == null)
          changes.previews = new Hashtable(2);
        changes.previewsFlag = -1;
      }
      // A removal marker for previews carries no data and the flag -1, as for icons.
      changes.previews.put(loc, new BinaryPropertyInfo(null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removePreview(cbinfo.bundleId, loc);
    if (locale.equals(previewsLocale)) {
      previewsLocale = null;
      previews = null;
    }
  }
  }

  public void setRequirements(Dictionary newReqs) throws SoftwareRepositoryException {
    // dictCheck ensures String keys and List values holding only Strings, so the later toArray
    // cast to String[] holds. A null dictionary is allowed and yields a null table.
    if (newReqs != null)
      this.dictCheck(newReqs, String.class, List.class);
    Hashtable req = (newReqs == null) ? null : new Hashtable(newReqs.size()*4/3+1);
    if (newReqs != null) {
      Enumeration e = newReqs.keys();
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        String[] value = (String[])((List)newReqs.get(key)).toArray(new String[0]);
          // Each entry is wrapped by makeRequirement with flag 0 and no per-value options.
          req.put(key, makeRequirement(key, value, 0));
      }
    }
    // Transaction environment
    if (transactionMode) {
      changes.requirementsFlag = 1;
      changes.requirements = req;
    }
    // Non-transaction environment
    else {
        // The converted table becomes the buffer, so later reads see RequirementInfo entries.
        ExtDictionaryInfo extDInfo = req == null ? null : new ExtDictionaryInfo(req);
      sr.radmin.setExtRequirements(cbinfo.bundleId, extDInfo);
      requirements = req;
    }
  }

  /**
   * Builds the wire form of a plain requirement. Every value gets false for the three options,
   * which the other overload fills from optional, extend and multiple. Null values give an empty
   * value array, the form used for removal markers.
   */
  protected static RequirementInfo makeRequirement(String name, String[] values, int flag) {
      RequirementValueInfo[] rvalues;
      if (values == null) {
          rvalues = new RequirementValueInfo[0];
      } else {
          rvalues = new RequirementValueInfo[values.length];
          for (int i = 0; i < values.length; i ++) {
              rvalues[i] = new RequirementValueInfo(values[i], false, false, false);
          }
      }
      return new RequirementInfo(name, rvalues, flag);
  }

    /**
     * Carries each value's optional, extend and multiple settings over unchanged. A requirement
     * with no values is rejected here, so the extended setters never record or send an empty one.
     */
    protected static RequirementInfo makeRequirement(ClientBundleRequirement r, int flag) {
        RequirementValue[] rv = r.getValues();
        if (rv == null || rv.length == 0)
            throw new IllegalArgumentException("No values are supplied for '" + r.getName() + "' extended requirement!");
        RequirementValueInfo[] rvalues = new RequirementValueInfo[rv.length];
        for (int i = 0; i < rv.length; i ++) {
            rvalues[i] = new RequirementValueInfo(rv[i].getValue(), rv[i].optional(),
                    rv[i].extend(), rv[i].multiple());
        }
        return new RequirementInfo(r.getName(), rvalues, flag);
    }

  public void setRequirement(String name, List requirements) throws SoftwareRepositoryException {
    nullCheck(name);
    listCheck(requirements);
    String[] value = (String[])requirements.toArray(new String[0]);
    // Transaction environment
    if (transactionMode) {
      RequirementInfo ri = null;
      List oldValue = this.getRequirement(name);
      // Requirements use the opposite marker from the property infos. The marker is 0 when the
      // entry is new or the group was replaced wholesale, 1 when an existing entry is replaced,
      // and -1 for removal.
      if ((oldValue == null) || (oldValue.size() == 0) || (changes.requirementsFlag == 1))
        ri = makeRequirement(name, value, 0);
      else
        ri = makeRequirement(name, value, 1);
      if (changes.requirementsFlag == 0) {
        if (changes.requirements == null)
          changes.requirements = new Hashtable(2);
        changes.requirementsFlag = -1;
      }
      changes.requirements.put(name, ri);
    }
    // Non-transaction environment
    else {
      sr.radmin.setRequirement(cbinfo.bundleId, name, value);
        // The buffer receives a RequirementInfo built here with flag 0, the same form that
        // setRequirements stores.
        if (this.requirements != null)
            this.requirements.put(name, makeRequirement(name, value, 0));
  }
  }

  public void removeRequirement(String name) throws SoftwareRepositoryException {
    nullCheck(name);
    // Transaction environment
    if (transactionMode) {
      if (changes.requirementsFlag == 1) {
        changes.requirements.remove(name);
        return;
      }
      else if (changes.requirementsFlag == 0) {
        if (changes.requirements == null)
          changes.requirements = new Hashtable(2);
        changes.requirementsFlag = -1;
      }
      // The removal marker is a RequirementInfo with no values and flag -1.
      changes.requirements.put(name, makeRequirement(name, null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removeRequirement(cbinfo.bundleId, name);
    if (requirements != null)
      requirements.remove(name);
  }
  }

    /**
     * Converts every stored entry, whatever its form, into a ClientBundleRequirement. Only
     * RequirementInfo entries keep their optional, extend and multiple settings; lists, arrays and
     * single values get false for all three. For example, String[] {"x","y"} becomes two
     * RequirementValues, x and y. A missing dictionary gives an empty array.
     */
    public ClientBundleRequirement[] getExtendedRequirements() throws SoftwareRepositoryException {
        Dictionary reqs = getRequirements();
        if (reqs == null)
            return new ClientBundleRequirement[0];
        // The array is sized to the dictionary and filled in the order of its key enumeration.
        ClientBundleRequirement[] result = new ClientBundleRequirement[reqs.size()];
        int index = 0;
        for (Enumeration e = reqs.keys(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            Object value = reqs.get(name);
            RequirementValue[] rvs = null;

            if (value instanceof List) {
                List list = (List) value;
                rvs = new RequirementValue[list.size()];
                for (int i = 0; i < list.size(); i ++) {
                    rvs[i] = new RequirementValue(list.get(i).toString(), false, false,
                            false);
                }
            } else if (value instanceof RequirementInfo) {
                RequirementInfo ri = (RequirementInfo) value;
                int rvsize = ri.values == null ? 0 : ri.values.length;
                rvs = new RequirementValue[rvsize];
                for (int i = 0; i < rvsize; i ++) {
                    rvs[i] = new RequirementValue(ri.values[i].value, ri.values[i].optional, ri.values[i].extend,
                            ri.values[i].multiple);
                }
            } else {
                if (value.getClass().isArray()) {
                    String[] strValues = (String[]) value;
                    rvs = new RequirementValue[strValues.length];
                    for (int i = 0; i < strValues.length; i++) {
                        rvs[i] = new RequirementValue(strValues[i], false, false, false);
                    }
                } else {
                    rvs = new RequirementValue[1];
                    rvs[0] = new RequirementValue(value.toString(), false, false, false);
                }
            }
            result[index ++] = new ClientBundleRequirement(name, rvs);
        }
        return result;
    }

    /**
     * Performs the same conversion as getExtendedRequirements for a single name. An absent name or
     * a missing dictionary gives null.
     */
    public ClientBundleRequirement getExtendedRequirement(String name) throws SoftwareRepositoryException {
        Dictionary reqs = getRequirements();
        if (reqs == null)
            return null;
        Object value = reqs.get(name);
        if (value == null)
            return null;
        RequirementValue[] rvs = null;

        if (value instanceof List) {
            List list = (List) value;
            rvs = new RequirementValue[list.size()];
            for (int i = 0; i < list.size(); i ++) {
                rvs[i] = new RequirementValue(list.get(i).toString(), false, false,
                        false);
            }
        } else if (value instanceof RequirementInfo) {
            RequirementInfo ri = (RequirementInfo) value;
            int rvsize = ri.values == null ? 0 : ri.values.length;
            rvs = new RequirementValue[rvsize];
            for (int i = 0; i < rvsize; i ++) {
                rvs[i] = new RequirementValue(ri.values[i].value, ri.values[i].optional, ri.values[i].extend,
                        ri.values[i].multiple);
            }
        } else {
            if (value.getClass().isArray()) {
                String[] strValues = (String[]) value;
                rvs = new RequirementValue[strValues.length];
                for (int i = 0; i < strValues.length; i++) {
                    rvs[i] = new RequirementValue(strValues[i], false, false, false);
                }
            } else {
                rvs = new RequirementValue[1];
                rvs[0] = new RequirementValue(value.toString(), false, false, false);
            }
        }
        return new ClientBundleRequirement(name, rvs);
    }

    public void setExtendedRequirement(ClientBundleRequirement requirement) throws SoftwareRepositoryException {
        nullCheck(requirement);
        nullCheck(requirement.getName());
        if (transactionMode) {
            RequirementInfo ri = null;
            List oldValue = getRequirement(requirement.getName());
            // The old value decides the marker: 0 when it is absent or empty or the group was
            // replaced wholesale, and 1 otherwise.
            if (oldValue == null || oldValue.isEmpty() || (changes.requirementsFlag == 1)) {
                ri = makeRequirement(requirement, 0);
            } else
                ri = makeRequirement(requirement, 1);
            if (changes.requirementsFlag == 0) {
                if (changes.requirements == null)
                    changes.requirements = new Hashtable(2);
                changes.requirementsFlag = -1;
            }
            changes.requirements.put(requirement.getName(), ri);
        } else {
            // The RequirementInfo is built twice, once for the server and once for the buffer,
            // each time with flag 0.
            sr.radmin.setExtRequirement(cbinfo.bundleId, makeRequirement(requirement, 0));
            if (requirements != null) {
                requirements.put(requirement.getName(),
                        makeRequirement(requirement, 0));
            }
        }
    }

    public void setExtendedRequirements(ClientBundleRequirement[] newReqs) throws SoftwareRepositoryException {
        // A null element throws before anything is sent or recorded. Because the table is keyed by
        // name, a duplicate name keeps the last requirement given. A null array gives a null
        // table.
        Hashtable req = (newReqs == null) ? null : new Hashtable(newReqs.length * 4 / 3 + 1);
        if (newReqs != null) {
            for (int i = 0; i < newReqs.length; i ++) {
                if (newReqs[i] == null)
                    throw new IllegalArgumentException("Null requirement is passed as part of given array!");
                req.put(newReqs[i].getName(), makeRequirement(newReqs[i], 0));
            }
        }
        // Transaction environment
        if (transactionMode) {
            changes.requirementsFlag = 1;
            changes.requirements = req;
        }
        // Non-transaction environment
        else {
            sr.radmin.setRequirements(cbinfo.bundleId, sr.getDictionaryInfo(req));
            requirements = req;
        }
    }

    public void setIncompatibleRequirement(String rname, List rvalues) throws SoftwareRepositoryException {
        nullCheck(rname);
        listCheck(rvalues);
        String[] value = (String[])rvalues.toArray(new String[0]);
        // Transaction environment
        if (transactionMode) {
            // Uses the property-info markers rather than the requirement ones: 1 for a new entry
            // or after a wholesale replacement, and 0 otherwise.
            List oldValue = getRequirementValue(getIncompatibleRequirements(), rname);
            int flag = 0;
            if ((oldValue == null) || (oldValue.isEmpty()) || (changes.incompatibleRequirementsFlag == 1))
                flag = 1;

            if (changes.incompatibleRequirementsFlag == 0) {
                if (changes.incompatibleRequirements == null)
                    changes.incompatibleRequirements = new Hashtable(2);
                changes.incompatibleRequirementsFlag = -1;
            }
            changes.incompatibleRequirements.put(rname, new StringArrayPropertyInfo(value, flag));
        }
        // Non-transaction environment
        else {
            // The buffer stores a plain String[], which getRequirementValue reads back as a list.
            sr.radmin.setIncompatibleRequirement(cbinfo.bundleId, rname, value);
            if (incompatibleReqs != null)
                incompatibleReqs.put(rname, value);
        }
    }

  public void setIncompatibleRequirements(Dictionary incompatible) throws SoftwareRepositoryException {
      if (incompatible != null)
          this.dictCheck(incompatible, String.class, List.class);
    // Transaction environment
    if (transactionMode) {
            // Each List is turned into a StringArrayPropertyInfo marked 1, and the group flag
            // records a wholesale replacement.
            Hashtable req = (incompatible == null) ? null : new Hashtable(incompatible.size()*4/3+1);
            if (incompatible != null) {
                Enumeration e = incompatible.keys();
                while (e.hasMoreElements()) {
                    String key = (String)e.nextElement();
                    String[] value = (String[])((List)incompatible.get(key)).toArray(new String[0]);
                    req.put(key, new StringArrayPropertyInfo(value, 1));
                }
            }
      changes.incompatibleRequirementsFlag = 1;
      changes.incompatibleRequirements = req;
    }
    // Non-transaction environment
    else {
            // The DictionaryInfo built for the server also becomes the buffer.
            DictionaryInfo di = sr.getDictionaryInfo(incompatible);
            sr.radmin.setIncompatibleRequirements(cbinfo.bundleId, di);
            incompatibleReqs = di;
        }
    }

    public Set getIncompatibleRequirementNames() throws SoftwareRepositoryException {
        Dictionary reqs = getIncompatibleRequirements();
        return getKeySet(reqs);
    }

    public List getIncompatibleRequirement(String name) throws SoftwareRepositoryException {
        return getRequirementValue(getIncompatibleRequirements(), name);
    }

    public void removeIncompatibleRequirement(String name) throws SoftwareRepositoryException {
        nullCheck(name);
        if (transactionMode) {
            // Removal follows the shared pattern, with a StringArrayPropertyInfo holding no values
            // as the -1 marker.
            if (changes.incompatibleRequirementsFlag == 1) {
                changes.incompatibleRequirements.remove(name);
                return;
            }
            else if (changes.incompatibleRequirementsFlag == 0) {
                if (changes.incompatibleRequirements == null)
                    changes.incompatibleRequirements = new Hashtable(2);
                changes.incompatibleRequirementsFlag = -1;
            }
            changes.incompatibleRequirements.put(name, new StringArrayPropertyInfo(null, -1));
        }
        // Non-transaction environment
        else {
            sr.radmin.removeIncompatibleRequirement(cbinfo.bundleId, name);
            if (incompatibleReqs != null)
                incompatibleReqs.remove(name);
    }
  }

  public void setVendors(Dictionary vendors) throws SoftwareRepositoryException {
    // Follows the same scheme as setDisplayNames, including dropping a buffer whose locale is
    // missing and switching off the snapshot shortcut.
    this.dictCheck(vendors, Locale.class, String.class);
    Hashtable vnd = new Hashtable(vendors.size()*4/3+1);
    Enumeration e = vendors.keys();
    // Transaction environment
    if (transactionMode) {
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            vnd.put(new LocaleInfo((Locale)key), new StringPropertyInfo((String)vendors.get(key), null, 1));
        }
        changes.vendorsFlag = 1;
        changes.vendors = vnd;
    }
    // Non-transaction environment
    else {
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            vnd.put(new LocaleInfo((Locale)key), vendors.get(key));
        }
        sr.radmin.setVendors(cbinfo.bundleId, sr.getLocaleDictionaryInfo(vnd));
        if ((vLocale != null) && (vendors.get(vLocale)!= null))
            vendor = (String)vendors.get(vLocale);
        else {
            vLocale = null;
            vendor = null;
        }
        cbinfo.defaultLocale = null;
        cbinfo.displayName = null;
        cbinfo.vendor = null;
    }
    }

  public void setVendor(Locale locale, String value) throws SoftwareRepositoryException {
    nullCheck(locale);
    nullCheck(value);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      StringPropertyInfo spi = null;
      // getVendor may answer from the snapshot or the server; a null answer means the change is
      // recorded as an addition.
      String oldValue = this.getVendor(locale);
      if ((oldValue == null) || (changes.vendorsFlag == 1))
        spi = new StringPropertyInfo(value, null, 1);
      else
        spi = new StringPropertyInfo(value, oldValue, 0);
      if (changes.vendorsFlag == 0) {
        if (changes.vendors == null)
          changes.vendors = new Hashtable(2);
        changes.vendorsFlag = -1;
      }
      changes.vendors.put(loc, spi);
    }
    // Non-transaction environment
    else {
      sr.radmin.setVendor(cbinfo.bundleId, loc, value);
      // With nothing buffered, the written vendor becomes the buffer; otherwise the buffer changes
      // only for a matching locale.
      if (vLocale == null) {
          vLocale = locale;
          vendor = value;
      } else {
          if (locale.equals(vLocale))
              vendor = value;
      }
      cbinfo.defaultLocale = null;
      cbinfo.displayName = null;
      cbinfo.vendor = null;
  }
  }

  public void removeVendor(Locale locale) throws SoftwareRepositoryException {
    nullCheck(locale);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      // Removal follows the shared pattern: the entry is dropped from a wholesale replacement, and
      // otherwise a -1 marker is recorded.
      if (changes.vendorsFlag == 1) {
        changes.vendors.remove(loc);
        return;
      }
      else if (changes.vendorsFlag == 0) {
        if (changes.vendors == null)
          changes.vendors = new Hashtable(2);
        changes.vendorsFlag = -1;
      }
      changes.vendors.put(loc, new StringPropertyInfo(null, null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removeVendor(cbinfo.bundleId, loc);
    if (locale.equals(vLocale)) {
      vLocale = null;
      vendor = null;
    }
  }
  }

  public void setVendorDescriptions(Dictionary descriptions) throws SoftwareRepositoryException {
    // Follows the same scheme as setCopyrights. In direct mode the buffered text changes only if
    // the new set covers the buffered locale.
    this.dictCheck(descriptions, Locale.class, String.class);
    Hashtable vnddesc = new Hashtable(descriptions.size()*4/3+1);
    Enumeration e = descriptions.keys();
    // Transaction environment
    if (transactionMode) {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        vnddesc.put(new LocaleInfo((Locale)key), new StringPropertyInfo((String)descriptions.get(key), null, 1));
      }
      changes.vendorsDescriptionFlag = 1;
      changes.vendorsDescription = vnddesc;
    }
    // Non-transaction environment
    else {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        vnddesc.put(new LocaleInfo((Locale)key), descriptions.get(key));
      }
      sr.radmin.setVendorDescriptions(cbinfo.bundleId, sr.getLocaleDictionaryInfo(vnddesc));
      if ((vdLocale != null) && (descriptions.get(vdLocale)!= null))
        vdesc = (String)descriptions.get(vdLocale);
    }
  }

  public void setVendorDescription(Locale locale, String value) throws SoftwareRepositoryException {
    nullCheck(locale);
    nullCheck(value);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      StringPropertyInfo spi = null;
      // getVendorDescription may fetch from the server and moves its buffer to this locale before
      // the marker is chosen.
      String oldValue = this.getVendorDescription(locale);
      if ((oldValue == null) || (changes.vendorsDescriptionFlag == 1))
        spi = new StringPropertyInfo(value, null, 1);
      else
        spi = new StringPropertyInfo(value, oldValue, 0);
      if (changes.vendorsDescriptionFlag == 0) {
        if (changes.vendorsDescription == null)
          changes.vendorsDescription = new Hashtable(2);
        changes.vendorsDescriptionFlag = -1;
      }
      changes.vendorsDescription.put(loc, spi);
    }
    // Non-transaction environment
    else {
    sr.radmin.setVendorDescription(cbinfo.bundleId, loc, value);
    if (locale.equals(vdLocale))
        vdesc = value;
  }
  }

  public void removeVendorDescription(Locale locale) throws SoftwareRepositoryException {
    nullCheck(locale);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      if (changes.vendorsDescriptionFlag == 1) {
        changes.vendorsDescription.remove(loc);
        return;
      }
      else if (changes.vendorsDescriptionFlag == 0) {
        if (changes.vendorsDescription == null)
          changes.vendorsDescription = new Hashtable(2);
        changes.vendorsDescriptionFlag = -1;
      }
      changes.vendorsDescription.put(loc, new StringPropertyInfo(null, null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removeVendorDescription(cbinfo.bundleId, loc);
    if (locale.equals(vdLocale)) {
      vdLocale = null;
      vdesc = null;
    }
  }
  }

  public void setVendorURLs(Dictionary vendorsURL) throws SoftwareRepositoryException {
    // Follows the same scheme as setVendorDescriptions for vendor URLs.
    this.dictCheck(vendorsURL, Locale.class, String.class);
    Hashtable vndurl = new Hashtable(vendorsURL.size()*4/3+1);
    Enumeration e = vendorsURL.keys();
    // Transaction environment
    if (transactionMode) {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        vndurl.put(new LocaleInfo((Locale)key), new StringPropertyInfo((String)vendorsURL.get(key), null, 1));
      }
      changes.vendorsURLFlag = 1;
      changes.vendorsURL = vndurl;
    }
    // Non-transaction environment
    else {
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        vndurl.put(new LocaleInfo((Locale)key), vendorsURL.get(key));
      }
      sr.radmin.setVendorURLs(cbinfo.bundleId, sr.getLocaleDictionaryInfo(vndurl));
      if ((vurlLocale != null) && (vendorsURL.get(vurlLocale)!= null))
        vurl = (String)vendorsURL.get(vurlLocale);
    }
  }

  public void setVendorURL(Locale locale, String value) throws SoftwareRepositoryException {
    nullCheck(locale);
    nullCheck(value);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      StringPropertyInfo spi = null;
      // getVendorURL may fetch from the server and moves its buffer to this locale before the
      // marker is chosen.
      String oldValue = this.getVendorURL(locale);
      if ((oldValue == null) || (changes.vendorsURLFlag == 1))
        spi = new StringPropertyInfo(value, null, 1);
      else
        spi = new StringPropertyInfo(value, oldValue, 0);
      if (changes.vendorsURLFlag == 0) {
        if (changes.vendorsURL == null)
          changes.vendorsURL = new Hashtable(2);
        changes.vendorsURLFlag = -1;
      }
      changes.vendorsURL.put(loc, spi);
    }
    // Non-transaction environment
    else {
    sr.radmin.setVendorURL(cbinfo.bundleId, loc, value);
    if (locale.equals(vurlLocale))
        vurl = value;
  }
  }

  public void removeVendorURL(Locale locale) throws SoftwareRepositoryException {
    nullCheck(locale);
    LocaleInfo loc = new LocaleInfo(locale);
    // Transaction environment
    if (transactionMode) {
      // Removal follows the shared pattern for vendor URLs: the entry is dropped from a wholesale
      // replacement, and otherwise a -1 marker is recorded.
      if (changes.vendorsURLFlag == 1) {
        changes.vendorsURL.remove(loc);
        return;
      }
      else if (changes.vendorsURLFlag == 0) {
        if (changes.vendorsURL == null)
          changes.vendorsURL = new Hashtable(2);
        changes.vendorsURLFlag = -1;
      }
      changes.vendorsURL.put(loc, new StringPropertyInfo(null, null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removeVendorURL(cbinfo.bundleId, loc);
    if (locale.equals(vurlLocale)) {
      vurlLocale = null;
      vurl = null;
    }
  }
  }

  public void setCapabilities(Dictionary newCaps) throws SoftwareRepositoryException {
    if (newCaps != null)
      this.dictCheck(newCaps, String.class, List.class);
    // Lists become String[] in both branches. In transaction mode they are wrapped as
    // StringArrayPropertyInfo marked 1. In direct mode the raw arrays are sent, then wrapped in a
    // new BundleCapabilitiesImpl that replaces the buffer without a refetch.
    Hashtable caps = (newCaps == null) ? null : new Hashtable(newCaps.size()*4/3+1);
    // Transaction environment
    if (transactionMode) {
      if (newCaps != null) {
        Enumeration e = newCaps.keys();
        while (e.hasMoreElements()) {
          String key = (String)e.nextElement();
          String[] value = (String[])((List)newCaps.get(key)).toArray(new String[0]);
          caps.put(key, new StringArrayPropertyInfo(value, 1));
        }
      }
      changes.capabilitiesFlag = 1;
      changes.capabilities = caps;
    }
    // Non-transaction environment
    else {
      if (newCaps != null) {
        Enumeration e = newCaps.keys();
        while (e.hasMoreElements()) {
          String key = (String)e.nextElement();
          String[] value = (String[])((List)newCaps.get(key)).toArray(new String[0]);
          caps.put(key, value);
        }
      }
      sr.radmin.setCapabilities(cbinfo.bundleId, sr.getDictionaryInfo(caps));
      capabilities = new BundleCapabilitiesImpl(caps, this);
    }
  }

  public void setCapability(String name, List capability) throws SoftwareRepositoryException {
    nullCheck(name);
    listCheck(capability);
    String[] value = (String[])capability.toArray(new String[0]);
    // Transaction environment
    if (transactionMode) {
      StringArrayPropertyInfo sapi = null;
      // The old value is read through the capabilities wrapper, which may fetch the capabilities
      // from the server first.
      Capabilities c = this.getCapabilities();
      List oldValue = null;
      if (c != null)
      oldValue = c.getCapability(name);
      if ((oldValue == null) || (oldValue.isEmpty()) || (changes.capabilitiesFlag == 1))
        sapi = new StringArrayPropertyInfo(value, 1);
      else
        sapi = new StringArrayPropertyInfo(value, 0);
      if (changes.capabilitiesFlag == 0) {
        if (changes.capabilities == null)
          changes.capabilities = new Hashtable(2);
        changes.capabilitiesFlag = -1;
      }
      changes.capabilities.put(name, sapi);
    }
    // Non-transaction environment
    else {
    sr.radmin.setCapability(cbinfo.bundleId, name, value);
      if (capabilities != null) {
          // The wrapper's caps dictionary is patched in place. The cast holds because
          // getCapabilities and setCapabilities only ever build a BundleCapabilitiesImpl.
          Dictionary cc = ((BundleCapabilitiesImpl)capabilities).caps;
          cc.put(name, value);
      }
  }
  }

  public void removeCapability(String name) throws SoftwareRepositoryException {
    nullCheck(name);
    // Transaction environment
    if (transactionMode) {
      if (changes.capabilitiesFlag == 1) {
        changes.capabilities.remove(name);
        return;
      }
      else if (changes.capabilitiesFlag == 0) {
        if (changes.capabilities == null)
          changes.capabilities = new Hashtable(2);
        changes.capabilitiesFlag = -1;
      }
      changes.capabilities.put(name, new StringArrayPropertyInfo(null, -1));
    }
    // Non-transaction environment
    else {
    sr.radmin.removeCapability(cbinfo.bundleId, name);
      // The whole wrapper is dropped, so the next getCapabilities call refetches from the server.
      capabilities = null;
    }
  }

  /**
   * Lets the server choose the content file for a MIME type and a set of device capabilities.
   * Repository errors propagate as SoftwareRepositoryException here instead of becoming
   * IllegalStateException, and URL failures are wrapped the same way.
   */
  public Deliverable getContentFile(String mimeType, Capabilities c) throws SoftwareRepositoryException {
    if (!cbinfo.hasContentFile)
      return null;
    // Resolved bundle
    if (cbinfo.resolvedComponents != null)
      return getResolvedContentFile();
    Capabilities caps = null;
    // Outside the backend the capabilities are wrapped in CapabilitiesExt
    if (sr.isBackend)
    caps = c;
    else
        caps = new CapabilitiesExt(c);
    DeliverableInfo di = sr.radmin.getContentFile(cbinfo.bundleId, mimeType, caps);
    if (di == null)
      return null;
    else {
        try {
            PluginURLHandler phandler =new PluginURLHandler(sr, this.getBundleID(), di.mimeType, di.isDescriptor, di.capsID, di.URL);
            URL url = new URL(null, di.URL, phandler);
            return new ClientBundleDeliverable(url, di.mimeType, di.fileName, di.streamSize);
        } catch (IOException ioe) {
        throw new SoftwareRepositoryException(ioe);
    }
  }
  }

  /**
   * Works like the capability-based getContentFile for the descriptor; a resolved bundle again
   * returns getResolvedContentFile.
   */
  public Deliverable getDescriptorFile(String mimeType, Capabilities c) throws SoftwareRepositoryException {
    if (!cbinfo.hasDescriptorFile)
      return null;
    // Resolved bundle
    if (cbinfo.resolvedComponents != null)
      return getResolvedContentFile();
    Capabilities caps = null;
    // Outside the backend the capabilities are wrapped in CapabilitiesExt
    if (sr.isBackend)
    caps = c;
    else
        caps = new CapabilitiesExt(c);
    DeliverableInfo di = sr.radmin.getDescriptorFile(cbinfo.bundleId, mimeType, caps);
    if (di == null)
      return null;
    else {
        try {
            PluginURLHandler phandler =new PluginURLHandler(sr, this.getBundleID(), di.mimeType, di.isDescriptor, di.capsID, di.URL);
            URL url = new URL(null, di.URL, phandler);
            return new ClientBundleDeliverable(url, di.mimeType, di.fileName, di.streamSize);
        } catch (IOException ioe) {
            throw new SoftwareRepositoryException(ioe);
    }
  }
  }

    /**
     * Icons and previews get URLs bound to the shared sr.handler. Any failure, including a
     * malformed URL, becomes IllegalStateException, and a null input gives null.
     */
    protected Deliverable getDeliverable(DeliverableInfo di) {
    if (di == null)
      return null;
    else {
        try {
            return new ClientBundleDeliverable(new URL(null, di.URL, sr.handler), di.mimeType, di.fileName, di.streamSize);
        } catch (Exception ex) {
            throw new IllegalStateException("Error while creating deliverable URL:" + ex.getMessage());
          }
        }
      }

  /**
   * Read from the snapshot; a script set in transaction mode appears here only after commit
   * replaces the snapshot.
   */
  public String getInstallScript() throws SoftwareRepositoryException {
    return cbinfo.installCommand;
  }

  public void setInstallScript(String script) throws SoftwareRepositoryException {
    // Transaction environment
    if (transactionMode) {
      changes.installCommandFlag = 1;
      changes.installCommand = script;
    }
    // Non-transaction environment
    else {
      // The snapshot is updated before the server call, so getInstallScript returns the new script
      // at once.
      cbinfo.installCommand = script;
    sr.radmin.setInstallScript(cbinfo.bundleId, script);
    }
  }

  public String getUninstallScript() throws SoftwareRepositoryException {
    return cbinfo.uninstallCommand;
  }

  public void setUninstallScript(String script) throws SoftwareRepositoryException {
    // Transaction environment
    if (transactionMode) {
      changes.uninstallCommandFlag = 1;
      changes.uninstallCommand = script;
    }
    // Non-transaction environment
    else {
      // Same ordering as setInstallScript: the snapshot changes first, then the server is told.
      cbinfo.uninstallCommand = script;
    sr.radmin.setUninstallScript(cbinfo.bundleId, script);
    }
  }

  public String getParFileName() throws SoftwareRepositoryException {
    return cbinfo.parFileName;
  }

  protected void nullCheck(Object obj) {
    if (obj==null)
      throw new IllegalArgumentException("Illegal argument supplied. Null value not allowed.");
  }

  /**
   * Accepts only a non-null list whose every element is a non-null String. The requirement,
   * incompatible-requirement and capability setters depend on this before casting toArray results
   * to String[].
   */
  protected void listCheck(List list) {
    nullCheck(list);
    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
      Object item = iterator.next();
      if (item==null)
        throw new IllegalArgumentException("Illegal argument supplied. Null value found in list.");
      else if (!(item instanceof String))
        throw new IllegalArgumentException("Illegal argument supplied. Non-String value found in list.");
    }
  }

  /**
   * Checks every key and value with isAssignableFrom, so subclasses pass, and checks List keys or
   * values element by element. A null dictionary is rejected.
   */
  protected void dictCheck(Dictionary dict, Class keyClass, Class valueClass) {
    nullCheck(dict);
    Enumeration e = dict.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      if (!keyClass.isAssignableFrom(key.getClass()))
        throw new IllegalArgumentException("Illegal argument supplied - wrong class. Expected: "+keyClass+" Found: "+key.getClass());
      if (key instanceof List)
        listCheck((List)key);
      Object value = dict.get(key);
      if (!valueClass.isAssignableFrom(value.getClass()))
      throw new IllegalArgumentException("Illegal argument supplied - wrong class. Expected: "+valueClass+" Found: "+value.getClass());
      if (value instanceof List)
        listCheck((List)value);
    }
  }

  /**
   * Starts a fresh change record; calling begin() again discards whatever was recorded so far.
   */
  public void begin() {
    transactionMode = true;
    changes = new BundleChangesInfo();
  }

  public void commit() throws SoftwareRepositoryException {
    if (!transactionMode)
      throw new SoftwareRepositoryException("This composition is not set into transaction mode - begin() must be invoked first.");
    // The server applies all recorded edits and returns the new snapshot. If that call throws,
    // transaction mode and the recorded changes remain, so commit can be tried again.
    ClientBundleInfo cbi = sr.radmin.commitChanges(cbinfo.bundleId, changes);
    reinit(cbi);
    changes = null;
    transactionMode = false;
  }

  public void addResource(String resourceName, InputStream resource) throws SoftwareRepositoryException {
    nullCheck(resourceName);
    nullCheck(resource);
    // Resources are keyed by the par file ID rather than the bundle ID, as getResource and
    // getResourceNames also are.
    sr.radmin.addResource(resourceName, cbinfo.parFileId, resource);
  }

  public void removeResource(String resourceName) throws SoftwareRepositoryException {
    nullCheck(resourceName);
    sr.radmin.removeResource(resourceName, cbinfo.parFileId);
  }

  public String[] getResourceNames() throws SoftwareRepositoryException {
    return sr.radmin.getResourceNames(cbinfo.parFileId);
  }

  public int getResourceSize(String resourceName) throws SoftwareRepositoryException {
    return sr.radmin.getResourceSize(cbinfo.parFileId, resourceName);
  }

  /**
   * Returns the snapshot object itself, whose fields the direct-mode setters and commit-driven
   * reinit change.
   */
  public ClientBundleInfo getClientBundleInfo() {
    return cbinfo;
  }

    @Override
    public String toString() {
        // The output starts and ends with a newline, so consecutive bundles print on lines of
        // their own.
        StringBuffer sb = new StringBuffer(128);
        sb.append("\n{BundleId : ").append(cbinfo.bundleId).append(", ContentId : ").append(cbinfo.contentId);
        sb.append(", Version : ").append(cbinfo.version).append(", Type : ").append(cbinfo.typeId).append("}\n");
        return sb.toString();
    }

    /**
     * Reads the bundle type's editable_content_id property once, and a missing property means not
     * editable. If the lookup fails the error is logged, this call is refused, and the lookup is
     * retried next time. A null contentID is checked only after editability is confirmed, and the
     * snapshot's contentId is not changed here.
     */
    public void setContentID(String contentID) throws SoftwareRepositoryException {
        if (!initContentEditable) {
            try {
                ConcreteBundleType type = sr.getConcreteBundleType(cbinfo.typeId);
                Boolean obj = (Boolean) type.getProperties().get("editable_content_id");
                contentEditable = obj == null ? false : obj.booleanValue();
                initContentEditable = true;
            } catch (Exception e) {
                Log.error("SOFTWARE.REPOSITORY.ADMIN", e);
            }
        }
        if (!contentEditable)
                throw new SoftwareRepositoryException("Bundle type for this bundle does not allow the content ID to be edited.");
        nullCheck(contentID);
        sr.radmin.setContentID(getBundleID(), contentID);
    }

    public boolean isInternalBundle() {
        return cbinfo.internal;
  }

    /**
     * Returns the server's match score for this bundle against the given device capabilities.
     */
    public float matchPlatform(Capabilities deviceCapabilities)
            throws SoftwareRepositoryException {
    Capabilities caps = null;
    // Outside the backend the capabilities are wrapped in CapabilitiesExt
    if (sr.isBackend)
    caps = deviceCapabilities;
    else
        caps = new CapabilitiesExt(deviceCapabilities);
    return sr.radmin.matchPlatform(this.getBundleID(), caps);
  }

    public Composition[] getRelatedCompositions()
            throws SoftwareRepositoryException {
    // Looks up related bundles using the repository's default locale, then turns the returned
    // snapshots into Composition objects.
    ClientBundleInfo[] bundles = sr.radmin.getRelatedCompositions(sr.getDefaultLocale(), this.getBundleID());
    return sr.getCompositionsFromInfo(bundles);
  }

}
