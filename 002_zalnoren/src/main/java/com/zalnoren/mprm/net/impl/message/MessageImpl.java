package com.zalnoren.mprm.net.impl.message;

import com.zalnoren.mprm.net.message.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A message being written into a packet, or one received with its data.
 */
class MessageImpl implements Message {

	private final String type;
	private byte[] data;
	private ByteArrayOutputStream bytes;
	private DataOutputStream output;
	private DataInputStream input;

	/**
	 * Of a message being written: its packet.
	 */
	private PacketImpl packet;

	/**
	 * Of a message received: the packet of the answers.
	 */
	PacketImpl response;

	MessageImpl(String type, PacketImpl packet) {
		this.type = type;
		this.packet = packet;
		bytes = new ByteArrayOutputStream();
		output = new DataOutputStream(bytes);
	}

	MessageImpl(String type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public synchronized DataInputStream getInput() {
		if (input == null) {
			input = new DataInputStream(new ByteArrayInputStream(getData()));
		}
		return input;
	}

	public DataOutputStream getOutput() {
		return output;
	}

	public byte[] getData() {
		return data != null ? data : bytes.toByteArray();
	}

	/**
	 * A message being written is taken out of its packet; for a message received, the answers not
	 * yet sent are dropped.
	 */
	public void cancel() {
		if (packet != null) {
			packet.cancel(this);
		} else if (response != null) {
			response.cancel(null);
		}
	}

	public String toString() {
		return "Message[" + type + "]";
	}
}
