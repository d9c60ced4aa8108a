package com.zalnoren.mprm.util.bundles;

/**
 * 
 * Encapsulates info for MT providers.
 * It extends the info provided by MTPInfo with database and scope attributes.
 *
 */
public class DBMTPInfo extends MTPInfo {

  // Scopes
  public static final String SCOPE_MS = "ms";
  public static final String SCOPE_COMMON = "common";

  public String database;
  public String scope;

  public DBMTPInfo() {
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    // The name field inherited from MTPInfo is left out of this form.
    sb.append("DBMTP {factory=").append(isFactory);
    sb.append(", pid=").append(pid);
    sb.append(", xmlLocation=").append(xmlLocation);
    sb.append(", db=").append(database);
    sb.append(", scope=").append(scope);
    sb.append(", mtpInfo=").append(mtp);
    sb.append("}");

    return new String(sb);
  }

  public boolean isRegular() {
    // Regular only if pid and xmlLocation are set, as for MTPInfo, and scope and database are set
    // as well.
    return super.isRegular() && scope != null && database != null;
  }

}
