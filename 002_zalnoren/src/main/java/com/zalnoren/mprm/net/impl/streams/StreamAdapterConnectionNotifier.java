/*
 * Server side of the stream scheme: registered as message handler for one transport type, it turns
 * each new peer connection into a StreamAdapterConnection. The first message from a connection URL
 * creates the adapter, keeps it in adapters under that URL and queues it in backlog. acceptAndOpen
 * takes queued adapters in arrival order. That first message and all later ones are forwarded to
 * the adapter. connectionClosed drops and closes the adapter; close wakes blocked acceptAndOpen
 * calls and closes adapters never accepted.
 */
package com.zalnoren.mprm.net.impl.streams;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.message.Channel;
import com.zalnoren.mprm.net.message.CloseListener;
import com.zalnoren.mprm.net.message.CommunicationService;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.MessageHandler;
import com.zalnoren.mprm.net.message.Packet;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class StreamAdapterConnectionNotifier implements
 StreamConnectionNotifier, MessageHandler, CloseListener {

	private static final String DEBUG = "GM.NET.STREAM";

	/**
	 * Adapters keyed by connection URL, including ones already accepted; lock adapters before
	 * backlog, the order processMessage and connectionClosed use.
	 */
	private final Map adapters;
	private final List backlog;
	private final CommunicationService communication;
	private final String transportType;
	/**
	 * Read and written only while holding the backlog lock.
	 */
	private boolean isClosed;

	public StreamAdapterConnectionNotifier(CommunicationService communication, String transportType) {
		this.backlog = new ArrayList(1);
		this.adapters = new HashMap(1);

		this.communication = communication;
		this.transportType = transportType;

		// register message handler
		communication.registerMessageHandler(this, new String[] { transportType });
		Log.debug(DEBUG, "registerMessageHandler, server message type : ", transportType);
	}
	
	public String toString() {
		return "StreamAdapterConnectionNotifier[ " + transportType + " ]";
	}

	public StreamConnection acceptAndOpen() throws IOException {
		Log.debug(DEBUG, "###", this, ": acceptAndOpen() called !!!");

		StreamAdapterConnection res;
		synchronized (backlog) {
			while (!isClosed && backlog.size() == 0) {
				try {
					backlog.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException();
				}
			}
			// After close, every call ends here with IOException, whether it was already waiting
			// or arrives later.
			if (isClosed) {
				throw new IOException("Closed");
			}

			res = (StreamAdapterConnection) backlog.remove(0);
			Log.debug(DEBUG, this, ": acceptAndOpen(): ", res);
		}
		return res;
	}

	public void close() throws IOException {
		Object[] pending;
		synchronized (backlog) {
			// Adapters not yet accepted are taken from the queue and closed below.
			pending = backlog.toArray();
			backlog.clear();
			// mark closed before waking waiting acceptAndOpen() calls
			isClosed = true;
			backlog.notifyAll();
		}
		communication.unregisterMessageHandler(this);
		for (int i = 0; i < pending.length; i++) {
			((StreamAdapterConnection) pending[i]).close();
		}
	}

	public void openChannel(Connection connection, Channel channel) {
	}
	
	public void processMessage(Connection connection, Message message, Packet response) {
		StreamAdapterConnection adapter = null;

		synchronized (adapters) {
			adapter = (StreamAdapterConnection) adapters.get(connection.getURL());
			if (adapter == null) {
				Log.debug(DEBUG, this, ": Creating new adapter: ", connection.getURL());

				// create a new adapter
				try {
					// If creating the adapter fails the message is dropped and nothing is stored,
					// so the next message from that URL tries again.
					adapter = new StreamAdapterConnection(connection, transportType);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return;
				}
				adapters.put(connection.getURL(), adapter);

				Log.debug(DEBUG, this, ": Adding adapter to backlog: ", connection.getURL());

				// hand the adapter over to a waiting acceptAndOpen()
				synchronized (backlog) {
					backlog.add(adapter);
					backlog.notifyAll();
				}
			}
		}
		// Forwarded outside the adapters lock; the adapter queues the data until a reader takes
		// it.
		adapter.processMessage(connection, message, response);
	}

	public void connectionClosed(Connection connection, int reason) {
		synchronized (adapters) {
			StreamAdapterConnection adapter = (StreamAdapterConnection) adapters.remove(connection.getURL());

			Log.debug(DEBUG, this, ": Connection closed: ", connection.getURL());

			if (adapter != null) {
				synchronized (backlog) {
					// Taking it out of backlog keeps acceptAndOpen from handing out a connection
					// that is being closed.
					backlog.remove(adapter);
				}
				adapter.connectionClosed(connection, reason);
			}
		}
	}
}
