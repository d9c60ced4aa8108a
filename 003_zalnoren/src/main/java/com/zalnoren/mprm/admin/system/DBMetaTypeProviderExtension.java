/*
 * Metadata provider tied to one database and scope, as returned by
 * DatabaseConfiguration.getDBConfigMetaData.
 */
package com.zalnoren.mprm.admin.system;

public interface DBMetaTypeProviderExtension 
		extends MetaTypeProviderExtension {
  public String getDatabase();
	
  public String getScope();
}
