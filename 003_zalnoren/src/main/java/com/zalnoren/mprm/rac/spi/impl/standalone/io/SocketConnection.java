/*
 * Wraps a java.net.Socket as a StreamConnection, either by connecting to a host or by adopting a
 * socket that a listener accepted. It records the local and remote address and port as connection
 * info, and registers itself in SocketBase under its local port string until close() removes it.
 * Stream access is allowed only while the connection is open and only in directions permitted by
 * the mode bits.
 */
package com.zalnoren.mprm.rac.spi.impl.standalone.io;

import com.zalnoren.mbs.impl.services.io.util.AbstractConnectionNotifier;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

class SocketConnection extends AbstractConnectionNotifier implements
		StreamConnection {
	private final Socket socket;
	private final int mode;
	private final String urlStr;
	private boolean closed;


    SocketConnection(String uri, String host, int port, int timeout, int mode) throws IOException {
		// Connects inside the constructor; a failure throws before anything is registered.
		socket = new Socket(host, port);
		closed = false;
		this.mode = mode;
		setInfo("local_address", socket.getLocalAddress().getHostAddress());
		setInfo("local_port", String.valueOf(socket.getLocalPort()));
		setInfo("address", socket.getInetAddress().getHostAddress());
		setInfo("port", String.valueOf(socket.getPort()));

		if (timeout > 0) {
			socket.setSoTimeout(timeout);
			setInfo("timeout", String.valueOf(socket.getSoTimeout()));
		}
		this.urlStr = uri;
		// The key is the local port string that was just stored, which is the same key close()
		// removes.
		SocketBase.add(this.get("local_port"), this);
	}

	SocketConnection(Socket socket) {
		closed = false;
		this.socket = socket;
		// Accepted sockets are always read-write.
		this.mode = Connector.READ_WRITE;
		setInfo("local_address", socket.getLocalAddress().getHostAddress());
		setInfo("local_port", String.valueOf(socket.getLocalPort()));
		setInfo("address", socket.getInetAddress().getHostAddress());
		setInfo("port", String.valueOf(socket.getPort()));
		this.urlStr = SocketBase.scheme + "://"
				+ socket.getInetAddress().getHostAddress() + ":"
				+ socket.getPort();
		SocketBase.add(this.get("local_port"), this);
	}

	/**
	 * Only "timeout" is applied; it must be an Integer, and other keys are not stored.
	 */
	public Object put(Object key, Object value) {
		Object oldValue = this.get(key);

		if ("timeout".equals(key)) {
			try {
				socket.setSoTimeout(((Integer) value).intValue());
				setInfo("timeout", value);
			} catch (IOException ignore) {
			}
		}

		return oldValue;
	}

	protected String getURL() {
		return this.urlStr;
	}

	protected Connection getConnection() {
		return this;
	}

	public InputStream openInputStream() throws IOException {
		checkClosed();
		// READ and WRITE are bits of the mode, and READ_WRITE includes both.
		if ((mode & Connector.READ) == 0) {
			throw new IOException("Illegal access mode. Connection not open "
					+ "with READ mode.");
		}
		// Returns the socket's own stream; closing that stream also closes the socket.
		return socket.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		checkClosed();
		if ((mode & Connector.WRITE) == 0) {
			throw new IOException("Illegal access mode. Connection not open "
					+ "with WRITE mode.");
		}
		return socket.getOutputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		checkClosed();
		// Checked again here because openInputStream's mode check can also reject the call.
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		checkClosed();
		return new DataOutputStream(openOutputStream());
	}

	public void close() throws IOException {
		if (!closed) {
			notifyClosed();
			closed = true;
			// Unregistered before the socket is closed.
			SocketBase.remove(this.get("local_port"));
			socket.close();
		}
	}

	private void checkClosed() throws IOException {
		if (closed) {
			throw new IOException("Connection closed");
		}
	}
}
