package com.zalnoren.mprm.net.impl.websocket.fw;

import com.zalnoren.mprm.net.impl.Log;
import com.zalnoren.mprm.net.impl.tcp.TcpFactory;
import com.zalnoren.util.pool.ObjectCreator;
import com.zalnoren.util.pool.ObjectPool;

import java.io.IOException;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.io.ConnectionFactory;

/**
 * Registers a WebSocket factory as the ConnectionFactory of its scheme ("ws"; "wss" for the SSL
 * subclass), with the settings of the standalone transports: port 1502, 4096-byte buffers, a
 * ping after 90 s and a close after 180 s without data.
 */
public class FwWebSocketActivator implements BundleActivator {

	protected BundleContext bc;

	private Log log;

	public void start(BundleContext bc) throws Exception {
		this.bc = bc;
		log = getLog();
		final int mtu = 4096;
		FwWebSocketFactory factory = (FwWebSocketFactory) createTcpFactory(1502, mtu, 90000, 180000, true,
				new ObjectPool(new ObjectCreator() {
					public Object getInstance() throws Exception {
						return new byte[mtu];
					}
				}, 8, 8, 8), log);
		Hashtable props = new Hashtable();
		props.put("io.scheme", new String[] { factory.getProtocolScheme() });
		bc.registerService(ConnectionFactory.class.getName(), factory, props);
	}

	/**
	 * The factory's registration is removed by the framework.
	 */
	public void stop(BundleContext bc) throws Exception {
		log.close();
	}

	protected TcpFactory createTcpFactory(int defaultPort, int defaultMtu, int pingTimeout,
			int closeTimeout, boolean tcpNoDelay, ObjectPool pool, Log log) throws IOException {
		return new FwWebSocketFactory(defaultPort, defaultMtu, pingTimeout, closeTimeout, tcpNoDelay, pool, log);
	}

	protected Log getLog() throws Exception {
		return Log.getLog(bc, "GN.NET.WS", "ws");
	}
}
