/*
 * Presents a message-based Connection as a StreamConnection. Messages passed to processMessage
 * become buffers for the input adapter, and writes leave through the output adapter as messages of
 * the transport type. The Hashtable contents act as connection properties, preset with "address"
 * and "port"; putting "timeout" sets the input adapter's read timeout. The three-argument
 * constructor serves client connections and registers the instance as a message handler, which
 * close unregisters. The two-argument one, used by StreamAdapterConnectionNotifier, registers
 * nothing, since the notifier forwards messages to it.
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
import com.zalnoren.mprm.net.transport.BasicBuffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;

public class StreamAdapterConnection extends Hashtable implements StreamConnection, MessageHandler, CloseListener {

	private static final String DEBUG = "GM.NET.STREAM";

	private final InputStreamAdapter inputAdapter;
	private final OutputStreamAdapter outputAdapter;
	private Connection connection;
	private CommunicationService communication;
	private final String transportType;

	public StreamAdapterConnection(Connection messageConnection, CommunicationService communication, String transportType)
			throws IOException {
		// Fields and adapters are set up by this call first, so the handler is registered only
		// once incoming messages can be queued.
		this(messageConnection, transportType);
		this.communication = communication;

		// register message handler
		communication.registerMessageHandler(this, new String[] { transportType });
		Log.debug(DEBUG, "registerMessageHandler, message type : ", transportType);
	}

	public StreamAdapterConnection(Connection messageConnection, String transportType)
			throws IOException {
		this.connection = messageConnection;
		this.transportType = transportType;
		// Both fields must be set before this, since the OutputStreamAdapter constructor reads the
		// message connection and the transport type.
		outputAdapter = new OutputStreamAdapter(this);
		inputAdapter = new InputStreamAdapter(this);
		Log.debug(DEBUG, "create connection, transport type : ", transportType);
		// Hashtable rejects null values, so a message connection without an address makes
		// construction fail with NullPointerException.
		put("address", messageConnection.getAddress());
		put("port", new Integer(messageConnection.getPort()));
	}

	public Connection getMessageConnection() {
		return connection;
	}

	public void setMessageConnection(Connection connection) {
		this.connection = connection;
	}

	public String toString() {
		return "StreamAdapter[in:" + inputAdapter + ", out:"
				+ outputAdapter + "]";
	}

	public InputStream openInputStream() throws IOException {
		return inputAdapter;
	}

	public OutputStream openOutputStream() throws IOException {
		return outputAdapter;
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(inputAdapter);
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(outputAdapter);
	}

	/**
	 * Each step has its own catch so one failure does not skip the rest; the message connection is
	 * closed last.
	 */
	public void close() {
		Log.debug(DEBUG, this, ": close()");

		try {
			inputAdapter.close();
		} catch (Throwable thr) {
			Log.error(DEBUG, thr);
		}
		try {
			outputAdapter.close();
		} catch (Throwable thr) {
			Log.error(DEBUG, thr);
		}
		if (communication != null) {
			try {
				communication.unregisterMessageHandler(this);
			} catch (Throwable thr) {
				Log.error(DEBUG, thr);
			}
		}

		try {
			connection.close();
		} catch (Throwable thr) {
			Log.error(DEBUG, thr);
		}
	}

	public boolean isClosed() {
		return connection.isClosed();
	}

	public Object put(Object key, Object val) {
		Log.debug(DEBUG, this, ": put(", key, ", ", val, ")");
		if ("timeout".equals(key)) {
			// The value must be an Integer, otherwise the cast throws ClassCastException before
			// anything is stored.
			inputAdapter.setTimeout(((Integer) val).intValue());
		}
		return super.put(key, val);
	}

	public void connectionClosed(Connection connection, int reason) {
		close();
	}

	public void openChannel(Connection connection, Channel channel) {

	}

	public void processMessage(Connection connection, Message message, Packet response) {
		inputAdapter.addBuffer(new BasicBuffer(message.getData()));
	}

	public String getTransportType() {
		return transportType;
	}
}
