/*
 * Read-only view of an ImportFileTypeInfo record, handing out its description and file extensions
 * exactly as stored.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ImportFileType;
import com.zalnoren.mprm.data.softrepository.ImportFileTypeInfo;

public class ImportFileTypeImpl implements ImportFileType {

  protected ImportFileTypeInfo iftinfo;

  public ImportFileTypeImpl(ImportFileTypeInfo iftinfo) {
    this.iftinfo = iftinfo;
  }

  public String getDescription() {
    return iftinfo.description;
  }

  public String[] getExtensions() {
    return iftinfo.fileExtensions;

  }
}
