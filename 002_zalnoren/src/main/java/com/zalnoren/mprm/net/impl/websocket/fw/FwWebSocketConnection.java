/*
 * Client side of a WebSocket connection on top of a TCP connection. Setup sends an HTTP upgrade
 * request, checks the server's 101 response and accept key, then starts a reader thread running
 * run(). The reader parses each unfragmented frame header, keeps the payload length in
 * incommingPayloadLen and dispatches by opcode. createIncommingPacket and sendPong read that many
 * bytes, so they must be used while the current frame's payload is still unread. Outgoing frames
 * get a fresh random mask and are written under the connection's own monitor, which is also the
 * state lock.
 */
package com.zalnoren.mprm.net.impl.websocket.fw;

import com.zalnoren.mprm.net.impl.tcp.TcpConnection;
import com.zalnoren.mprm.net.impl.tcp.TcpEndPoint;
import com.zalnoren.mprm.net.impl.tcp.TcpFactory;
import com.zalnoren.mprm.net.impl.tcp.TcpPacket;
import com.zalnoren.mprm.net.transport.URLParser;
import com.zalnoren.util.encode.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Random;

public class FwWebSocketConnection extends TcpConnection implements Runnable {

  private static final byte FRAME_TYPE_TEXT = 0x01;

  private static final byte FRAME_TYPE_BINARY = 0x02;

  private static final byte FRAME_TYPE_CLOSE = 0x08;

  private static final byte FRAME_TYPE_PING = 0x09;

  private static final byte FRAME_TYPE_PONG = 0x0A;

  private static final byte[] PING_FRAME = new byte[] { -119, -128, 0, 0, 0, 0 };

  private static final byte[] PONG_FRAME = new byte[] { -118, -128, 0, 0, 0, 0 };

  private static final byte[] CLOSE_FRAME = new byte[] { -120, -128, 0, 0, 0, 0 };

  private DataInputStream input;

  private DataOutputStream output;

  private int incommingPayloadLen;

  private String secWebSocketKey;

  private Hashtable headers = new Hashtable(8);

  private static Random random = new Random();

  public FwWebSocketConnection(TcpFactory factory, Socket socket) throws IOException {
    super(factory, socket, null, (byte) 1);
  }

  public int getVersion() {
    return 3;
  }

  protected void doSetup() throws IOException {
    super.doSetup();
    // Reads never time out because the reader thread waits for frames indefinitely; the handshake
    // runs before that thread starts, so setup is the only user of the streams at that point.
    socket.setSoTimeout(0);
    input = new DataInputStream(socket.getInputStream());
    output = new DataOutputStream(socket.getOutputStream());
    switch (state) {
      case 1:
        sendHandshake(output);
        receiveHandshake(input);
        new Thread(this, "TCP socket reader: " + ((TcpEndPoint) this).url).start();
        break;
      default:
        throw new IOException("Unknown initial state: " + state);
    }
  }

  public void run() {
    // After a read error the connection is closed with reason 2, and the loop checks the state
    // again before the next read.
    while (state != 5) {
      try {
        int opcode = input.read();
        if (opcode != -1) {
          // The first byte's high nibble must be exactly 0x80, meaning the final-fragment bit is
          // set and all reserved bits are clear, so continuation frames and extension bits are
          // refused.
          if ((opcode & 0xf0) != 0x80) {
            throw new IOException(
                    "Fragmentation is not supported. The received opcode byte is: " + opcode);
          }
          opcode &= 0x0f;
          // The mask bit is dropped from the length byte. A value of 126 means a 16-bit length
          // follows, so bytes 0x7E 0x01 0x2C give 300.
          incommingPayloadLen = input.read() & 0x7f;
          if (incommingPayloadLen == 127) {
            throw new IOException("Fragments with data size > 64K are not supported.");
          }
          if (incommingPayloadLen == 126) {
            incommingPayloadLen = readUnsignedShort(input);
          }

          if (incommingPayloadLen > mtu) {
            throw new IOException("Received a packet bigger than the connectin MTU: "
                    + incommingPayloadLen + " > " + mtu);
          }

          // A close frame from the peer is answered with a close frame and ends reading normally.
          switch (opcode) {
            case FRAME_TYPE_CLOSE:
              // The close reply takes the same monitor as the synchronized send methods, so it
              // cannot split a frame another thread is writing.
              synchronized (this) {
                sendControlMessage(CLOSE_FRAME);
              }
              close(1, null);
              return;

            case FRAME_TYPE_TEXT:
            case FRAME_TYPE_BINARY:
              processData();
              break;
            case FRAME_TYPE_PING:
              processPing();
              break;
            case FRAME_TYPE_PONG:
              processPong();
              break;
            default:
              throw new IOException("Unexpected fragment opcode: " + opcode);
          }
        } else {
          close(1, null);
          return;
        }
      } catch ( Throwable thr ) {
        ((TcpEndPoint) this).factory.log.debug(this + ": error reading socket.", thr);
        String message = thr.getMessage();
        close(2, "IOException while reading socket"
                + (message != null ? ": " + message : "."));
      }
    }
    if (((TcpEndPoint) this).factory.log.isDebugOn()) {
      ((TcpEndPoint) this).factory.log.debug(this + " stopped reading socket.", null);
    }
  }

  protected synchronized void sendPing() {
    sendControlMessage(PING_FRAME);
  }

  /**
   * Reads the ping's payload, at most 125 bytes, and echoes it in the pong.
   */
  protected synchronized void sendPong() throws IOException {
    byte[] frame = new byte[PONG_FRAME.length + incommingPayloadLen];
    System.arraycopy(PONG_FRAME, 0, frame, 0, PONG_FRAME.length);
    // The template's length field is zero, so OR-ing in the payload length sets it; the echoed
    // payload is read straight from the socket into the frame after the 6-byte header.
    frame[1] |= incommingPayloadLen;
    input.readFully(frame, PONG_FRAME.length, incommingPayloadLen);
    sendControlMessage(frame);
  }

  protected synchronized void sendData(TcpPacket packet) throws IOException {
    int len = packet.consumed();
    byte[] block = packet.packet();

    // The buffer reserves 8 header bytes before the payload. For len 100 the header sits in bytes
    // 2..7 and 106 bytes are written from offset 2. For len 300, bytes 0..7 hold the opcode, 126,
    // the 16-bit length and the mask key, and 308 bytes are written from offset 0.
    int offset;
    if (len < 126) {
      offset = 2;
      block[3] = (byte) (0x80 | len);
    } else {
      offset = 0;
      block[1] = (byte) (0x80 | 126);
      putUnsignedShort(block, 2, len);
    }
    block[offset] = (byte) (0x80 | FRAME_TYPE_BINARY);
    int maskKey = random.nextInt();
    putUnsignedInt(block, 4, maskKey);
    maskData(block, 8, len + 8, maskKey);
    output.write(block, offset, len + 8 - offset);
    output.flush();
    packet.dispose();
  }

  protected TcpPacket createIncommingPacket() throws IOException {
    byte[] data = ((TcpEndPoint) this).factory.getBuffer();
    input.readFully(data, 0, incommingPayloadLen);
    // Reads exactly the current frame's payload, whose length run has already checked against mtu.
    return new TcpPacket(data, incommingPayloadLen, this, false);
  }

  protected TcpPacket createOutgoingPacket() {
    // The first 8 bytes are left free for the header that sendData writes in place, so the payload
    // can hold at most mtu - 8 bytes.
    return new TcpPacket(((TcpEndPoint) this).factory.getBuffer(), 8, mtu - 8, this, true);
  }

  protected void doClose(int reason) {
  }

  protected Object getStateLock() {
    return this;
  }

  private void sendControlMessage(byte[] frame) {
    try {
      byte[] block = (byte[]) frame.clone();
      int maskKey = random.nextInt();
      putUnsignedInt(block, 2, maskKey);
      // Masks the payload after the 6-byte header, if the frame carries one.
      maskData(block, 6, block.length, maskKey);
      output.write(block);
      output.flush();
    } catch ( IOException ioe ) {
      // Failures close the connection with reason 2 instead of propagating, so sendControlMessage
      // and sendPing declare no exceptions.
      String message = ioe.getMessage();
      close(2, "IOException while sending ping/pong: "
              + (message != null ? ": " + message : "."));
    }
  }

  private void sendHandshake(DataOutputStream output) throws IOException {
    String host = URLParser.getHost(((TcpEndPoint) this).url);
    // The Host header falls back to port 80 when the URL names no port, and the request path is
    // always /message.
    int remotePort = URLParser.getIntPort(((TcpEndPoint) this).url, 80);
    generateSecWebSocketKey();

    output.write("GET /message HTTP/1.1\r\n".getBytes());
    output.write(("Host: " + host + ":" + remotePort + "\r\n").getBytes());
    output.write("Upgrade: websocket\r\n".getBytes());
    output.write("Connection: Upgrade\r\n".getBytes());
    output.write(("Sec-WebSocket-Key: " + secWebSocketKey + "\r\n").getBytes());
    output.write("Sec-WebSocket-Version: 13\r\n".getBytes());
    output.write("\r\n".getBytes());
    output.flush();
    if (((TcpEndPoint) this).factory.log.isDebugOn()) {
      ((TcpEndPoint) this).factory.log.debug("Sent HandShake", null);
    }
  }

  private void receiveHandshake(DataInputStream input) throws IOException {
    // Headers are read up to the first blank line or the end of the stream; a missing status line,
    // or any header line without a colon, aborts setup.
    processResultLine(input.readLine());
    String line;
    while (true) {
      line = input.readLine();
      if (line != null) {
        line = line.trim();
        if (line.length() == 0) {
          break;
        }
        parseHandshakeHeader(line);
      } else {
        break;
      }
    }

    checkMandatoryHeader("upgrade", "websocket");
    checkMandatoryHeader("connection", "upgrade");
    compareKey();
    // mtu is set from the factory default only after the handshake passes, and it bounds every
    // incoming frame in run.
    mtu = ((TcpEndPoint) this).factory.defaultMtu;
    if (((TcpEndPoint) this).factory.log.isDebugOn()) {
      ((TcpEndPoint) this).factory.log.debug("Using mtu: " + mtu, null);
    }
  }

  private static void putUnsignedShort(byte[] block, int off, int data) {
    block[off++] = (byte) (data >>> 8);
    block[off++] = (byte) data;
  }

  private static void putUnsignedInt(byte[] block, int off, int data) {
    block[off++] = (byte) (data >>> 24);
    block[off++] = (byte) (data >>> 16);
    block[off++] = (byte) (data >>> 8);
    block[off++] = (byte) data;
  }

  private static int readUnsignedShort(DataInputStream input) throws IOException {
    return ((int) (input.readShort())) & 0x0000FFFF;
  }

  private void processResultLine(String line) throws IOException {

    ((TcpEndPoint) this).factory.log.debug("Result line - " + line);

    if (line == null) {
      throw new IOException("Missing HTTP response line!");
    }
    line = line.trim();
    if (!line.startsWith("HTTP/1.1") || line.indexOf("101") == -1) {
      throw new IOException("Invalid HTTP response line: " + line);
    }
  }

  private void parseHandshakeHeader(String line) throws IOException {
    if (((TcpEndPoint) this).factory.log.isDebugOn()) {
      ((TcpEndPoint) this).factory.log.debug(this + " Request header - " + line);
    }
    int index = line.indexOf(':');
    if (index <= 0) {
      throw new IOException("Invalid HTTP header: " + line);
    }
    // Names are lower-cased so lookups ignore case; a repeated header keeps only its last value.
    headers.put(line.substring(0, index).trim().toLowerCase(), line.substring(index + 1).trim());
  }

  private void checkMandatoryHeader(String key, String value) throws IOException {
    String headerValue = (String) headers.get(key);
    if (headerValue == null) {
      throw new IOException("Missing mandatory WebSocket header: " + key);
    }
    // Matching is a case-insensitive substring test, so "Connection: keep-alive, Upgrade" passes
    // the upgrade check.
    if (value != null && headerValue.toLowerCase().indexOf(value) == -1) {
      throw new IOException("The value of mandatory WebSocket header '" + key + "' must be "
              + value);
    }
  }

  private void generateSecWebSocketKey() {
    byte[] data = new byte[16];
    random.nextBytes(data);
    secWebSocketKey = new String(Base64.encode(data, -1));
  }

  private void compareKey() throws IOException {
    String received = (String) headers.get("Sec-WebSocket-Accept".toLowerCase());
    if (received == null) {
      throw new IOException("Missing 'Sec-WebSocket-Accept' header!");
    }
    // The expected value is Base64(SHA-1(key + the protocol's fixed GUID)). If the digest cannot
    // be computed, the error is logged and the comparison is skipped.
    String key = secWebSocketKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    String toCompare;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      md.update(key.getBytes());
      byte[] hash = md.digest();
      toCompare = new String(Base64.encode(hash, -1));
    } catch ( Throwable e ) {
      ((TcpEndPoint) this).factory.log.error(e.toString(), e);
      return;
    }

    if (!received.equals(toCompare)) {
      throw new IOException("The returned value of 'Sec-WebSocket-Accept' header does not match!");
    }
  }

  private void maskData(byte[] block, int offset, int len, int maskKey) {
    for (int i = 0; i < len - offset; i++) {
      // len is the end index, not a count. The mask byte cycles through the key starting from its
      // most significant byte, in the same order putUnsignedInt writes it: with key 0x11223344 the
      // payload bytes are XORed with 0x11, 0x22, 0x33, 0x44, 0x11, and so on.
      block[offset + i] ^= maskKey >>> (3 - i % 4) * 8 & 255;
    }
  }
}
