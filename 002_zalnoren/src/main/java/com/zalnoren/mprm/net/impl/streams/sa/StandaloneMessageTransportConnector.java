/*
 * Routes a connection name to a connection by its scheme prefix, handing it either to an HTTP
 * client transport or to one of two WebSocket factories built once in the constructor. Every
 * stream-opening method goes through open(String), so the same name checks apply to each entry
 * point. The access mode and timeout arguments are not used.
 */
package com.zalnoren.mprm.net.impl.streams.sa;

import com.zalnoren.mprm.net.impl.Log;
import com.zalnoren.mprm.net.impl.http.client.HttpClientTransport;
import com.zalnoren.mprm.net.impl.websocket.fw.FwWebSocketFactory;
import com.zalnoren.mprm.net.impl.websocket.fw.ssl.FwWebSocketSSLFactory;
import com.zalnoren.util.pool.ObjectCreator;
import com.zalnoren.util.pool.ObjectPool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import org.osgi.service.io.ConnectorService;

/**
 * Connector service that serves only names starting with "http" or "ws". Names starting with http
 * (including https) go to an HTTP client transport. Names starting with wss go to a secure WebSocket
 * factory, other names starting with ws to a plain one; both draw 4096-byte buffers from a pool.
 */
public class StandaloneMessageTransportConnector implements ConnectorService {

  private HttpClientTransport httpConnProvider = new HttpClientTransport();

  private FwWebSocketSSLFactory wsConnProvider;

  private FwWebSocketFactory plainWsConnProvider;

  /**
   * Each factory is built in its own try block, so a failure in one leaves the other usable. A
   * factory that failed stays null, and open reports that as an IOException.
   */
  public StandaloneMessageTransportConnector() {
    try {
      wsConnProvider = new FwWebSocketSSLFactory(1502, 4096, 90000, 180000, true, new ObjectPool(
              new ObjectCreator() {
                public Object getInstance() throws Exception {
                  return new byte[4096];
                }
              }, 8, 8, 8), Log.getLog(null, "GN.NET.WSS", "wss"), null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      plainWsConnProvider = new FwWebSocketFactory(1502, 4096, 90000, 180000, true, new ObjectPool(
              new ObjectCreator() {
                public Object getInstance() throws Exception {
                  return new byte[4096];
                }
              }, 8, 8, 8), Log.getLog(null, "GN.NET.WS", "ws"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Connection open(String name) throws IOException {

    int index = name.indexOf(':');

    if (index == -1) {
      throw new MalformedURLException(name);
    }

    if (name.indexOf("://:") == -1) {
      if (name.startsWith("http")) {
        return httpConnProvider.getConnection(name);
      }

      if (name.startsWith("ws")) {
        if ((name.startsWith("wss") ? wsConnProvider : plainWsConnProvider) == null) {
          throw new IOException("WebSocket factory unavailable: " + name);
        }
        return (name.startsWith("wss") ? wsConnProvider : plainWsConnProvider).createConnection(name, 0, false);
      }

      throw new MalformedURLException("Unsupported scheme: " + name);
    }
    throw new MalformedURLException(name);
  }

  public Connection open(String uri, int mode) throws IOException {
    return open(uri);
  }

  public Connection open(String uri, int mode, boolean timeout) throws IOException {
    return open(uri);
  }

  /**
   * The opened connection is cast, so one that is not an InputConnection raises
   * ClassCastException; openInputStream returns this same data stream.
   */
  public DataInputStream openDataInputStream(String name) throws IOException {
    return ((InputConnection) open(name, Connector.READ)).openDataInputStream();
  }

  public DataOutputStream openDataOutputStream(String name) throws IOException {
    return ((OutputConnection) open(name, Connector.WRITE)).openDataOutputStream();
  }

  public InputStream openInputStream(String name) throws IOException {
    return openDataInputStream(name);
  }

  public OutputStream openOutputStream(String name) throws IOException {
    return openDataOutputStream(name);
  }
}
