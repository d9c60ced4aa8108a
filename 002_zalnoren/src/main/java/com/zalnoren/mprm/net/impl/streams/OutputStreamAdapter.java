/*
 * Collects written bytes in the current message of a packet taken from the owning connection's
 * message connection, and sends them when flush is called. Flush then begins a fresh message of
 * the connection's transport type. write(int) flushes by itself once the message holds
 * DEFAULT_BUFFER_SIZE bytes, while the array form appends without that check. close only wakes
 * waiting threads and does not flush, so bytes still in the current message are not sent by it.
 */
package com.zalnoren.mprm.net.impl.streams;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.Packet;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamAdapter extends OutputStream {

	private static final String DEBUG = "GM.NET.STREAM";

	public static final int DEFAULT_BUFFER_SIZE = 8192;

	private final StreamAdapterConnection connection;
	private final Packet packet;
	private Message message;
	private final String messageType;

	public OutputStreamAdapter(StreamAdapterConnection connection) throws IOException {
		this.connection = connection;
		packet = connection.getMessageConnection().createPacket();
		messageType = connection.getTransportType();
		message = packet.beginMessage(messageType);
	}

	public String toString() {
		return "OutputAdapter[ rem: " + message.getOutput().size() + " ]";
	}

	public synchronized void write(int b) throws IOException {
		if (message.getOutput().size() >= DEFAULT_BUFFER_SIZE) {
			flush();
		}
		message.getOutput().write((byte) b);
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public synchronized void write(byte[] b, int off, int len) throws IOException {
		Log.debug(DEBUG, "currently written " + message.getOutput().size());
		Log.debug(DEBUG, " ++ write(byte[" + b.length + "], " + off + ", " + len + "): ", message);
		message.getOutput().write(b, off, len);
		message.getOutput().flush();
	}

	/**
	 * Throws once the connection is closed; an empty message is still flushed, and
	 * InputStreamAdapter on the receiving side ignores empty buffers.
	 */
	public synchronized void flush() throws IOException {
		if (connection.isClosed()) {
			throw new IOException("Socket closed unexpectedly");
		}

		Log.debug(DEBUG, " ## flush the message, packet : ", packet);
		if (message.getOutput().size() == 0) {
			Log.debug(DEBUG, " ## flush empty message !!!");
		}
		packet.flushMessages();
		message = packet.beginMessage(messageType);
	}

	public synchronized void close() throws IOException {
		notifyAll();
	}
}
