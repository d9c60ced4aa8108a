package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.task.BundleReport;
import com.zalnoren.mprm.data.softrepository.ImportBundleInfo;

/**
 * This class implements interface {@link BundleReport}
 */
public class BundleReportImpl implements BundleReport {


  /**
   * Reference to softare repository. 
   */
  private final SoftwareRepositoryImpl sr;

  /**
   * Bundle import info.
   */
  private final ImportBundleInfo info;

  /**
   * Source file uri.
   */
  private final String fileURI;

  /**
   * BundleReportImpl constructor.
   * @param fileURI varible
   * @param info variable
   * @param sr variable
   */
  public BundleReportImpl(String fileURI, ImportBundleInfo info, SoftwareRepositoryImpl sr) {
    // The report only reads from info and sr. All values are taken from the import info when they
    // are requested.
    this.fileURI = fileURI;
    this.info = info;
    this.sr = sr;
  }

  /**
   * Returns the operation type.
   * 
   * @return the operation type.
   */
  public int getOperationType() {
    return info.operationType;
  }

  /**
   * Returns the result of the operation.
   * 
   * @return result of the operation..
   */
  public int getOperationResult() {
    return info.operationResult;

  }

  /**
   * Returns the file Uri of the bundle file.
   * @return - file Uri of the bundle file.
   */
  public String getFileUri() {
    return fileURI;
  }

  /**
   * Returns the bundle URI of imported bundle.
   * @return bundle URI of imported bundle.
   */
  public String getBundleURI() {
    return info.bundleURI;
  }

  /**
   * Gets the imported bundle.
   * @return the client bundle object
   */
  public ClientBundle getBundle() {
    // A full bundle info takes precedence over an identified info. When neither is set, the report
    // has no bundle and null is returned.
    if (info.bundle != null) {
      return sr.getBundleFromInfo(info.bundle);
    }
    if (info.identifiedInfo != null) {
      return sr.createIdentifiedBundleInfo(info.identifiedInfo);
    }
    return null;
  }

  /**
   * Gets the messages with waring status.
   * @return the warning messages if any or null.
   */
  public String[] getWarnings() {
    // The message arrays are returned as stored in the import info, without a copy, so changes
    // made by a caller show up in this report.
    return info.warnings;
  }

  /**
   * Gets the messages with error status.
   * @return the error messages if any or null.
   */
  public String[] getErrors() {
    return info.errors;
  }

  /**
   * Gets the messages with info status.
   * @return the info messages if any or null.
   */
  public String[] getInfoMessages() {
    return info.infos;
  }
}
