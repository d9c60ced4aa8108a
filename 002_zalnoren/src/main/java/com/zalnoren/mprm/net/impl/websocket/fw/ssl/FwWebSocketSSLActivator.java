/*
 * Provides the SSL variant of the WebSocket activator. It builds an FwWebSocketSSLFactory from the
 * activator's bc field and logs under the wss tag.
 */
package com.zalnoren.mprm.net.impl.websocket.fw.ssl;

import com.zalnoren.mprm.net.impl.Log;
import com.zalnoren.mprm.net.impl.tcp.TcpFactory;
import com.zalnoren.mprm.net.impl.websocket.fw.FwWebSocketActivator;
import com.zalnoren.util.pool.ObjectPool;

import java.io.IOException;

public class FwWebSocketSSLActivator extends FwWebSocketActivator {
	 
  
  protected TcpFactory createTcpFactory(int defaultPort, int defaultMtu, int pingTimeout, 
  		int closeTimeout, boolean tcpNoDelay, ObjectPool pool, Log log) throws IOException {
	  try {
		  return new FwWebSocketSSLFactory(defaultPort, defaultMtu, pingTimeout, closeTimeout, tcpNoDelay, pool, log, bc);
	  } catch(Exception e) {
		  // Any construction failure, such as a missing SSL algorithm or a key management error,
		  // becomes an IOException that carries only the original exception's text.
		  throw new IOException(e.toString());
	  }
  }

  protected Log getLog() throws Exception {
    return Log.getLog(bc, "GN.NET.WSS", "wss");
  }
  
}
