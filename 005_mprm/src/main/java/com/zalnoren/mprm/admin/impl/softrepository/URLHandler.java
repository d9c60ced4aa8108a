/*
 * Makes each URL opened through this handler yield a URLConnectionImpl, passing the URL's external
 * form as the string that the connection later switches on.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * <code>URL</code> handler that creates and returns <code>URLConnectionImpl</code>
 * object.
 *
 */
public class URLHandler extends URLStreamHandler {

    private final SoftwareRepositoryImpl sr;

    public URLHandler(final SoftwareRepositoryImpl sr) {
        this.sr = sr;
    }

    protected URLConnection openConnection(final URL u) {
        return new URLConnectionImpl(sr, u.toExternalForm(), u);
    }
}
