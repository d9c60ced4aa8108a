package com.zalnoren.mprm.util.ssl;

import com.zalnoren.mprm.debug.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class allows SSL client code to use proxy for HTTP tunneling and/or to set
 * cipher suites, protocols and socket timeout on the created sockets.
 */
public class SSLSocketFactoryPS extends SSLSocketFactory {

	/**
	 * Category constant.
	 */
    public static final String CAT = "FOUNDATION.SECURITY.SSL.SOCKET_FACTORY_PROXY_SUPPORT";

    /**
     * System property to set proxy host.
     */
    public static final String PROXY_HOST = "mprm.ssl.proxyHost";
    
    /**
     * System property to set proxy port.
     */
    public static final String PROXY_PORT = "mprm.ssl.proxyPort";

    /**
     * System property to set proxy new line.
     */
    public static final String PROXY_UNIX_NEW_LINE = "mrpm.ssl.proxyUnixNewLine";

    /**
     * System property to set cipher suites.
     */
    public static final String CIPHER_SUITES = "mprm.ssl.client.cipherSuites";

    /**
     * System property to set protocols.
     */
    public static final String PROTOCOLS = "mprm.ssl.client.protocols";

    /**
     * System property to set socket timeout.
     */
    public static final String SO_TIMEOUT = "mprm.ssl.client.soTimeout";

    
    /** the {@link SSLSocketFactory} used for the wrapping */
    private SSLSocketFactory factory;
    
    /** the proxy host */
    private String proxyHost = null;
    
    /** the proxy port */
    private int proxyPort = -1;
    
    /** the unix new line */
    private boolean unixNewLine;

    /** the enabled cipher suites */
    private String[] enabledCipherSuites;
    
    /** the enabled protocols */
    private String[] enabledProtocols;
    
    /** the socket timeout */
    private int soTimeout;

    
    /**
     * The constructor allows to tunnel the connection through proxy.
     * The parameters of the proxy are get from the system properties:
     * {@link #PROXY_HOST} and {@link #PROXY_PORT}, the
     * {@link #PROXY_UNIX_NEW_LINE} property specifies whether Unix new line
     * should be used (when HTTP tunneling is used). The default value is
     * <code>false</code>.
     * 
     * @param sslFactory
     *            the underlying {@link SSLSocketFactory}
     */
    public SSLSocketFactoryPS(SSLSocketFactory sslFactory) {
        // Every setting comes from system properties: proxy, cipher suites, protocols and timeout.
        // A timeout of -1 defers to mprm.ssl.client.soTimeout, which defaults to -1, meaning
        // sockets keep their own timeout.
        this(sslFactory, true, null, -1, false, true, null, true, null, -1);
    }

    /**
     * The same as {@link #SSLSocketFactoryPS(SSLSocketFactory)} except
     * that <code>enabledCipherSuites</code> is used when the socket is created.
     * 
     * @param sslFactory
     *            the SSLSocketFactory to be wrapped
     * @param enabledClientCipherSuites
     *            the desired cipher suites
     */
    public SSLSocketFactoryPS(SSLSocketFactory sslFactory,
        String[] enabledClientCipherSuites) {
        // Only the cipher suites come from the argument. A null array means no suites are forced
        // on the socket.
        this(sslFactory, true, null, -1, false, false, enabledClientCipherSuites, true, null, -1);
    }

    /**
     * The same as {@link #SSLSocketFactoryPS(SSLSocketFactory)} except
     * that a socket timeout in milliseconds is specified.
     * 
     * @param sslFactory
     *            the SSLSocketFactory to be wrapped
     * @param timeout
     *            the timeout
     */
    public SSLSocketFactoryPS(SSLSocketFactory sslFactory, int timeout) {
        // A negative timeout here still falls back to the property. For example, -1 with the
        // property set to 5000 gives 5000, while an unparseable property gives -1.
        this(sslFactory, true, null, -1, false, true, null, true, null, timeout);
    }

    
    /**
     * The same as {@link #SSLSocketFactoryPS(SSLSocketFactory)} except
     * that cipher suites and a socket timeout are specified.
     * 
     * @param sslFactory
     *            the SSLSocketFactory to be wrapped
     * @param enabledClientCipherSuites
     *            the desired cipher suites
     * @param timeout
     *            the timeout
     */
    public SSLSocketFactoryPS(SSLSocketFactory sslFactory,
        String[] enabledClientCipherSuites, int timeout) {
        this(sslFactory, true, null, -1, false, false, enabledClientCipherSuites, true, null, timeout);
    }

    
    /**
     * Use the parameters for tunneling via proxy and the system properties for
     * cipher suites, protocols and timeout.
     * 
     * @param sslFactory
     *            the SSLSocketFactory to be wrapped
     * @param proxyHost
     *            proxy host
     * @param proxyPort
     *            proxy port
     * @param unixNewLine
     *            whether to use Unix new line
     */
    public SSLSocketFactoryPS(SSLSocketFactory sslFactory, String proxyHost,
        int proxyPort, boolean unixNewLine) {
        // Explicit proxy settings are used. A proxyPort of -1 disables tunneling whatever
        // proxyHost is.
        this(sslFactory, false, proxyHost, proxyPort, unixNewLine, true, null, true, null, -1);
    }

    /**
     * The same as {@link #SSLSocketFactoryPS(SSLSocketFactory, String, int, boolean)} except
     * parameter <code>enabledCipherSuites</code> is used to enable
     * specific cipher suites.
     * 
     * @param sslFactory
     *            the SSLSocketFactory to be wrapped
     * @param proxyHost
     *            proxy host
     * @param proxyPort
     *            proxy port
     * @param unixNewLine
     *            whether to use Unix new line
     * @param enabledClientCipherSuites
     *            the desired cipher suites
     */
    public SSLSocketFactoryPS(SSLSocketFactory sslFactory, String proxyHost,
        int proxyPort, boolean unixNewLine, String[] enabledClientCipherSuites) {
        this(sslFactory, false, proxyHost, proxyPort, unixNewLine, false, enabledClientCipherSuites, true, null, -1);
    }


    /**
     * The same as {@link #SSLSocketFactoryPS(SSLSocketFactory, String, int, boolean)}
     * except that a timeout (ms.) is specified.
     * 
     * @param sslFactory
     *            the SSLSocketFactory to be wrapped
     * @param proxyHost
     *            proxy host
     * @param proxyPort
     *            proxy port
     * @param unixNewLine
     *            whether to use Unix new line
     * @param soTimeout
     *            the socket timeout
     */
    public SSLSocketFactoryPS(SSLSocketFactory sslFactory, String proxyHost,
        int proxyPort, boolean unixNewLine, int soTimeout) {
        this(sslFactory, false, proxyHost, proxyPort, unixNewLine, true, null, true, null, soTimeout);
    }


    /**
     * The same as {@link #SSLSocketFactoryPS(SSLSocketFactory, String, int, boolean)}
     * except that the cipher suites are enabled, the protocols set and a
     * timeout (ms.) is specified.
     *
     * @param sslFactory
     *            the SSLSocketFactory to be wrapped
     * @param proxyHost
     *            proxy host
     * @param proxyPort
     *            proxy port
     * @param unixNewLine
     *            whether to use Unix new line
     * @param enabledClientCipherSuites
     *            the cipher suites to be enabled
     * @param enabledProtocols
     *            the desired protocols
     * @param soTimeout
     *            the socket timeout in ms.
     */
    public SSLSocketFactoryPS(SSLSocketFactory sslFactory, String proxyHost,
        int proxyPort, boolean unixNewLine, String[] enabledClientCipherSuites, String[] enabledProtocols, int soTimeout) {
        // Only the timeout can still come from system properties, and only when soTimeout is
        // negative.
        this(sslFactory, false, proxyHost, proxyPort, unixNewLine, false, enabledClientCipherSuites, false, enabledProtocols, soTimeout);
    }

    /**
     * Private full constructor. If tunnel using the proxy parameters from the
     * system properties, then the provided
     * <code>proxyHost, proxyPort, unixNewLine</code> are unimportant.
     * 
     * @param sslFactory
     *            the SSLSocketFactory to be wrapped
     * @param systemProxy
     *            whether the proxy settings come from the system properties
     * @param proxyHost
     *            proxy host
     * @param proxyPort
     *            proxy port
     * @param unixNewLine 
     *            whether to use Unix new line
     * @param systemCipherSuites
     *            whether the system cipher suites should be used
     * @param enabledClientCipherSuites
     *            the cipher suites to be enabled
     * @param systemProtocols
     *            whether the system protocols should be used
     * @param enabledProtocols
     *            the protocols to be enabled
     * @param soTimeout
     *            the socket timeout in ms., negative to use the system property
     */
    private SSLSocketFactoryPS(SSLSocketFactory sslFactory, boolean systemProxy, String proxyHost,
        int proxyPort,
		boolean unixNewLine,
		boolean systemCipherSuites,
		String[] enabledClientCipherSuites,
		boolean systemProtocols,
		String[] enabledProtocols,
		int soTimeout) {
		
        // The wrapped factory is used for every socket and for both cipher suite queries, so it
        // must not be null.
        this.factory = sslFactory;
        
        // proxy
        if (systemProxy) {
            // Tunneling needs both the host property and a parseable port property. If either is
            // missing, proxyPort stays -1 and connections go direct.
            this.proxyHost = System.getProperty(PROXY_HOST);
            if (this.proxyHost != null) {
                final String str = System.getProperty(PROXY_PORT);
                if (str != null) {
                    try {
                        this.proxyPort = Integer.parseInt(str);
                        // This is read only after the port parsed, so a bad port also leaves
                        // unixNewLine false.
                        this.unixNewLine = Boolean.getBoolean(PROXY_UNIX_NEW_LINE);
                    } catch (Exception e) {
                        // The failure is logged, not thrown, and the factory still works for
                        // direct connections.
                        Log.warning(CAT, "Can't set the proxy port! Will not use proxy!", e);
                    }
                } 
            } 
        } else {
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
            this.unixNewLine = unixNewLine;
        }
        
        // cipher-suites
        if (systemCipherSuites) {
            final String s = System.getProperty(CIPHER_SUITES);
            if (s != null) {
                // Tokens are comma separated and trimmed, and StringTokenizer skips empty tokens,
                // so " A ,,B " gives {"A", "B"}. An empty property gives a zero-length array,
                // which is not null and is still applied in prepareSocket.
                final StringTokenizer strTok = new StringTokenizer(s, ",");
                enabledCipherSuites = new String[strTok.countTokens()];
                for (int i = 0; i < enabledCipherSuites.length;) {
                    enabledCipherSuites[i++] = strTok.nextToken().trim();
                }
            }
        } else {
            this.enabledCipherSuites = enabledClientCipherSuites;
        }

        // protocols
        if (systemProtocols) {
            final String s = System.getProperty(PROTOCOLS);
            if (s != null) {
                // This parses the protocol list the same way as the cipher suites, with the same
                // empty-property result.
                final StringTokenizer strTok = new StringTokenizer(s, ",");
                this.enabledProtocols = new String[strTok.countTokens()];
                for (int i = 0; i < this.enabledProtocols.length;) {
                    this.enabledProtocols[i++] = strTok.nextToken().trim();
                }
            }
        } else {
            this.enabledProtocols = enabledProtocols;
        }

        
        // timeout 
        this.soTimeout = soTimeout < 0 ? Integer.getInteger(SO_TIMEOUT, -1).intValue() : soTimeout;

        
        // information messages
        if (this.proxyPort == -1) {
            // proxyPort == -1 is the single "no proxy" marker; createProxySocket checks the same
            // value.
            Log.debug(CAT, "Create SSLSocketFactory - no tunneling via proxy.");
        } else {
            Log.debug(CAT, "Create SSLSocketFactory - tunnels via proxy "
                + this.proxyHost + ":" + String.valueOf(this.proxyPort)
                + "(uninxNewLine=" + String.valueOf(this.unixNewLine)
                + ", timeout=" + String.valueOf(this.soTimeout) + ")");
        }
    }

    /** @see SSLSocketFactory#createSocket() */
    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket is configured now and never tunnelled, because the caller
        // connects it later.
        return prepareSocket(factory.createSocket());
    }

	/** @see SSLSocketFactory#createSocket(Socket, String, int, boolean) */
	@Override
	public Socket createSocket(final Socket s, String host, int port, boolean autoClose)
		throws IOException {
		// Layering over an existing socket never goes through the proxy; how s was connected is up
		// to the caller.
		return prepareSocket(factory.createSocket(s, host, port, autoClose));
	}

    /** @see SSLSocketFactory#getDefaultCipherSuites() */
    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    /** @see SSLSocketFactory#getSupportedCipherSuites() */
    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    /** @see SSLSocketFactory#createSocket(String, int) */
    @Override
    public Socket createSocket(
        String host, int port) 
        throws IOException, UnknownHostException {
        // A null result means no proxy is configured. A proxy failure throws instead of falling
        // back to a direct connection.
        Socket socket = createProxySocket(host, port, null, 0);
        if (socket == null) {
            socket = factory.createSocket(host, port);
        }
        return prepareSocket(socket);
    }

    /** @see SSLSocketFactory#createSocket(InetAddress, int) */
    @Override
    public Socket createSocket(
        InetAddress host, int port) 
        throws IOException {
        // The proxy receives the name from getHostName, which may need a reverse lookup when the
        // address was built from a literal IP.
        Socket socket = createProxySocket(host.getHostName(), port, null, 0);
        if (socket == null) {
            socket = factory.createSocket(host, port);
        }
        return prepareSocket(socket);
    }

    /** @see SSLSocketFactory#createSocket(String, int, InetAddress, int) */
    @Override
    public Socket createSocket(
        String host, int port, 
        InetAddress localHost, int localPort) 
        throws IOException, UnknownHostException {
        Socket socket = createProxySocket(host, port, localHost, localPort);
        if (socket == null) {
            socket = factory.createSocket(host, port, localHost, localPort);
        }
        return prepareSocket(socket);
    }

    /** @see SSLSocketFactory#createSocket(InetAddress, int, InetAddress, int) */
    @Override
    public Socket createSocket(
        InetAddress address, int port, 
        InetAddress localAddress, int localPort)
        throws IOException {
        Socket socket = createProxySocket(address.getHostName(), port, localAddress, localPort);
        if (socket == null) {
            socket = factory.createSocket(address, port, localAddress, localPort);
        }
        return prepareSocket(socket);
    }
    
    
    /**
     * Sets the socket timeout and the configured cipher suites and protocols.
     * 
     * @param socket
     *            the socket to be activated
     * @return the passed socket
     * @throws IOException
     *             if there is a problem with socket configuration
     */
    private Socket prepareSocket(final Socket socket) throws IOException {
        // timeout
        if (soTimeout >= 0) {
            // A negative timeout leaves the socket's own setting, and 0 makes reads wait
            // indefinitely. A failure to set the timeout is only logged.
            try {
                socket.setSoTimeout(soTimeout);
            } catch (Exception e) {
                Log.warning(CAT, e);
            }
        }
        
        boolean prepared = false;
        try {
        // cipher suites
        if (this.enabledCipherSuites != null) {
            // Suites and protocols can only be set on an SSLSocket. Any other socket from the
            // wrapped factory is rejected rather than returned unconfigured.
            if (socket instanceof SSLSocket) {
                final SSLSocket sslSocket = (SSLSocket) socket;
              	sslSocket.setEnabledCipherSuites(enabledCipherSuites);
                
            } else {
                throw new IOException("The socket is not instance of SSLSocket!");
            }
        }
        
        // protocols
        if (this.enabledProtocols != null) {
            if (socket instanceof SSLSocket) {
                final SSLSocket sslSocket = (SSLSocket) socket;
              sslSocket.setEnabledProtocols(enabledProtocols);
            } else {
                throw new IOException("The socket is not instance of SSLSocket!");
            }
        }

        
            prepared = true;
        } finally {
            if (!prepared) {
                closeQuietly(socket);
            }
        }
        return socket;
    }

    /**
     * Closes the socket, logging any failure.
     * 
     * @param socket
     *            the socket to be closed
     */
    private static void closeQuietly(final Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Log.warning(CAT, e);
        }
    }

    /**
     * Creates proxy socket over which the SSL communication will be done.
     * 
     * @param host
     *            the end host
     * @param port
     *            the end port
     * @param localAddress
     *            the local address
     * @param localPort
     *            the local port
     * @return the SSL socket over the proxy tunnel if proxy is used for SSL
     *         connection or <code>null</code> otherwise
     * @throws IOException
     *             if there is a problem with the proxy
     */
    private Socket createProxySocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException {
        if (proxyPort == -1) {
            Log.debug(CAT, "Create SSLSocket - no tunneling via proxy.");
            return null;
        }
        
        Socket proxySocket = null;
        // The local address and port bind the connection to the proxy, not to the end host.
        if (localAddress == null) {
            proxySocket = new Socket(proxyHost, proxyPort);
        } else {
            proxySocket = new Socket(proxyHost, proxyPort, localAddress, localPort); 
        }
        
        boolean layered = false;
        try {
        // The CONNECT exchange must finish before the SSL layer is added, because the SSL
        // handshake runs over the same stream that carries the proxy reply.
        tunnelViaProxy(proxySocket, host, port);
        // Passing autoClose true below means closing the SSL socket also closes proxySocket.
        Log.debug(CAT, "Create SSLSocket (", host + ":" + String.valueOf(port), ") - tunnels via proxy ", proxyHost + ":" + String.valueOf(proxyPort), "(uninxNewLine=", String.valueOf(unixNewLine), ")");
        
        // create the SSL socket layered over the tunnelled proxy socket
        final Socket sslSocket = factory.createSocket(proxySocket, host, port, true);
        layered = true;
        return sslSocket;
        } finally {
            if (!layered) {
                closeQuietly(proxySocket);
            }
        }
    }


    /**
     * Makes the handshake with the proxy to create a tunnel.
     * 
     * @param proxySocket
     *            the proxy socket that will be used
     * @param host
     *            the end host towards which the tunnel is made
     * @param port
     *            the end port
     * @throws IOException
     *             if there is a problem with the proxy
     */
    private void tunnelViaProxy(
        Socket proxySocket, 
        String host, int port) 
        throws IOException {
		// The request goes out in one write and is flushed, so the proxy has the complete header
		// block before the read below blocks.
		OutputStream out = proxySocket.getOutputStream();
		out.write(getBytes(host, port));
        out.flush();

        // read the first line of the answer and skip the remaining headers
        boolean firstLineRead = false;
        // Only the first 256 bytes of the status line are kept. Longer lines are truncated, and
        // the bytes of later header lines are read but discarded.
        int firstLineLen = 0;
        byte[] firstLineBytes = new byte[256];
        InputStream is = proxySocket.getInputStream();
        int newLinesRead = 0;
        loop: 
        for (;;) {
            // Reading one byte at a time consumes exactly the proxy's header block, so no bytes
            // after it are taken before the SSL layer reads the stream.
            int i = is.read();
            switch (i) {
                case -1:
                    // EOF before the blank line means the proxy closed the connection. It is
                    // reported as EOFException, which is an IOException.
                    throw new EOFException("Unexpected EOF from proxy");
                case '\n':
                    firstLineRead = true;
                    // Two '\n' with only '\r' between them mark the blank line that ends the
                    // headers, so both "\r\n\r\n" and "\n\n" endings are accepted. Any other byte
                    // resets the count.
                    if (++newLinesRead == 2) {
                        break loop;
                    }
                    break;
                case '\r':
                    break;
                default:
                    newLinesRead = 0;
                    if (!firstLineRead && (firstLineLen < firstLineBytes.length)) {
                        firstLineBytes[firstLineLen++] = (byte) i;
                    }
                    break;
            }
        }

        String firstLineString;
        try {
            // If the JVM has no charset with this name, the platform default charset decodes the
            // line instead.
            firstLineString = new String(firstLineBytes, 0, firstLineLen, "ASCII7");
        } catch (UnsupportedEncodingException uee) {
            firstLineString = new String(firstLineBytes, 0, firstLineLen);
        }
        
        // Any "200" anywhere in the status line counts as success, for example "HTTP/1.0 200
        // Connection established".
        if (firstLineString.toLowerCase().indexOf("200") == -1) {
            throw new IOException(
                "Unable to tunnel through " +
                        "proxy. Proxy returns \"" +
                        firstLineString + "\"");
        }
    }

    /**
     * Builds tunnel request message.
     * 
     * @param host
     *            endpoint host
     * @param port
     *            endpoint port
     * @return tunnel request message
     */
    private byte[] getBytes(String host, int port) {
        // The request line has the form "CONNECT host:port HTTP/1.0", so host "h" and port 443
        // give "CONNECT h:443 HTTP/1.0".
        StringBuffer finalmes = new StringBuffer("CONNECT ");

        finalmes.append(host);
        finalmes.append(':');
        finalmes.append(port);

        // unixNewLine selects bare "\n" for every header line, including the final blank line.
        // Otherwise "\r\n" is used throughout.
        if (unixNewLine) {
            finalmes.append(" HTTP/1.0\n"
                +
                "User-Agent: "
                + "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)\n"
                + "Host: "
                + host
                +
                "\n"
                +
                "Content-Length: 0\nProxy-Connection: Keep-Alive\nPragma: no-cache\n\n");
        } else {
            finalmes.append(" HTTP/1.0\r\n"
                +
                "User-Agent: "
                + "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)\r\n"
                + "Host: "
                + host
                +
                "\r\n"
                +
                "Content-Length: 0\r\nProxy-Connection: Keep-Alive\r\nPragma: no-cache\r\n\r\n");
        }

        // The request is encoded with the platform default charset, so the bytes sent for a
        // non-ASCII host name depend on that setting.
        return finalmes.toString().getBytes();
    }
}
