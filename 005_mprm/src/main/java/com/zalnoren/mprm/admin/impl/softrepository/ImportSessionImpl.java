/*
 * Drives one import session, identified by importSessionId, against the repository admin link in
 * sr. Files are opened into the session, the identification results are wrapped as
 * IdentifiedBundleInfoImpl objects that the caller can inspect and edit, and importBundles turns
 * those wrappers back into plain IdentifiedInfo records before starting the import task. Both
 * task-starting methods hold the sr monitor while they create the task and turn its info into a
 * RepositoryTask.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.IdentifiedBundleInfo;
import com.zalnoren.mprm.admin.softrepository.ImportSession;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.admin.softrepository.task.RepositoryTask;
import com.zalnoren.mprm.data.softrepository.IdentifiedInfo;
import com.zalnoren.mprm.data.softrepository.RepositoryTaskInfo;

import java.io.InputStream;
import java.util.Dictionary;

public class ImportSessionImpl implements ImportSession {

  private final long importSessionId;
  private final SoftwareRepositoryImpl sr;
  /**
   * Passed with every open call; the two-argument constructor sets it to true.
   */
  private final boolean syncIdentifyMode;

  public ImportSessionImpl(long importSessionId, SoftwareRepositoryImpl sr) {
    this.importSessionId = importSessionId;
    this.sr = sr;
    this.syncIdentifyMode = true;
  }

  public ImportSessionImpl(long importSessionId, SoftwareRepositoryImpl sr, boolean syncIdentifyMode) {
    this.importSessionId = importSessionId;
    this.sr = sr;
    this.syncIdentifyMode = syncIdentifyMode;
  }

  public long openBundleFile(InputStream is, Dictionary data) throws SoftwareRepositoryException {
    // The caller's Dictionary is converted by sr.getDictionaryInfo and sent with the repository's
    // default locale; the returned long is the id that getIdentifiedBundleInfo takes.
    return sr.radmin.openBundleFile(importSessionId, sr.getDefaultLocale(), sr.getDictionaryInfo(data), syncIdentifyMode, is);
  }

  public long openFileForUpdate(String bundleID, InputStream is, Dictionary data) throws SoftwareRepositoryException {
    return sr.radmin.openFileForUpdate(importSessionId, bundleID, sr.getDefaultLocale(), sr.getDictionaryInfo(data), syncIdentifyMode, is);
  }

  public IdentifiedBundleInfo[] getIdentifiedBundleInfo(long id) throws SoftwareRepositoryException {
    // A null answer passes through as null rather than an empty array.
    IdentifiedInfo[] infos = sr.radmin.getIdentifiedInfo(importSessionId, id);
    if (infos == null) {
      return null;
    }
    IdentifiedBundleInfo[] result = new IdentifiedBundleInfo[infos.length];
    for (int i = 0; i < infos.length; i++) {
      // Each constructor call resolves the record's concrete type and throws IllegalStateException
      // if that type cannot be found.
      result[i] = new IdentifiedBundleInfoImpl(infos[i], sr);
    }
    return result;
  }

  public RepositoryTask importBundles(IdentifiedBundleInfo[] identifiedInfo) throws SoftwareRepositoryException {
    synchronized (sr) {
      IdentifiedInfo[] infos = null;
      // Null and empty input both send an empty array, so radmin.importBundles is still called.
      if (identifiedInfo == null || identifiedInfo.length == 0) {
        infos = new IdentifiedInfo[0];
      } else {
        infos = new IdentifiedInfo[identifiedInfo.length];
        for (int i = 0; i < identifiedInfo.length; i++) {
          infos[i] = getInfo(identifiedInfo[i]);
        }
      }
      RepositoryTaskInfo task = sr.radmin.importBundles(sr.getDefaultLocale(), infos);
      return sr.getTaskFromInfo(task);
    }
  }

  public RepositoryTask identifyBundles() throws SoftwareRepositoryException {
    // As in importBundles, the task is registered before its finish event is taken.
    synchronized (sr) {
      RepositoryTaskInfo task = sr.radmin.identifyBundles(importSessionId);
      return sr.getTaskFromInfo(task);
    }
  }

  /**
   * Copies the wrapper's current values, including caller edits, into a new record, recursing into
   * components. For an IdentifiedBundleInfoImpl whose bundle is already imported, isComposition
   * runs checkImported and this throws IllegalStateException.
   */
  private IdentifiedInfo getInfo(IdentifiedBundleInfo ibi) throws SoftwareRepositoryException {
    IdentifiedInfo info = new IdentifiedInfo();
    info.isComposition = ibi.isComposition();
    info.concreteTypeName = ibi.getConcreteTypeName();
    info.bundleID = ibi.getBundleID();
    info.contentID = ibi.getContentID();
    info.version = ibi.getVersion();
    info.globalID = ibi.getGlobalId();
    info.importType = ibi.getImportType();
    info.componentType = ibi.getComponentType();
    info.possibleUpdateIds = ibi.getPossibleUpdatedIds();
    info.bundleURI = ibi.getBundleURI();
    // getSessionID and getFileID return decimal strings, so parsing gives back the original
    // numeric ids.
    info.taskID = Long.parseLong(ibi.getSessionID());
    info.fileID = Long.parseLong(ibi.getFileID());
    IdentifiedBundleInfo[] components = ibi.getIdentifiedComponents();
    // An empty component array is stored as null, the same as having no components.
    if (components == null || components.length <= 0) {
      info.identifiedComponents = null;
    } else {
      info.identifiedComponents = new IdentifiedInfo[components.length];
      for (int i = 0; i < components.length; i++) {
        info.identifiedComponents[i] = getInfo(components[i]);
      }
    }
    return info;
  }
}
