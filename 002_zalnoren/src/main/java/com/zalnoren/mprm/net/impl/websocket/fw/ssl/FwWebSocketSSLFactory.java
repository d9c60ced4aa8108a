/*
 * Opens the WebSocket client factory's outgoing connections over SSL, under the wss scheme. The
 * constructor stores the bundle context and builds one client SSLContext. getSocket then reuses
 * that context's socket factory for every connection. Unlike the inherited getSocket, this
 * override never consults the connect timeout setting.
 */
package com.zalnoren.mprm.net.impl.websocket.fw.ssl;

import com.zalnoren.mprm.net.impl.Log;
import com.zalnoren.mprm.net.impl.tcp.sslutil.X509KeyManagerProxy;
import com.zalnoren.mprm.net.impl.tcp.sslutil.X509TrustManagerProxy;
import com.zalnoren.mprm.net.impl.websocket.fw.FwWebSocketFactory;
import com.zalnoren.util.pool.ObjectPool;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.osgi.framework.BundleContext;

public class FwWebSocketSSLFactory extends FwWebSocketFactory {
  static final String SSL_TCP_PROTOCOL_SCHEME = "ssltcp";
  static final String SSL_TCP_URL_START = SSL_TCP_PROTOCOL_SCHEME+":";
  
  private BundleContext bc;
  private SSLContext clientSSLCtx;

  /**
   * Creates the factory with the given parameters and initializes the
   * client SSL context.
   */
  public FwWebSocketSSLFactory(int defaultPort, int defaultMtu, int pingTimeout,
      int closeTimeout, boolean setTcpNoDelay, ObjectPool buffersPool,
      Log log, BundleContext bc) throws NoSuchAlgorithmException, KeyManagementException {
    super(defaultPort, defaultMtu, pingTimeout, closeTimeout,
        setTcpNoDelay, buffersPool, log);
    // bc must be assigned before getSSLCtx runs, because that method uses it to choose between the
    // proxy managers and the platform default.
    this.bc = bc;
    clientSSLCtx = getSSLCtx(true);
  }
  
  protected String getProtocolScheme() {
    return "wss";
  }
  
  protected Socket getSocket(String host, int port, int localPort) throws UnknownHostException, IOException {
    // A positive localPort binds the client end to that port. The null local address lets the
    // system pick the interface.
    return localPort > 0 
         ? clientSSLCtx.getSocketFactory().createSocket(host, port, null, localPort)
         : clientSSLCtx.getSocketFactory().createSocket(host, port);       
  }

  //create the proper SSL context, server or client
  private SSLContext getSSLCtx(boolean client) throws KeyManagementException, NoSuchAlgorithmException {
    // Without a bundle context, the method falls back to SSLContext.getDefault(). Otherwise the
    // key and trust managers are proxies tied to bc and the domain. The null SecureRandom leaves
    // the default randomness source.
    if (bc != null) {
      SSLContext sslCon = SSLContext.getInstance("SSL");
      // The constructor always passes true, so both proxies receive "mPRM TLS Client" here.
      // Passing false would give "mPRM TLS Server".
      String domain = new StringBuffer("mPRM TLS ").append(client ? "Client" : "Server").toString();
      sslCon.init(
                  new KeyManager[] {new X509KeyManagerProxy(bc, domain)},
                  new TrustManager[] {new X509TrustManagerProxy(bc, domain)},
                  null);
      return sslCon;
    } 
    //as backup...
    return SSLContext.getDefault();
  }
  

}
