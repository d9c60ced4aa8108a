/*
 * Serves the data behind repository plugin URLs. connect only sets the connected flag, and each
 * getInputStream call asks the admin link in sr for the stream, passing the stored bundle id, mime
 * type, descriptor flag, capabilities id and URL text.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PluginURLConnection extends URLConnection {

  private final SoftwareRepositoryImpl sr;
  private final String bundleID;
  private final String mimeType;
  private final String capsID;
  private final String urlString;
  private final boolean isDescriptor;

  public PluginURLConnection(SoftwareRepositoryImpl sr, String bundleID, String mimeType, boolean isDescriptor, String capsID, URL u, String urlString) {
    super(u);
    this.sr = sr;
    this.bundleID = bundleID;
    this.mimeType = mimeType;
    this.isDescriptor = isDescriptor;
    this.capsID = capsID;
    this.urlString = urlString;
  }

  public void connect() {
    connected = true;
  }

  public InputStream getInputStream() {
    try {
      return sr.radmin.getStream(bundleID, mimeType, isDescriptor, capsID, urlString);
    } catch (Exception sre) {
      throw new IllegalStateException(sre.getMessage());
    }
  }
}
