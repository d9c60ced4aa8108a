package com.zalnoren.mprm.io.ssl.sa;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.io.ssl.SSLConnection;
import com.zalnoren.mprm.util.security.SecurityUtil;
import com.zalnoren.mprm.util.ssl.SSLSocketFactoryPS;
import com.zalnoren.mprm.util.tc.ThreadContext;

import java.io.IOException;
import java.net.Socket;
import java.util.Dictionary;
import java.util.StringTokenizer;

import javax.microedition.io.Connection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.osgi.service.io.ConnectionFactory;

public class SSLConnectionFactory
    implements ConnectionFactory
{
    /**
     * System property used for constructing of Secure Socket Factory.
     * The value of this property must be a {@link KeyManager}.
     * If this properter is not set the default secure socket factory will be used for
     * connection factory.
     */
    public static final String MPRM_SSLCONN_X509_SECURE_TOKEN = "mprm.sslconn.x509SecureToken"; //$NON-NLS-1$

    private SSLSocketFactory sslSockFactory;

    /**
     * The socket timeout
     */
    private int socketTimeout;

    /**
     * Enabled client cipher suites. This is the list of cryptographic ciphers, which might be used
     * for prpviding connection security by the client during SSL handshake.
     */
    private String[] enabledClientCipherSuites;

    /**
     * Enabled client SSL protocols. This is the list of SSL protocol versions,
     * which might be used for prpviding connection security by the client during SSL handshake.
     */
    private String[] enabledClientProtocols;

    /**
     * Constructs SSLConnectionFactory object and initializes the properties of
     * the connection
     */
    public SSLConnectionFactory() {
        Log.debug("FOUNDATION.SECURITY.SSL_CONNECTOR", "init"); //$NON-NLS-1$
        // Reads the system properties for SSL connection
        String str = System.getProperty("mprm.sslconn.timeout"); //$NON-NLS-1$
        // An unset or empty property falls back to 30000. A non-numeric value makes the
        // constructor throw NumberFormatException.
        if (str == null || str.length() == 0) {
            str = "30000"; //$NON-NLS-1$
        }
        socketTimeout = new Integer(str).intValue();

        // Set enabled client SSL protocols
        str = System.getProperty("mprm.sslconn.clientProtocols"); //$NON-NLS-1$
        // Stays null when the property is absent, so sockets keep their default protocols. An
        // empty value gives a zero-length array, which is still applied.
        if (str != null) {
            // Tokens are not trimmed, so "a, b" yields "a" and " b" with its leading space.
            StringTokenizer strTok = new StringTokenizer(str, ",");
            enabledClientProtocols = new String[strTok.countTokens()];
            for (int i = 0; i < enabledClientProtocols.length;) {
                enabledClientProtocols[i++] = strTok.nextToken();
            }
        }

        // Sets enables clients ciphers
        str = System.getProperty("mprm.sslconn.clientCiphers"); //$NON-NLS-1$
        if (str != null) {
            StringTokenizer strTok = new StringTokenizer(str, ",");
            enabledClientCipherSuites = new String[strTok.countTokens()];
            for (int i = 0; i < enabledClientCipherSuites.length;) {
                enabledClientCipherSuites[i++] = strTok.nextToken();
            }
        }
        // Sets new SSL socket Factory
        Object x509SecureToken = System.getProperties().get(MPRM_SSLCONN_X509_SECURE_TOKEN);
        // The token is read with getProperties().get, because it is a KeyManager object and
        // System.getProperty returns null for non-String values.
        Log.debug("FOUNDATION.SECURITY.SSL_CONNECTOR",
                  "Sets new SSL Socket Factory: x509SecureToken = ", x509SecureToken); //$NON-NLS-1$
        // A failure here is only logged and leaves sslSockFactory null, so connections without
        // thread-context managers get no factory.
        try {
            if (x509SecureToken == null) {
                sslSockFactory = new SSLSocketFactoryPS(
                    (SSLSocketFactory) SSLSocketFactory.getDefault());
            } else {
                SSLContext sc = SecurityUtil.getSSLContext("SSL"); //$NON-NLS-1$
                // Only the key side is set. Null trust managers and a null random make SSLContext
                // use its defaults.
                sc.init(new KeyManager[] {(KeyManager) x509SecureToken}, null, null);
                sslSockFactory = new SSLSocketFactoryPS(sc.getSocketFactory());
            }
        } catch (Exception e) {
            Log.error("FOUNDATION.SECURITY.SSL_CONNECTOR", e);
        }
    }

    /**
     * The mode and timeouts arguments are only logged. The read timeout always comes from
     * mprm.sslconn.timeout.
     */
    public Connection createConnection(String name, int mode, boolean timeouts)
        throws IOException
    {
        Log.debug("FOUNDATION.SECURITY.SSL_CONNECTOR", "Creating connection to " + name + //$NON-NLS-1$
                         ", mode = " + mode + ", timeouts = " + timeouts); //$NON-NLS-1$//$NON-NLS-2$
        if (name == null) {
            throw new IllegalArgumentException("The name should not be \"null\"!");
        }

        if (!name.startsWith("ssl")) {
            throw new IllegalArgumentException("The name should starts with \"ssl\"!");
        }

        // the host starts after the six-character scheme prefix
        int sep = name.indexOf(":", 6);
        // The search starts at index 6, which skips the scheme's own colon at index 3.
        if (sep == -1) {
            throw new IOException("Port is missing");
        }

        int port = Integer.parseInt(name.substring(sep + 1));
        if (sep == 6) { // it's server
            throw new IOException("Host is missing! (only ssl client is supported!");
        } else { // client
            return getSSLClientConnection(name.substring(6, sep), port);
        }
    }

    /**
     * Returns the socket factory given in the thread context, one built from the
     * key and trust managers there, or the default one of this factory.
     */
    private SSLSocketFactory getSocketFactory() throws IOException {
        KeyManager keyManager = null;
        TrustManager trustManager = null;
        Object dictionary = ThreadContext.getContext();
        // The context object must be a Dictionary, or the cast throws ClassCastException.
        if (dictionary != null) {
            // A ready factory in the context wins over any key or trust manager stored beside it.
            Object sockFactory = ((Dictionary) dictionary).get("sslSocketFactory");
            if (sockFactory != null) {
                return (SSLSocketFactory) sockFactory;
            }
            keyManager = (KeyManager) ((Dictionary) dictionary).get("keyManager");
            trustManager = (TrustManager) ((Dictionary) dictionary).get("trustManager");
        }
        if (keyManager == null && trustManager == null) {
            return sslSockFactory;
        }
        SSLContext sc;
        try {
            sc = SecurityUtil.getSSLContext("SSL"); //$NON-NLS-1$
            // A new context is built on every call, so nothing is cached between connections.
            sc.init(new KeyManager[] {keyManager},
                    trustManager == null ? null : new TrustManager[] {trustManager}, null);
            return sc.getSocketFactory();
        } catch (Exception e) {
            Log.debug("FOUNDATION.SECURITY.SSL_CONNECTOR", e);
            // Only the cause's text is kept in the IOException.
            throw new IOException(e.toString());
        }
    }

    /**
     * Create connection to client of type ssl
     *
     * @param host the host to connect.
     * @param port
     * @return the SSL connection
     * @throws IOException
     */
    private Connection getSSLClientConnection(String host, int port) throws IOException {
        SSLSocketFactory sockFactory = getSocketFactory();

        // Protocols and ciphers must be set here, before the socket is wrapped and used, since
        // SSLSocket applies them only to a handshake that has not started yet.
        Socket res = sockFactory.createSocket(host, port);
        boolean done = false;
        try {
            /**
             * Sets SSL protocols for current connection
             */
            if (enabledClientProtocols != null) {
                // A context-supplied factory may return a plain socket. The configured restrictions
                // then cannot be applied, and the call fails instead of connecting without them.
                if (res instanceof SSLSocket) {
                    ((SSLSocket) res).setEnabledProtocols(enabledClientProtocols);
                } else {
                    throw new IOException(
                        "The socket is not instance of SSLSocket! Can't set required protocols!"); //$NON-NLS-1$
                }
            }

            /**
             * Sets SSL cipher suites for current connection
             */
            if (enabledClientCipherSuites != null) {
                if (res instanceof SSLSocket) {
                    ((SSLSocket) res).setEnabledCipherSuites(enabledClientCipherSuites);
                } else {
                    throw new IOException(
                        "The socket is not instance of SSLSocket! Can't set required cipher suites!"); //$NON-NLS-1$
                }
            }
            Connection conn = new SSLConnection(res, socketTimeout);
            done = true;
            return conn;
        } finally {
            if (!done) {
                try {
                    res.close();
                } catch (IOException e) {
                    Log.debug("FOUNDATION.SECURITY.SSL_CONNECTOR", e);
                }
            }
        }
    }
}
