package com.zalnoren.mprm.net.impl.http.client;

import com.zalnoren.mprm.debug.Log;

import java.net.HttpURLConnection;
import java.util.Dictionary;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Loaded only through reflection by HttpClientTransportConnection, so javax.net.ssl is needed only
 * when https credentials are used.
 */
class ThreadCredentialsManager {

  /**
   * Prepares the given HTTP connection by setting specified credentials.
   * 
   * @param connection  The HTTP connection to prepare.
   * @param credentials  The user specified credentials.
   */
  static void prepareConnection(final HttpURLConnection connection, final Dictionary credentials) throws Exception {
   /* Available credentials properties:
     * sslSocketFactory => javax.net.ssl.SSLSocketFactory
     * trustManager => javax.net.ssl.TrustManager
     * keyManager => javax.net.ssl.KeyManager
     * hostnameVerifier => javax.net.ssl.HostnameVerifier
     */
    KeyManager keyManager = null;
    TrustManager trustManager = null;
    if(credentials != null) {
      // A supplied socket factory takes precedence; keyManager and trustManager are then ignored.
      SSLSocketFactory sslSocketFactory = (SSLSocketFactory)credentials.get("sslSocketFactory");
      if(sslSocketFactory == null)  {
        keyManager = (KeyManager)credentials.get("keyManager");
        trustManager = (TrustManager)credentials.get("trustManager");
        if(keyManager != null || trustManager != null) {
          final SSLContext sslContext = 
            SSLContext.getInstance(System.getProperty("mprm.ssl.sslContextProtocol", "SSL"));
          // At most one key manager and one trust manager, a missing one using the default; a null random source selects the default.
          sslContext.init(keyManager != null ? new KeyManager[] {keyManager} : null,
              trustManager != null ? new TrustManager[] {trustManager} : null, null);
          sslSocketFactory = sslContext.getSocketFactory();
          Log.debug(HttpClientTransportConnection.DEBUG, "Use custom SSLSocketFactory: keyManager = ", keyManager, ", trustManager = ", trustManager, ".");
        }
      } else {
        Log.debug(HttpClientTransportConnection.DEBUG, "SSLSocketFactory got from credentials: ", sslSocketFactory, ".");
      }
      // The casts need an HttpsURLConnection; the caller invokes this only for the https
      // transport.
      if(sslSocketFactory != null) {
        ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
      }
      // Applied whichever way the socket factory was chosen.
      HostnameVerifier hostnameVerifier = (HostnameVerifier)credentials.get("hostnameVerifier");
      if(hostnameVerifier != null) {
        Log.debug(HttpClientTransportConnection.DEBUG, "Sets custom hostname verifier: ", hostnameVerifier, ".");
        ((HttpsURLConnection)connection).setHostnameVerifier(hostnameVerifier);
      }
    }
  }

}
