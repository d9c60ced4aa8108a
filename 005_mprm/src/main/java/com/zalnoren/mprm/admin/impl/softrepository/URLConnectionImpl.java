package com.zalnoren.mprm.admin.impl.softrepository;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * <code>URLConnection</code> implementation that uses 
 * <code>SoftwareRepository</code> methods to load the requested 
 * stream.
 *
 */
public class URLConnectionImpl extends URLConnection {
 
  SoftwareRepositoryImpl sr;
  String url;
  
    public URLConnectionImpl(SoftwareRepositoryImpl sr, String url, URL u) {
      super(u);
      this.sr = sr;
      this.url = url;
    }
    
    /**
     * Only sets the flag; getInputStream works without it.
     */
    public void connect() {
      connected = true;
    }

    public InputStream getInputStream() {
      try {
        if (url.startsWith("mprm://")) {
          return sr.radmin.getDBStream(url);
        } else {
          return new URL(url).openStream();
        }
      } catch (Exception sre) {
        // Checked failures cannot leave getInputStream as declared, so any exception becomes an
        // IllegalStateException that carries only the message.
        throw new IllegalStateException(sre.getMessage());
      }
    }
}
