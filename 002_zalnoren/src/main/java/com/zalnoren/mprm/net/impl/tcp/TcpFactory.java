package com.zalnoren.mprm.net.impl.tcp;

import com.zalnoren.mprm.net.impl.Log;
import com.zalnoren.mprm.net.transport.URLParser;
import com.zalnoren.util.pool.ObjectPool;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.Connection;

import org.osgi.service.io.ConnectionFactory;

/**
 * Creates the connections of a protocol over TCP. A URL with a host ("ws://host:port/...")
 * opens a connection; a URL without one ("ws://:port") binds the local port. Buffers come from
 * the pool given; idle connections are pinged every pingTimeout ms and closed when nothing came
 * for closeTimeout ms.
 */
public abstract class TcpFactory implements ConnectionFactory {

	public final Log log;

	public final int defaultMtu;

	protected final int defaultPort;
	protected final int pingTimeout;
	protected final int closeTimeout;
	protected final boolean tcpNoDelay;
	private final ObjectPool buffersPool;
	private Timer timer;

	public TcpFactory(int defaultPort, int defaultMtu, int pingTimeout, int closeTimeout,
			boolean tcpNoDelay, ObjectPool buffersPool, Log log) {
		this.defaultPort = defaultPort;
		this.defaultMtu = defaultMtu;
		this.pingTimeout = pingTimeout;
		this.closeTimeout = closeTimeout;
		this.tcpNoDelay = tcpNoDelay;
		this.buffersPool = buffersPool;
		this.log = log;
	}

	/**
	 * @return a byte array of the pool, at least defaultMtu long
	 */
	public byte[] getBuffer() {
		try {
			return (byte[]) buffersPool.getObject();
		} catch (Exception e) {
			return new byte[defaultMtu];
		}
	}

	void releaseBuffer(byte[] buffer) {
		buffersPool.releaseObject(buffer);
	}

	public Connection createConnection(String url, int mode, boolean timeouts) throws IOException {
		checkURL(url);
		int port = URLParser.getIntPort(url, defaultPort);
		if (url.indexOf("://:") != -1) {
			TcpBinding binding = createTcpBinding(port);
			binding.url = url;
			binding.factory = this;
			return binding;
		}
		TcpConnection connection = createTcpConnection(URLParser.getHost(url), port, 0);
		connection.url = url;
		connection.open();
		return connection;
	}

	synchronized Timer getTimer() {
		if (timer == null) {
			timer = new Timer("TCP ping " + getProtocolScheme(), true);
		}
		return timer;
	}

	protected abstract TcpConnection createTcpConnection(String host, int remotePort, int localPort)
			throws IOException;

	protected abstract TcpBinding createTcpBinding(int localPort) throws IOException;

	/**
	 * Throws if the URL is not one of this protocol.
	 */
	protected abstract void checkURL(String url) throws IOException;

	protected abstract String getProtocolScheme();
}
