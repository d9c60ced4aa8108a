package com.zalnoren.mprm.io.ssl;

import com.zalnoren.mbs.impl.services.io.util.AbstractConnectionNotifier;
import com.zalnoren.mprm.debug.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

/**
 * The SSLConnection class acts as an adapter between the Socket CLDC class and
 * the StreamConnection MIDP interface.
 */
public class SSLConnection extends AbstractConnectionNotifier implements StreamConnection {

    /** Log category */
    public static final String CAT = "FOUNDATION.SECURITY.SSL_CONNECTOR";

    /** Configure the socket time out option */
    public static final String SOCKET_TIME_OUT = "mprm.sslconn.timeout";

    /** Sets the Ciphers supported by the client. */
    public static final String CLIENT_ENABLED_CIPHERS = "mprm.sslconn.clientCiphers";

    /** Sets the protocols supported by the client. */
    public static final String CLIENT_ENABLED_PROTOCOLS = "mprm.sslconn.clientProtocols";
    /** The connected socket */
    private Socket socket;

    /**
     * Creates a new SSLConnection instance based on the input socket.
     *
     * @param sock
     *            A valid Socket for this stream connection.
     * @param soTimeout
     *            The socket time out initial value. If it is less than 0, then
     *            timeout is not set.
     * @throws SocketException
     */
    public SSLConnection(Socket sock, int soTimeout) throws SocketException {
        // The four endpoint entries are recorded before any timeout is applied.
        this.socket = sock;
        setInfo("local_address", sock.getLocalAddress().getHostAddress());
        setInfo("local_port", String.valueOf(sock.getLocalPort()));
        setInfo("address", sock.getInetAddress().getHostAddress());
        setInfo("port", String.valueOf(sock.getPort()));
        // A negative value leaves the socket's own timeout in place and records no "timeout"
        // entry. Zero is passed on and means no timeout for a Socket.
        if (soTimeout >= 0) {
            sock.setSoTimeout(soTimeout);
            // Records the value read back from the socket, not the argument.
            setInfo("timeout", String.valueOf(sock.getSoTimeout()));
        }
    }

    /**
     * Closes this connection and releases the underlying Socket's resources.
     */
    public synchronized void close() {
        // notifyClosed runs first, and a failure there is only logged so the socket is still
        // closed.
        try {
            notifyClosed();
        } catch (Exception ex) {
            Log.debug(CAT, ex);
        }
        if (socket != null) {
            try {
                Log.debug(CAT, "Closing SSLConnection " + socket + " ...");
                socket.close();
                Log.debug(CAT, "SSLConnection " + socket + " is closed.");
                // Reached only when close succeeded. If close throws, socket stays set and a later
                // close tries again.
                socket = null;
            } catch (Exception ex) {
                Log.debug(CAT, ex);
            }
        } else {
            Log.debug(CAT, "Socket is already closed!");
        }
    }

    /**
     * Returns a DataInputStream for this connection.
     *
     * @return A DataInputStream for this connection.
     * @throws java.io.IOException
     *             If connection is closed.
     */
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    /**
     * Returns a InputStream from the underlying Socket for this connection.
     *
     * @return An InputStream for this connection.
     * @throws java.io.IOException
     *             If connection is closed.
     */
    public InputStream openInputStream() throws IOException {
        // A closed connection ends in a "Socket is closed!" IOException; a failing getInputStream
        // ends in an IOException that carries the original error as its cause.
        if (null != socket) {
            try {
                return socket.getInputStream();
            } catch (Exception ex) {
                throw new IOException("Could not open input stream", ex);
            }
        }
        throw new IOException("Socket is closed!");
    }

    /**
     * Returns a DataOutputStream for this connection.
     *
     * @return A DataOutputStream for this connection.
     * @throws java.io.IOException
     *             If connection is closed.
     */
    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    /**
     * Returns a OutputStream from the underlying Socket for this connection.
     *
     * @return An OutputStream for this connection.
     * @throws java.io.IOException
     *             If connection is closed.
     */
    public OutputStream openOutputStream() throws IOException {
        if (null != socket) {
            try {
                return socket.getOutputStream();
            } catch (Exception ex) {
                throw new IOException("Could not open output stream", ex);
            }
        }
        throw new IOException("Socket is closed!");
    }

    protected Connection getConnection() {
        return this;
    }

    protected String getURL() {
        // A local copy is taken because this method is not synchronized. A concurrent close can
        // null the field between the check and its use.
        Socket sock = this.socket;
        if (null == sock) {
            return "";
        }

        return "ssl://" + sock.getInetAddress().getHostAddress() + ":" + sock.getPort();
    }

    /**
     * Only the "timeout" key is applied, to the socket; the previous value is returned.
     */
    public Object put(Object key, Object value) {
        // The previous entry is returned for every key. Only "timeout" is ever changed, and any
        // other key is ignored.
        Object result = get(key);
        if ("timeout".equals(key) && null != this.socket) {
            try {
                // value must be an Integer. Any other type, or a socket error, is swallowed, and
                // the stored entry stays as it was.
                this.socket.setSoTimeout(((Integer) value).intValue());
                // Stores the Integer itself, whereas the constructor stores a String.
                setInfo("timeout", value);
            } catch (Exception e) {
            }
        }
        return result;
    }
}
