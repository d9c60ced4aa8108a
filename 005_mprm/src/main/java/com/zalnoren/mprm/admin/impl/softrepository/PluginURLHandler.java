/*
 * Supplies a URL stream handler that builds a new PluginURLConnection for each URL opened through
 * it. The connection gets the repository, bundle ID, MIME type, descriptor flag, capability ID and
 * URL string fixed when this handler was built.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * <code>URL</code> handler that creates and returns <code>PluginURLConnection</code>
 * object.
 */
public class PluginURLHandler extends URLStreamHandler {
  private final SoftwareRepositoryImpl sr;
  private final String bundleID;
  private final String mimeType;
  private final String capsID;
  private final String urlString;
  private final boolean isDescriptor;  

  public PluginURLHandler(SoftwareRepositoryImpl sr, String bundleID, String mimeType,
                          boolean isDescriptor, String capsID, String urlString) {
    this.sr = sr;
    this.bundleID = bundleID;
    this.mimeType = mimeType;
    this.isDescriptor = isDescriptor;
    this.capsID = capsID;
    this.urlString = urlString;
  }
  
  protected URLConnection openConnection(URL u) {
    // The URL being opened and the stored urlString are both passed on to the connection as
    // separate arguments.
    return new PluginURLConnection(sr, bundleID, mimeType, isDescriptor, capsID, u, urlString);
  }
}
