package com.zalnoren.mprm.rac.spi.impl.standalone.io;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import org.osgi.service.io.ConnectionFactory;
import org.osgi.service.io.ConnectorService;

public class Connector implements ConnectorService {
	private static final String SCHEME = "socket";
	private static final String SSL_SCHEME = "ssl";
	private static final String STREAM_SCHEME = "stream";

	/**
	 * Both are null until their scheme is first opened; after a successful load they are reused
	 * for later calls.
	 */
	private ConnectionFactory sslConnectionFactory, streamConnectionFactory;
	/**
	 * Used only as the constructor argument of the stream factory.
	 */
	private ThreadPoolManager threadPool;

	public Connector(ThreadPoolManager threadPool) {
		this.threadPool = threadPool;
	}

	public Connection open(String uri) throws IOException {
		// A case-sensitive prefix test; any other URI raises IllegalArgumentException rather than
		// IOException.
		if (!uri.startsWith(SCHEME + "://") && !uri.startsWith(SSL_SCHEME + "://") && !uri.startsWith(STREAM_SCHEME + "://")) {
			throw new IllegalArgumentException("URL must start with \"" + SCHEME + "://\" or \"" + SSL_SCHEME + "://\" or \""
					+ STREAM_SCHEME + "://\"");
		}

		if (uri.startsWith(SSL_SCHEME + "://")) {
			if (sslConnectionFactory == null) {
				try {
					sslConnectionFactory = (ConnectionFactory) Class.forName("com.zalnoren.mprm.io.ssl.sa.SSLConnectionFactory")
							.newInstance();
				} catch (Exception e) {
					throw new IOException("SSL Connection Factory is unavailable!");
				}
			}
			return sslConnectionFactory.createConnection(uri, Connector.READ_WRITE, true);
		}

		if (uri.startsWith(STREAM_SCHEME + "://")) {
			if (streamConnectionFactory == null) {
				try {
					Class streamConnFactoryClass = Class
                            .forName("com.zalnoren.mprm.net.impl.streams.sa.StandaloneStreamAdapterFactory");
					// The stream factory class must offer a public constructor taking a
					// ThreadPoolManager.
					Constructor consrt = streamConnFactoryClass.getConstructor(new Class[] {ThreadPoolManager.class});
					streamConnectionFactory = (ConnectionFactory) consrt.newInstance(new Object[] {threadPool});
				} catch (Exception e) {
                    Log.error("SYSTEM.RAC", e);
				 
					throw new IOException("Stream Connection Factory is unavailable! Details: " + e);
				}
			}
			return streamConnectionFactory.createConnection(uri, Connector.READ_WRITE, true);
		}

		String name = uri.substring(SCHEME.length() + 3);
		int pos = name.indexOf(":");
		if (pos == -1) {
			throw new IOException("URL must contains \":\"");
		}

		String host = name.substring(0, pos);
		// Everything after the first colon must be a decimal number, otherwise
		// NumberFormatException is thrown.
		int port = new Integer(name.substring(pos + 1)).intValue();
		if (host.length() == 0) {
			// A timeout of 0 makes the listener fall back to the mbs.io.socketTimeout property.
			return new ServerSocketConnection(uri, port, 0);
		} else {
			return new SocketConnection(uri, host, port, 0, READ_WRITE);
		}
	}

	public Connection open(String uri, int mode) throws IOException {
		return open(uri);
	}

	public Connection open(String uri, int mode, boolean timeout) throws IOException {
		return open(uri);
	}

	public DataInputStream openDataInputStream(String name) throws IOException {
		// The cast needs a URI that yields an InputConnection, such as an outgoing socket; a
		// listening URI yields a connection notifier, which fails the cast.
		return ((InputConnection) open(name, Connector.READ)).openDataInputStream();
	}

	public DataOutputStream openDataOutputStream(String name) throws IOException {
		return ((OutputConnection) open(name, Connector.WRITE)).openDataOutputStream();
	}

	public InputStream openInputStream(String name) throws IOException {
		// Returns the data stream itself, typed as a plain stream.
		return openDataInputStream(name);
	}

	public OutputStream openOutputStream(String name) throws IOException {
		return openDataOutputStream(name);
	}
}
