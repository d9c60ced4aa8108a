/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The server end of the product's
 * WebSocket transport, whose client end is 002's FwWebSocketConnection: it answers the upgrade of
 * "GET /message", reads the client's masked frames and sends unmasked binary frames, on the product's
 * TcpConnection.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.net.impl.tcp.TcpConnection;
import com.zalnoren.mprm.net.impl.tcp.TcpFactory;
import com.zalnoren.mprm.net.impl.tcp.TcpPacket;
import com.zalnoren.util.encode.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;

public class WebSocketServerConnection extends TcpConnection implements Runnable {
	private DataInputStream input;
	private DataOutputStream output;
	private TcpPacket received;

	public WebSocketServerConnection(TcpFactory factory, Socket socket, String scheme) {
		super(factory, socket, null, (byte) 1);
		url = scheme + "://" + socket.getInetAddress().getHostAddress() + ":" + socket.getPort() + "/message";
	}

	/**
	 * Answers the upgrade request.
	 */
	protected void doSetup() throws IOException {
		super.doSetup();
		input = new DataInputStream(socket.getInputStream());
		output = new DataOutputStream(socket.getOutputStream());
		String key = null;
		// Only Sec-WebSocket-Key is read; the request line and the Upgrade and version headers are
		// not checked, unlike an RFC 6455 server.
		for (String line; (line = input.readLine()) != null && line.trim().length() > 0;) {
			if (line.toLowerCase().startsWith("sec-websocket-key:")) {
				key = line.substring(line.indexOf(':') + 1).trim();
			}
		}
		if (key == null) {
			throw new IOException("Not a WebSocket upgrade request");
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(
					(key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes());
			key = new String(Base64.encode(hash, -1));
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		output.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
				+ "Sec-WebSocket-Accept: " + key + "\r\n\r\n").getBytes());
		output.flush();
	}

	/**
	 * Sets the connection up; the frames are read, on a thread of its own, once start is called.
	 */
	public void handshake() throws IOException {
		try {
			doSetup();
		} catch (IOException e) {
			close(2, e.getMessage());
			throw e;
		}
	}

	public void start() {
		new Thread(this, "WebSocket server reader: " + url).start();
	}

	public void run() {
		try {
			for (;;) {
				int opcode = input.read();
				if (opcode == -1) {
					close(1, null);
					return;
				}
				int len = input.read() & 0xff;
				boolean masked = (len & 0x80) != 0;
				len &= 0x7f;
				// Each frame is taken as a whole message, with the FIN bit ignored, a continuation
				// opcode failing below and 64-bit lengths failing, though RFC 6455 allows
				// fragmented messages and longer payloads.
				if (len == 126) {
					len = input.readUnsignedShort();
				} else if (len == 127 || len > mtu) {
					throw new IOException("Frame too large");
				}
				byte[] mask = new byte[4];
				if (masked) {
					input.readFully(mask);
				}
				byte[] data = factory.getBuffer();
				input.readFully(data, 0, len);
				for (int i = 0; masked && i < len; i++) {
					data[i] ^= mask[i % 4];
				}
				received = new TcpPacket(data, len, this, false);
				switch (opcode & 0x0f) {
					case 1:
					case 2:
						processData();
						break;
					case 8:
						// No close frame is sent back, though RFC 6455 asks an endpoint to answer
						// one.
						close(1, "Closed by the client.");
						return;
					case 9:
						processPing();
						break;
					case 10:
						processPong();
						break;
					default:
						throw new IOException("Unexpected opcode " + opcode);
				}
			}
		} catch (IOException e) {
			close(2, e.getMessage());
		}
	}

	public int getVersion() {
		return 13;
	}

	protected synchronized void sendPing() {
		try {
			output.write(new byte[] {(byte) 0x89, 0});
			output.flush();
		} catch (IOException e) {
			close(2, e.getMessage());
		}
	}

	protected synchronized void sendPong() throws IOException {
		output.write(new byte[] {(byte) 0x8A, 0});
		output.flush();
	}

	/**
	 * The payload starts at byte 8 of the packet; the header goes just before it.
	 */
	protected synchronized void sendData(TcpPacket packet) throws IOException {
		int len = packet.consumed();
		byte[] block = packet.packet();
		int offset = len < 126 ? 6 : 4;
		block[offset] = (byte) 0x82;
		if (len < 126) {
			block[7] = (byte) len;
		} else {
			block[5] = 126;
			block[6] = (byte) (len >>> 8);
			block[7] = (byte) len;
		}
		output.write(block, offset, len + 8 - offset);
		output.flush();
		packet.dispose();
	}

	protected TcpPacket createIncommingPacket() {
		return received;
	}

	protected TcpPacket createOutgoingPacket() {
		return new TcpPacket(factory.getBuffer(), 8, mtu - 8, this, true);
	}

	protected void doClose(int reason) {
	}

	protected Object getStateLock() {
		return this;
	}
}
