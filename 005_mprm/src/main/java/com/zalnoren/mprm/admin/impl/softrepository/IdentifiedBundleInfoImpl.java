/*
 * Wraps one bundle found during an import session and answers for it in two phases. Before import
 * the field cb is null, reads come from the identification record idinfo, and files are fetched
 * through the repository admin link; methods guarded by checkImported work only in this phase.
 * Once cb is set, most getters and every catalog, locale, requirement, capability, resource and
 * script method forward to cb, and checkState makes them throw IllegalStateException until then.
 * The rights to edit content ID and version are fixed at construction from the properties of the
 * bundle's concrete type.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundleDeliverable;
import com.zalnoren.mprm.admin.softrepository.ClientBundleRequirement;
import com.zalnoren.mprm.admin.softrepository.Composition;
import com.zalnoren.mprm.admin.softrepository.ConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.IdentifiedBundleInfo;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.data.softrepository.DeliverableInfo;
import com.zalnoren.mprm.data.softrepository.IdentifiedInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.provisioning.BundleType;
import javax.provisioning.Capabilities;
import javax.provisioning.Deliverable;

public class IdentifiedBundleInfoImpl implements IdentifiedBundleInfo {

  /**
   * Identification record edited before import; the getters read it while cb is null, and
   * ImportSessionImpl copies its values back out when importing.
   */
  protected IdentifiedInfo idinfo;
  protected SoftwareRepositoryImpl sr;
  protected ClientBundleImpl cb;
  /**
   * True when the record had no type name or the name "Unclassified" at construction; it is never
   * recomputed, so setConcreteType leaves it true and further type changes stay allowed.
   */
  protected boolean editable = false;
  /**
   * Read once from the type property "editable_content_id"; a missing property gives false.
   */
  private final boolean contentEditable;
  /**
   * Read once from the type property "editable_version"; a missing property gives false.
   */
  private final boolean versionEditable;

  public IdentifiedBundleInfoImpl(IdentifiedInfo idinfo, SoftwareRepositoryImpl sr) {
    this.idinfo = idinfo;
    this.sr = sr;
    // Example: a record with concreteTypeName null gives editable true, while a record naming any
    // other type gives false and leaves edits to the two type flags.
    editable = (idinfo.concreteTypeName == null || "Unclassified".equals(idinfo.concreteTypeName));
    ConcreteBundleType t = null;
    try {
      // Any lookup failure becomes an unchecked IllegalStateException carrying only the message,
      // so the constructor never throws a checked exception.
      t = getConcreteType();
    } catch (Exception e) {
      throw new IllegalStateException(e.getMessage());
    }
    // A name the repository cannot resolve also stops construction, so every built instance has a
    // known type and its flags.
    if (t == null) {
      throw new IllegalStateException("Concrete type '" + idinfo.concreteTypeName
              + "' doesn't exist.");
    }
    // The property value is cast to Boolean, so the type must store these flags as Boolean
    // objects.
    Boolean obj = (Boolean) t.getProperties().get("editable_content_id");
    contentEditable = (obj == null ? false : obj.booleanValue());
    obj = (Boolean) t.getProperties().get("editable_version");
    versionEditable = (obj == null ? false : obj.booleanValue());
  }

  public boolean isComposition() {
    checkImported();
    return idinfo.isComposition;
  }

  public String getBundleURI() {
    checkImported();
    return idinfo.bundleURI;
  }

  public String getFileID() {
    checkImported();
    // The numeric id is turned into a decimal string; ImportSessionImpl.getInfo parses it back
    // with Long.parseLong.
    return String.valueOf(idinfo.fileID);
  }

  public String getSessionID() {
    checkImported();
    // The session id handed out is the record's taskID; getInfo writes it back into taskID.
    return String.valueOf(idinfo.taskID);
  }

  public IdentifiedBundleInfo[] getIdentifiedComponents() {
    checkImported();
    IdentifiedInfo[] infos = idinfo.identifiedComponents;
    // A null component array stays null rather than becoming empty.
    if (infos == null) {
      return null;
    }
    IdentifiedBundleInfo[] result = new IdentifiedBundleInfo[infos.length];
    for (int i = 0; i < infos.length; i++) {
      // The repository builds a new wrapper for each component on every call, so edits to one
      // returned wrapper are not seen through another call's result.
      result[i] = sr.createIdentifiedBundleInfo(infos[i]);
    }
    return result;
  }

  public void setContentID(String contentID) throws SoftwareRepositoryException {
    // Either an editable type or the content flag allows the change; this check runs before the cb
    // branch, so the construction-time flags also govern edits after import.
    if (!editable && !contentEditable) {
      throw new SoftwareRepositoryException("Bundle type for this bundle does not allow the content ID to be edited.");
    }
    // Unlike the other setters there is no checkImported here: after import the new ID goes to cb
    // instead of the record.
    if (cb == null) {
      idinfo.contentID = contentID;
    } else {
      cb.setContentID(contentID);
    }
  }

  public void setVersion(String version) throws SoftwareRepositoryException {
    // After import the version cannot be changed at all, even when the type allows it.
    checkImported();
    if (!editable && !versionEditable) {
      throw new SoftwareRepositoryException("Bundle type for this bundle does not allow the version to be edited.");
    }
    idinfo.version = version;
  }

  public void setConcreteType(String concreteType) throws SoftwareRepositoryException {
    checkImported();
    if (!editable) {
      throw new SoftwareRepositoryException("Type for this bundle is already defined. Cannot change it.");
    }
    // Only the record changes; editable, contentEditable and versionEditable keep their
    // construction-time values.
    idinfo.concreteTypeName = concreteType;
  }

  public String[] getPossibleUpdatedIds() {
    checkImported();
    return idinfo.possibleUpdateIds;
  }

  public void setUpdateBundleID(String id) {
    checkImported();
    // The id is written as given, without a check against getPossibleUpdatedIds; getInfo copies it
    // into the import request through getBundleID.
    idinfo.bundleID = id;
  }

  /**
   * Guard for the pre-import phase, the opposite of checkState.
   */
  protected void checkImported() {
    if (cb != null) {
      throw new IllegalStateException("Bundle already imported.");
    }
  }

  public String getVersion() {
    if (cb == null) {
      return idinfo.version;
    }
    return cb.getVersion();
  }

  public int getState() {
    if (cb == null) {
      // Before import the state is reported as 0 without asking the repository.
      return 0;
    }
    return cb.getState();
  }

  public ConcreteBundleType getConcreteType() throws SoftwareRepositoryException {
    if (cb == null) {
      String type = idinfo.concreteTypeName;
      if (type == null) {
        // A missing name is looked up as the unclassified type, matching what getConcreteTypeName
        // reports.
        return sr.getConcreteBundleType(BundleType.UNCLASSIFIED.toString());
      }
      return sr.getConcreteBundleType(type);
    }
    return cb.getConcreteType();
  }

  public String getConcreteTypeName() throws SoftwareRepositoryException {
    // Reads the record in both phases, unlike getConcreteType, which asks cb after import.
    if (idinfo.concreteTypeName != null) {
      return idinfo.concreteTypeName;
    }
    return BundleType.UNCLASSIFIED.toString();
  }

  public String getBundleID() {
    if (cb == null) {
      return idinfo.bundleID;
    }
    return cb.getBundleID();
  }

  public String getGlobalId() {
    if (cb == null) {
      return idinfo.globalID;
    }
    return cb.getGlobalId();
  }

  public int getImportType() {
    // Import type and component type always come from the record, even after import.
    return idinfo.importType;
  }

  public int getComponentType() {
    return idinfo.componentType;
  }

  public BundleType getBundleType() {
    ConcreteBundleType cbt = null;
    try {
      cbt = getConcreteType();
    } catch (SoftwareRepositoryException sre) {
      // The interface method declares no checked exception, so lookup failures are rethrown
      // unchecked with only the message.
      throw new IllegalStateException(sre.getMessage());
    }
    // An unresolved type yields null instead of an exception.
    if (cbt == null) {
      return null;
    }
    return cbt.getGeneralBundleType();
  }

  public String getContentID() {
    if (cb == null) {
      return idinfo.contentID;
    }
    return cb.getContentID();
  }

  /**
   * From here on the metadata accessors and editors need the imported bundle: each one checks
   * state and then forwards its arguments to cb unchanged.
   */
  public String getCatalogProperty(String key) {
    checkState();
    return cb.getCatalogProperty(key);
  }

  public String[] getCatalogProperties(String key) {
    checkState();
    return cb.getCatalogProperties(key);
  }

  public Set getCatalogPropertyNames() {
    checkState();
    return cb.getCatalogPropertyNames();
  }

  public Deliverable getContentFile() {
    if (cb == null) {
      try {
        // The final argument true requests the content file; getDescriptorFile makes the same call
        // with false. A null result means there is nothing to deliver.
        DeliverableInfo di = sr.radmin.getFile(idinfo.taskID, idinfo.fileID, idinfo.bundleURI, true);
        if (di == null) {
          return null;
        }
        try {
          // With a null context and sr.handler as stream handler, the URL text is opened through
          // the repository's handler instead of the default handler for its protocol.
          return new ClientBundleDeliverable(new URL(null, di.URL, sr.handler), di.mimeType, di.fileName, di.streamSize);
        } catch (Exception ex) {
          throw new IllegalStateException("Error while creating deliverable URL:" + ex.getMessage());
        }
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
    }
    return cb.getContentFile();
  }

  public String getCopyright(Locale locale) {
    checkState();
    return cb.getCopyright(locale);
  }

  public String getDescription(Locale locale) {
    checkState();
    return cb.getDescription(locale);
  }

  public Deliverable getDescriptorFile() {
    if (cb == null) {
      try {
        // Same flow as getContentFile, but false requests the descriptor file.
        DeliverableInfo di = sr.radmin.getFile(idinfo.taskID, idinfo.fileID, idinfo.bundleURI, false);
        if (di == null) {
          return null;
        }
        try {
          return new ClientBundleDeliverable(new URL(null, di.URL, sr.handler), di.mimeType, di.fileName, di.streamSize);
        } catch (Exception ex) {
          throw new IllegalStateException("Error while creating deliverable URL:" + ex.getMessage());
        }
      } catch (SoftwareRepositoryException sre) {
        throw new IllegalStateException(sre.getMessage());
      }
    }
    return cb.getDescriptorFile();
  }

  public String getDisplayName(Locale locale) {
    checkState();
    return cb.getDisplayName(locale);
  }

  public List getIcons(Locale locale) {
    checkState();
    return cb.getIcons(locale);
  }

  public Set getLocales() {
    checkState();
    return cb.getLocales();
  }

  public long getParFileID() {
    checkState();
    return cb.getParFileID();
  }

  public List getPreviews(Locale locale) {
    checkState();
    return cb.getPreviews(locale);
  }

  public List getRequirement(String name) {
    checkState();
    return cb.getRequirement(name);
  }

  public Set getRequirementNames() {
    checkState();
    return cb.getRequirementNames();
  }

  public URL getResource(String resourceSpec) throws IOException {
    checkState();
    return cb.getResource(resourceSpec);
  }

  public long getUploadTime() {
    checkState();
    return cb.getUploadTime();
  }

  public String getVendor(Locale loc) {
    checkState();
    return cb.getVendor(loc);
  }

  public String getVendorDescription(Locale loc) {
    checkState();
    return cb.getVendorDescription(loc);
  }

  public String getVendorURL(Locale loc) {
    checkState();
    return cb.getVendorURL(loc);
  }

  public Capabilities getCapabilities() throws SoftwareRepositoryException {
    checkState();
    return cb.getCapabilities();
  }

  public void setCatalogProperties(Dictionary catalog) throws SoftwareRepositoryException {
    checkState();
    cb.setCatalogProperties(catalog);
  }

  public void setCatalogProperties(String name, String[] value) throws SoftwareRepositoryException {
    checkState();
    cb.setCatalogProperties(name, value);
  }

  public void setCatalogProperty(String name, String value) throws SoftwareRepositoryException {
    checkState();
    cb.setCatalogProperty(name, value);
  }

  public void removeCatalogProperty(String name) throws SoftwareRepositoryException {
    checkState();
    cb.removeCatalogProperty(name);
  }

  public void setCopyrights(Dictionary copyright) throws SoftwareRepositoryException {
    checkState();
    cb.setCopyrights(copyright);
  }

  public void setCopyright(Locale locale, String value) throws SoftwareRepositoryException {
    checkState();
    cb.setCopyright(locale, value);
  }

  public void removeCopyright(Locale locale) throws SoftwareRepositoryException {
    checkState();
    cb.removeCopyright(locale);
  }

  public void setDescriptions(Dictionary description) throws SoftwareRepositoryException {
    checkState();
    cb.setDescriptions(description);
  }

  public void setDescription(Locale locale, String value) throws SoftwareRepositoryException {
    checkState();
    cb.setDescription(locale, value);
  }

  public void removeDescription(Locale locale) throws SoftwareRepositoryException {
    checkState();
    cb.removeDescription(locale);
  }

  public void setDisplayNames(Dictionary displayName) throws SoftwareRepositoryException {
    checkState();
    cb.setDisplayNames(displayName);
  }

  public void setDisplayName(Locale locale, String value) throws SoftwareRepositoryException {
    checkState();
    cb.setDisplayName(locale, value);
  }

  public void removeDisplayName(Locale locale) throws SoftwareRepositoryException {
    checkState();
    cb.removeDisplayName(locale);
  }

  public void setIcon(Locale locale, InputStream icon) throws SoftwareRepositoryException {
    checkState();
    cb.setIcon(locale, icon);
  }

  public void removeIcon(Locale locale) throws SoftwareRepositoryException {
    checkState();
    cb.removeIcon(locale);
  }

  public void setPreview(Locale locale, InputStream preview) throws SoftwareRepositoryException {
    checkState();
    cb.setPreview(locale, preview);
  }

  public void removePreview(Locale locale) throws SoftwareRepositoryException {
    checkState();
    cb.removePreview(locale);
  }

  public void setRequirements(Dictionary requirements) throws SoftwareRepositoryException {
    checkState();
    cb.setRequirements(requirements);
  }

  public void setRequirement(String name, List requirements) throws SoftwareRepositoryException {
    checkState();
    cb.setRequirement(name, requirements);
  }

  public void removeRequirement(String name) throws SoftwareRepositoryException {
    checkState();
    cb.removeRequirement(name);
  }

  public void setVendors(Dictionary vendors) throws SoftwareRepositoryException {
    checkState();
    cb.setVendors(vendors);
  }

  public void setVendor(Locale locale, String value) throws SoftwareRepositoryException {
    checkState();
    cb.setVendor(locale, value);
  }

  public void removeVendor(Locale locale) throws SoftwareRepositoryException {
    checkState();
    cb.removeVendor(locale);
  }

  public void setVendorDescriptions(Dictionary descriptions) throws SoftwareRepositoryException {
    checkState();
    cb.setVendorDescriptions(descriptions);
  }

  public void setVendorDescription(Locale locale, String value) throws SoftwareRepositoryException {
    checkState();
    cb.setVendorDescription(locale, value);
  }

  public void removeVendorDescription(Locale locale) throws SoftwareRepositoryException {
    checkState();
    cb.removeVendorDescription(locale);
  }

  public void setVendorURLs(Dictionary vendorsURL) throws SoftwareRepositoryException {
    checkState();
    cb.setVendorURLs(vendorsURL);
  }

  public void setVendorURL(Locale locale, String value) throws SoftwareRepositoryException {
    checkState();
    cb.setVendorURL(locale, value);
  }

  public void removeVendorURL(Locale locale) throws SoftwareRepositoryException {
    checkState();
    cb.removeVendorURL(locale);
  }

  public void setCapabilities(Dictionary capabilities) throws SoftwareRepositoryException {
    checkState();
    cb.setCapabilities(capabilities);
  }

  public void setCapability(String name, List capability) throws SoftwareRepositoryException {
    checkState();
    cb.setCapability(name, capability);
  }

  public void removeCapability(String name) throws SoftwareRepositoryException {
    checkState();
    cb.removeCapability(name);
  }

  public Deliverable getContentFile(String mimeType, Capabilities capabilities) throws SoftwareRepositoryException {
    checkState();
    return cb.getContentFile(mimeType, capabilities);
  }

  public Deliverable getDescriptorFile(String mimeType, Capabilities capabilities) throws SoftwareRepositoryException {
    checkState();
    return cb.getDescriptorFile(mimeType, capabilities);
  }

  public String getInstallScript() throws SoftwareRepositoryException {
    checkState();
    return cb.getInstallScript();
  }

  public void setInstallScript(String script) throws SoftwareRepositoryException {
    checkState();
    cb.setInstallScript(script);
  }

  public String getUninstallScript() throws SoftwareRepositoryException {
    checkState();
    return cb.getUninstallScript();
  }

  public void setUninstallScript(String script) throws SoftwareRepositoryException {
    checkState();
    cb.setUninstallScript(script);
  }

  public String getParFileName() throws SoftwareRepositoryException {
    checkState();
    return cb.getParFileName();
  }

  /**
   * This class keeps no edit-session state of its own: begin and commit only pass through to cb,
   * and both need the bundle imported.
   */
  public void begin() {
    checkState();
    cb.begin();
  }

  public void commit() throws SoftwareRepositoryException {
    checkState();
    cb.commit();
  }

  /**
   * Guard for the post-import phase, the opposite of checkImported.
   */
  protected void checkState() {
    if (cb == null) {
      throw new IllegalStateException("Bundle not yet imported.");
    }
  }

  protected void reinit(ClientBundleInfo cbinfo) {
    // Before import there is nothing to refresh, so the call is silently ignored.
    if (cb != null) {
      cb.reinit(cbinfo);
    }
  }

  public void addResource(String resourceName, InputStream resource) throws SoftwareRepositoryException {
    checkState();
    cb.addResource(resourceName, resource);
  }

  public void removeResource(String resourceName) throws SoftwareRepositoryException {
    checkState();
    cb.removeResource(resourceName);
  }

  public String[] getResourceNames() throws SoftwareRepositoryException {
    checkState();
    return cb.getResourceNames();
  }

  public int getResourceSize(String resName) throws SoftwareRepositoryException {
    checkState();
    return cb.getResourceSize(resName);
  }

  public ClientBundleRequirement[] getExtendedRequirements() throws SoftwareRepositoryException {
    checkState();
    return cb.getExtendedRequirements();
  }

  public ClientBundleRequirement getExtendedRequirement(String name) throws SoftwareRepositoryException {
    checkState();
    return cb.getExtendedRequirement(name);
  }

  public void setExtendedRequirement(ClientBundleRequirement requirement) throws SoftwareRepositoryException {
    checkState();
    cb.setExtendedRequirement(requirement);
  }

  public void setExtendedRequirements(ClientBundleRequirement[] requirements) throws SoftwareRepositoryException {
    checkState();
    cb.setExtendedRequirements(requirements);
  }

  public boolean isInternalBundle() {
    // Reports true in both phases, whatever the record holds.
    return true;
  }

  public void setIncompatibleRequirement(String name, List values) throws SoftwareRepositoryException {
    checkState();
    cb.setIncompatibleRequirement(name, values);
  }

  public void setIncompatibleRequirements(Dictionary requirements) throws SoftwareRepositoryException {
    checkState();
    cb.setIncompatibleRequirements(requirements);
  }

  public Set getIncompatibleRequirementNames() throws SoftwareRepositoryException {
    checkState();
    return cb.getIncompatibleRequirementNames();
  }

  public List getIncompatibleRequirement(String name) throws SoftwareRepositoryException {
    checkState();
    return cb.getIncompatibleRequirement(name);
  }

  public void removeIncompatibleRequirement(String name) throws SoftwareRepositoryException {
    checkState();
    cb.removeIncompatibleRequirement(name);
  }

  public float matchPlatform(Capabilities deviceCapabilities) throws SoftwareRepositoryException {
    checkState();
    return cb.matchPlatform(deviceCapabilities);
  }

  public boolean hasContentFile() {
    checkState();
    return cb.hasContentFile();
  }

  public boolean hasDescriptorFile() {
    checkState();
    return cb.hasDescriptorFile();
  }

  public Composition[] getRelatedCompositions() throws SoftwareRepositoryException {
    checkState();
    return cb.getRelatedCompositions();
  }
}
