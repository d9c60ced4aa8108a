package com.zalnoren.mprm.net.impl.websocket.fw;

import com.zalnoren.mprm.net.impl.Log;
import com.zalnoren.mprm.net.impl.tcp.TcpBinding;
import com.zalnoren.mprm.net.impl.tcp.TcpConnection;
import com.zalnoren.mprm.net.impl.tcp.TcpFactory;
import com.zalnoren.util.pool.ObjectPool;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A class used to create and share bindings/connections for the
 * <code>FwWebSocketProtocol</code>.
 */

public class FwWebSocketFactory extends TcpFactory {
	/**
	 * Connection timeout in milliseconds. Shows how long to wait until a connection
	 * is established with the remote side of an outgoing connection
	 */
	private int connectTimeout = Integer.getInteger("mprm.tcp.connect_timeout", 0);
	
	/**
	 * Creates the factory with the given parameters.
	 */
	public FwWebSocketFactory(int defaultPort, int defaultMtu, int pingTimeout,
				int closeTimeout, boolean setTcpNoDelay, ObjectPool buffersPool, Log log) {
		super(defaultPort, defaultMtu, pingTimeout, closeTimeout,
						setTcpNoDelay, buffersPool, log);
	}

	/**
	 * Creates an <code>TcpConnection</code>.
	 * 
	 * @param 	host	DNS name or ip address (as a string) of the the remote host
	 * @param 	remotePort port on the remote host to which to connect
	 * @param 	localPort local port to which to bind
	 * @return	An <code>TcpConnection</code>.
	 * @throws	IOException	when an IO error occurs.
	 */
	protected TcpConnection createTcpConnection(String host, int remotePort, int localPort)
				throws IOException {
		// The socket is created and connected before the connection object exists, so a failed
		// connect throws without building a FwWebSocketConnection.
		return new FwWebSocketConnection(this, getSocket(host, remotePort, localPort));
	}

	/**
	 * Always throws, since the client-side WebSocket implementation does not
	 * support server bindings.
	 * 
	 * @param 	localPort	the local port to bind
	 * @throws  IOException always.
	 */
	protected TcpBinding createTcpBinding(int localPort) throws IOException {
		throw new IOException("Client-side WebSocket Transport implementation does not support binding");
	}
  
	/**
	 * Creates an Socket for the client connection.
	 * It uses the local port if defined.
	 * If the connection timeout property is set it uses the JSE 1.4+ API
	 * to connect with that timeout.
	 * 
	 * @param host the name of the host to which a socket should be created.
	 * @param port the TCP/UDP port number to which to create the socket.
	 * @param localPort the local port bound to the created socket.
	 * @return Socket to be used for the client connection
	 * @throws UnknownHostException in case the host name is not resolved
	 * @throws IOException in case when there is another I/O problem
	 */
	protected Socket getSocket(String host, int port, int localPort) throws UnknownHostException, IOException {
		// A timeout of zero, which is the default when the mprm.tcp.connect_timeout property is
		// unset, or a negative timeout takes the plain constructors below, and the connect then
		// waits with no timeout of its own.
		if(connectTimeout > 0) {
			return createSocketWithTimeout(host, port, localPort, connectTimeout);
		}
		// A positive local port is bound on any local address (null local address). Otherwise the
		// system chooses the local port.
		return localPort > 0
			 ? new Socket(host, port, null, localPort)
			 : new Socket(host, port);			 
	}
	
	/**
	 * Class lookups are cached lazily by the ternaries below. They are static and not
	 * synchronized, so concurrent callers can at worst repeat the lookup and store the same Class.
	 */
	static Class socketClass;
	static Class stringClass;
	
	/**
	 * Attempt to create a <code>Socket</code> that supports connection timeout.
	 * At the moment it makes all the calls (in the presented order) using reflection:
	 * <pre>
	 *     SocketAddress localSocketAddress = new InetSocketAddress(null, localPort);
	 *     SocketAddress remoteSocketAddress = new InetSocketAddress(host, port);
	 *     Socket socket = new Socket();
	 *     socket.bind(localSocketAddress);
	 *     socket.connect(remoteSocketAddress, timeout)
	 * </pre>  
	 * 
	 * <strong>NOTE:</strong> This call can be used only on devices compatible with
	 * JSE 1.4+.
	 *  
	 * @param host the name of the host to which a socket should be created.
	 * @param port the TCP/UDP port number to which to create the socket.
	 * @param localPort the local port bound to the created socket.
	 * @param timeout the amount of time in milliseconds to wait for the connection
	 * to be established by the remote side. 
	 * @return Socket to be used for the client connection
	 * @throws UnknownHostException in case the host name is not resolved
	 * @throws IOException in case when there is another I/O problem
	 */
	private Socket createSocketWithTimeout(String host, int port, int localPort, int timeout) throws IOException {
		try {
			// On a runtime without these classes this throws ClassNotFoundException. The Throwable
			// clause catches it, and it ends in the generic IOException at the bottom.
			Class socketAddressClass = Class.forName("java.net.SocketAddress");
			Class inetSocketAddressClass = Class.forName("java.net.InetSocketAddress");
			// The socket is left unconnected so that bind, when needed, runs before connect.
			Socket socket = new Socket();
			if(localPort > 0) {
				Class socketCls = (socketClass != null) ? socketClass : (socketClass = loadClass("java.net.Socket"));
				Method m = socketCls.getMethod("bind", socketAddressClass);
				Class cl = (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"));
				Object oSocketAddress = inetSocketAddressClass.getConstructor(cl, int.class).newInstance(null, new Integer(localPort));				
				m.invoke(socket, oSocketAddress);
			}
			Class socketCls = (socketClass != null) ? socketClass : (socketClass = loadClass("java.net.Socket"));
			Method m = socketCls.getMethod("connect", socketAddressClass, int.class);
			Class cl = (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"));
			Object oSocketAddress = inetSocketAddressClass.getConstructor(cl, int.class).newInstance(host, new Integer(port));				
			// The timeout is boxed because reflection takes the int parameter as an Integer. A
			// connect that exceeds it throws a SocketTimeoutException, and that arrives here
			// wrapped in InvocationTargetException.
			m.invoke(socket, oSocketAddress, new Integer(timeout));
			return socket;

		} catch(InvocationTargetException ite) {
			//this way of catching the error is used in order to avoid system dependent <code>catch</code> clauses
			Throwable thr = ite.getTargetException();
			thr.printStackTrace();
			// I/O failures from bind or connect, such as a timeout or a refused connection, are
			// rethrown unchanged. Any other target exception falls through to the generic
			// IOException below.
			if(thr instanceof IOException) {
				throw (IOException)thr;
			}
			//else there is system specific exception thrown
			//which should be mapped to IOException as specified
			//in the method specification
		} catch(Throwable t) {
			// Missing methods, constructor failures and every other error also end in the
			// IOException below.
			t.printStackTrace();
		}
		
		//Unable to create the socket, because either
		//the device is not compatible with J2SE 1.4+
		//or a system specific error occurred.
		throw new IOException("Setting of connection timeout is not supported on JVMS not " +
				"compatible with JSE 1.4+");
	}

	/**
	 * Checks that the URL starts with the scheme of this protocol.
	 */
	protected void checkURL(String url) throws IOException {
		if ( ! url.startsWith(getProtocolScheme() + ":") ) {
			throw new IOException("WebSocket can't be stacked on top of other protocols.");
		}
	}

	/**
	 * Returns the scheme corresponding to this protocol as "ws".
	 * 
	 */
	protected String getProtocolScheme() {
		return "ws";
	}

	/**
	 * Loads the named class, rethrowing a missing class as
	 * <code>NoClassDefFoundError</code>.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// The checked exception becomes an Error, so the inline ternary lookups need no try
			// block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
