/*
 * Implements a server socket that listens on all interfaces and is registered in SocketBase under
 * its URI. acceptAndOpen blocks for a client, wraps it in a SocketConnection and subscribes to its
 * close event, so only open connections stay in the list. The synch_close monitor coordinates
 * close() with an accept running on another thread. close() sets the closed flag, waits for a
 * timed accept to finish, closes every tracked connection, then closes the server socket and
 * unregisters it.
 */
package com.zalnoren.mprm.rac.spi.impl.standalone.io;

import com.zalnoren.mbs.impl.services.io.util.AbstractConnectionNotifier;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.welnetra.services.io.ConnectionListener;

/**
 * Listening socket. Accepted connections are tracked until they close, so close() can close them too.
 */
class ServerSocketConnection extends AbstractConnectionNotifier implements StreamConnectionNotifier, ConnectionListener {

	private final ServerSocket socket;
	private final String urlStr;
	/**
	 * Volatile so that an accept loop on another thread sees a close.
	 */
	private volatile boolean closed = false;
	private final Object synch_close;
	/**
	 * True only when the constructor received a positive timeout. Then an accept timeout is thrown
	 * to the caller; otherwise timeouts just restart the accept.
	 */
	private boolean own_timeout;
	/**
	 * Read and written under synch_close.
	 */
	private boolean accepting = false;
	private final Vector accConnections;

	ServerSocketConnection(String uri, int port, int timeout) throws IOException {
		socket = new ServerSocket(port);
		synch_close = new Object();
		accConnections = new Vector();
		setInfo("local_address", socket.getInetAddress().getHostAddress());
		setInfo("local_port", String.valueOf(port));

		if (timeout > 0) {
			own_timeout = true;
		} else {
			// A non-numeric property value throws NumberFormatException from the constructor.
			timeout = new Integer(System.getProperty("mbs.io.socketTimeout", "0")).intValue();
			own_timeout = false;
		}

		if (timeout > 0) {
			// With a timeout, accept wakes up periodically, which lets the loop notice a close.
			socket.setSoTimeout(timeout);
			setInfo("timeout", String.valueOf(timeout));
		}
		this.urlStr = uri;
		SocketBase.add(this.urlStr, this);
	}

	/**
	 * Only the "timeout" key has an effect, and its value must be an Integer. Other keys are not
	 * stored; the previous value is returned either way.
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
		return urlStr;
	}

	protected Connection getConnection() {
		return this;
	}

	public StreamConnection acceptAndOpen() throws IOException {
		SocketConnection sc;
		IOException errAccept;
		synchronized (synch_close) {
			accepting = true;
			sc = null;
			errAccept = null;
		}
		do {
			// After a close, any further pass ends with this error.
			if (closed) {
				errAccept = new IOException("Connection is closed");
			} else {
				try {
					Socket soc = socket.accept();
					sc = new SocketConnection(soc);
				} catch (IOException exc) {
					if (!(exc instanceof InterruptedIOException)) {
						// A non-timeout failure is rethrown with its message only. A timeout
						// (SocketTimeoutException is an InterruptedIOException) is handled below.
						errAccept = new IOException(exc.getMessage());
					} else {
						// If a close arrived during the timed wait, its waiting thread is woken,
						// and the next pass reports the closed state.
						if (closed) {
							synchronized (synch_close) {
								try {
									synch_close.notify();
								} catch (Exception ign) {
								}
							}
							continue;
						}
						if (!own_timeout) {
      						continue;
						}
						errAccept = exc;
					}
				}
			}
			// Reached after a socket is accepted or an error is recorded; only the continue
			// branches retry.
			break;
		} while (true);
		synchronized (synch_close) {
			try {
				accepting = false;
				// A socket accepted after close began is closed at once and never handed out.
				if (sc != null && !closed) {
					sc.addConnectionListener(this);
					accConnections.addElement(sc);
				} else if (sc != null) {
					try {
						sc.close();
					} catch (Exception ign) {
					}
				}
				// Wakes close() if it is waiting for this accept to finish.
				synch_close.notify();
			} catch (Exception ignore) {
			}
		}
		if (errAccept != null) {
			throw errAccept;
		}
		if (closed) {
			throw new IOException("Connection closed");
		}
		return sc;
	}

	/**
	 * An accepted connection closed. While this listener closes, close() walks the list itself.
	 */
	public void notify(String url, int event, Connection source) {
		if (!closed) {
			accConnections.removeElement(source);
		}
	}

	public void close() throws IOException {
		if (!closed) {
			notifyClosed();
			closed = true;
			synchronized (synch_close) {
				try {
					// Waits only when a timeout is recorded and an accept is running, because only
					// a timed accept wakes up to send the notify. Interruption of the wait is
					// swallowed.
					if (this.get("timeout") != null && accepting) {
						synch_close.wait();
					}
				} catch (Exception ignore) {
				}

				SocketConnection temp;
				for (int i = 0; i < accConnections.size(); i++) {
					try {
						temp = (SocketConnection) accConnections.elementAt(i);
						// Each close calls notify() back here, which skips the removal because
						// closed is already true, so the index loop sees a stable list.
						temp.close();
					} catch (Exception ign) {
					}
				}
				accConnections.removeAllElements();
			}
			// Closed after the tracked connections; this also ends an accept blocked without a
			// timeout, because ServerSocket.close makes a blocked accept throw.
			socket.close();
			SocketBase.remove(this.urlStr);
		}
	}
}
