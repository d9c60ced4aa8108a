package com.zalnoren.mprm.net.impl.message;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Packet;
import com.zalnoren.mprm.net.transport.Buffer;
import com.zalnoren.mprm.net.transport.TransportConnection;
import com.zalnoren.mprm.net.transport.TransportListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A message connection over a transport connection. Both directions carry records, cut into the
 * transport's buffers as they come:
 * <pre>
 * int     length of the rest of the record
 * byte    1 = a message, 2 = the end of a packet
 * int     the id of the packet, given by its sender
 * int     the id of the packet it replies to, 0 if none
 * boolean whether the packet expects a reply
 * (a message only) UTF type, then its data
 * </pre>
 */
class ConnectionImpl implements Connection, TransportListener {

	static final byte MESSAGE = 1;
	static final byte END = 2;

	private final EndPointImpl endPoint;
	private final TransportConnection transport;
	private final Object sendLock = new Object();
	private int lastPacketId;
	private volatile boolean closed;

	/**
	 * Integer(id of a packet sent here) -> PacketImpl that receives its reply.
	 */
	final Hashtable replies = new Hashtable();

	/**
	 * Integer(id of a packet of the other side) -> PacketImpl whose messages are being handled.
	 */
	private final Hashtable incoming = new Hashtable();

	private byte[] received = new byte[4096];
	private int receivedLength;

	ConnectionImpl(EndPointImpl endPoint, TransportConnection transport) {
		this.endPoint = endPoint;
		this.transport = transport;
	}

	public Packet createPacket(boolean expectReply) throws IOException {
		if (isClosed()) {
			throw new IOException("Connection is closed: " + getURL());
		}
		PacketImpl packet = new PacketImpl(this, nextPacketId(), 0, expectReply, false);
		if (expectReply) {
			packet.reply = new PacketImpl(this, 0, 0, false, true);
			replies.put(new Integer(packet.id), packet.reply);
		}
		return packet;
	}

	public Packet createPacket() throws IOException {
		return createPacket(false);
	}

	public boolean isClosed() {
		return closed || transport.isClosed();
	}

	public void close() throws IOException {
		transport.close();
	}

	public String getURL() {
		return transport.getURL();
	}

	public String getAddress() {
		return transport.getAddress();
	}

	public int getPort() {
		try {
			return Integer.parseInt(transport.getPort());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String toString() {
		return "MessageConnection[" + getURL() + "]";
	}

	synchronized int nextPacketId() {
		return ++lastPacketId;
	}

	/**
	 * Writes one record into as many transport buffers as it takes.
	 */
	void send(byte kind, int packetId, int replyTo, boolean expectReply, String type, byte[] data)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(data == null ? 16 : data.length + 32);
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeByte(kind);
		out.writeInt(packetId);
		out.writeInt(replyTo);
		out.writeBoolean(expectReply);
		if (kind == MESSAGE) {
			out.writeUTF(type);
			out.write(data);
		}
		byte[] record = bytes.toByteArray();
		int length = record.length - 4;
		record[0] = (byte) (length >>> 24);
		record[1] = (byte) (length >>> 16);
		record[2] = (byte) (length >>> 8);
		record[3] = (byte) length;
		synchronized (sendLock) {
			if (isClosed()) {
				throw new IOException("Connection is closed: " + getURL());
			}
			int off = 0;
			while (off < record.length) {
				Buffer buffer = transport.getBufferedOutput();
				off += buffer.put(record, off, record.length - off);
				buffer.finish();
			}
		}
	}

	/**
	 * Adds the data to what came before and takes the whole records out of it.
	 */
	public void dataReceived(TransportConnection connection, Buffer in, Buffer out) throws Exception {
		synchronized (incoming) {
			int n = in.remaining();
			if (receivedLength + n > received.length) {
				byte[] larger = new byte[Math.max(received.length * 2, receivedLength + n)];
				System.arraycopy(received, 0, larger, 0, receivedLength);
				received = larger;
			}
			receivedLength += in.get(received, receivedLength, n);
			int off = 0;
			while (receivedLength - off >= 4) {
				int length = ((received[off] & 0xFF) << 24) | ((received[off + 1] & 0xFF) << 16)
						| ((received[off + 2] & 0xFF) << 8) | (received[off + 3] & 0xFF);
				if (receivedLength - off - 4 < length) {
					break;
				}
				record(new DataInputStream(new ByteArrayInputStream(received, off + 4, length)));
				off += 4 + length;
			}
			System.arraycopy(received, off, received, 0, receivedLength - off);
			receivedLength -= off;
		}
	}

	private void record(DataInputStream in) throws IOException {
		byte kind = in.readByte();
		int packetId = in.readInt();
		int replyTo = in.readInt();
		boolean expectReply = in.readBoolean();
		MessageImpl message = null;
		if (kind == MESSAGE) {
			String type = in.readUTF();
			byte[] data = new byte[in.available()];
			in.readFully(data);
			message = new MessageImpl(type, data);
		}
		if (replyTo != 0) {
			PacketImpl reply = (PacketImpl) (message == null ? replies.remove(new Integer(replyTo))
					: replies.get(new Integer(replyTo)));
			if (reply != null) {
				reply.received(message);
			} else {
				Log.debug(EndPointImpl.DEBUG, this, ": reply to a packet no longer waited for: ", new Integer(replyTo));
			}
			return;
		}
		Integer key = new Integer(packetId);
		PacketImpl packet = (PacketImpl) incoming.get(key);
		if (packet == null) {
			packet = new PacketImpl(this, packetId, 0, expectReply, true);
			packet.response = new PacketImpl(this, nextPacketId(), expectReply ? packetId : 0, false, false);
			incoming.put(key, packet);
		}
		if (message == null) {
			incoming.remove(key);
		} else {
			message.response = packet.response;
		}
		if (packet.received(message)) {
			endPoint.threadPool.execute(new Dispatcher(packet), "Message dispatcher");
		}
	}

	/**
	 * Hands the messages of a packet to the handlers in order, then sends the response.
	 */
	private class Dispatcher implements Runnable {
		private final PacketImpl packet;

		Dispatcher(PacketImpl packet) {
			this.packet = packet;
		}

		public void run() {
			MessageImpl message;
			while ((message = packet.nextToDispatch()) != null) {
				endPoint.dispatch(ConnectionImpl.this, message, packet.response);
			}
			if (packet.ended) {
				try {
					packet.response.finish(packet.expectReply);
				} catch (IOException e) {
					Log.debug(EndPointImpl.DEBUG, "Sending the response failed: ", e);
				}
			}
		}
	}

	public void connectionClosed(TransportConnection connection, int status, String message) {
		Log.debug(EndPointImpl.DEBUG, this, ": closed, status ", new Integer(status), ": ", message);
		closed = true;
		Object[] waiting;
		synchronized (replies) {
			waiting = replies.values().toArray();
			replies.clear();
		}
		for (int i = 0; i < waiting.length; i++) {
			((PacketImpl) waiting[i]).abort();
		}
		endPoint.closed(this, status);
	}
}
