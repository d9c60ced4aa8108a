package com.zalnoren.mprm.util.bundles;

import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;

/**
 * Encapsulates info for a managed Metatype provider.
 *
 * equals compares the xmlLocation with the given object; hashCode is not
 * overridden.
 *
 */

public class MTPInfo {

  public boolean isFactory;
  public String pid;
  public String xmlLocation;
  public String name;
  public MetaTypeProviderInfo mtp;

  public MTPInfo() {
  }

  public boolean equals(Object xmlLocation) {
    // Compares the argument with xmlLocation, so an MTPInfo equals its location String.
    // xmlLocation must be non-null.
    return this.xmlLocation.equals(xmlLocation);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("MTP {factory=").append(isFactory);
    sb.append(", pid=").append(pid);
    sb.append(", xmlLocation=").append(xmlLocation);
    sb.append(", name=").append(name);
    sb.append(", mtpInfo=").append(mtp);
    sb.append("}");

    return new String(sb);
  }

  public boolean isRegular() {
    // pid and xmlLocation are the minimum for a usable provider entry.
    return (xmlLocation != null && pid != null);
  }

}
