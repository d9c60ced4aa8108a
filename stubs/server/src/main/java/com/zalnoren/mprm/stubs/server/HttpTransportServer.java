/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The server end of the product's HTTP
 * transport, whose client end is 002's HttpClientTransportConnection: the client opens a connection with a
 * request that gets an "Id", then POSTs its numbered buffers ("Packet-Seq", "Packet-Ack") and polls; the
 * server answers each request with at most one numbered buffer, held until there is one or for a while.
 */
package com.zalnoren.mprm.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalnoren.mprm.net.transport.BasicBuffer;
import com.zalnoren.mprm.net.transport.Buffer;
import com.zalnoren.mprm.net.transport.TransportConnection;
import com.zalnoren.mprm.net.transport.TransportListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.concurrent.Executors;

/**
 * One HTTP server; each client connection becomes a TransportConnection handed to the gateway server.
 */
public class HttpTransportServer implements HttpHandler {
	private final GatewayServer gateways;
	private final HttpServer server;
	private final Hashtable connections = new Hashtable();
	private int lastId;

	public HttpTransportServer(GatewayServer gateways, int port) throws IOException {
		this.gateways = gateways;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String id = exchange.getRequestHeaders().getFirst("Id");
			if (id == null) {
				open(exchange);
				return;
			}
			HttpConnection connection = (HttpConnection) connections.get(id);
			if (connection == null) {
				exchange.getResponseHeaders().set("CloseConnection", "true");
				exchange.sendResponseHeaders(200, -1);
			} else {
				connection.handle(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	private void open(HttpExchange exchange) throws IOException {
		if (!"1.0".equals(exchange.getRequestHeaders().getFirst("Version"))) {
			exchange.getResponseHeaders().set("UnsupportedVersion", "true");
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		String id;
		synchronized (this) {
			id = String.valueOf(++lastId);
		}
		HttpConnection connection = new HttpConnection(exchange, id);
		connections.put(id, connection);
		gateways.accepted(connection);
		exchange.getResponseHeaders().set("Id", id);
		exchange.sendResponseHeaders(200, -1);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/**
	 * The buffers to the client are sent one at a time: the next one only once the client has acknowledged
	 * the last, so they reach it in order. Its buffers are passed on in the order of their numbers.
	 */
	class HttpConnection implements TransportConnection {
		private final String id;
		private final String address;
		private final int port;
		private final String transportType;
		private final int capacity;
		private final long holdPeriod;
		private TransportListener listener;
		private Object context;
		private boolean closed;
		private final LinkedList out = new LinkedList();
		private long lastSent;
		private long acknowledged;
		private long lastReceived;
		private final Hashtable early = new Hashtable();

		HttpConnection(HttpExchange exchange, String id) {
			this.id = id;
			address = exchange.getRemoteAddress().getAddress().getHostAddress();
			port = exchange.getRemoteAddress().getPort();
			transportType = exchange.getRequestHeaders().getFirst("Transport");
			String value = exchange.getRequestHeaders().getFirst("buffcapacity");
			capacity = value == null ? 4096 : Integer.parseInt(value);
			value = exchange.getRequestHeaders().getFirst("autorespond");
			holdPeriod = value == null ? 10000 : Long.parseLong(value);
		}

		void handle(HttpExchange exchange) throws IOException {
			byte[] body = read(exchange.getRequestBody());
			if (exchange.getRequestHeaders().getFirst("CloseConnection") != null) {
				close(1, "Closed by the client.");
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			String ack = exchange.getRequestHeaders().getFirst("Packet-Ack");
			long seq = Long.parseLong(exchange.getRequestHeaders().getFirst("Packet-Seq"));
			if (body.length > 0) {
				received(seq, body);
			}
			byte[] data = null;
			synchronized (this) {
				if (ack != null) {
					acknowledged = Math.max(acknowledged, Long.parseLong(ack));
					notifyAll();
				}
				long end = System.currentTimeMillis() + (body.length > 0 ? 0 : holdPeriod);
				long left;
				while (!closed && (out.isEmpty() || acknowledged != lastSent)
						&& (left = end - System.currentTimeMillis()) > 0) {
					try {
						wait(left);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (!closed && !out.isEmpty() && acknowledged == lastSent) {
					data = (byte[]) out.removeFirst();
					exchange.getResponseHeaders().set("Packet-Seq", String.valueOf(++lastSent));
				} else if (closed) {
					exchange.getResponseHeaders().set("CloseConnection", "true");
				}
			}
			exchange.sendResponseHeaders(200, data == null ? -1 : data.length);
			if (data != null) {
				OutputStream body2 = exchange.getResponseBody();
				body2.write(data);
				body2.close();
			}
		}

		private void received(long seq, byte[] body) {
			synchronized (early) {
				if (seq <= lastReceived) {
					return;
				}
				early.put(new Long(seq), body);
				byte[] next;
				while ((next = (byte[]) early.remove(new Long(lastReceived + 1))) != null) {
					lastReceived++;
					try {
						listener.dataReceived(this, new BasicBuffer(next), getBufferedOutput());
					} catch (Exception e) {
						e.printStackTrace();
						close(0, "Upper level transport error!");
					}
				}
			}
		}

		public void setup(TransportListener listener) {
			this.listener = listener;
		}

		public Buffer getBufferedOutput() throws IOException {
			if (closed) {
				throw new IOException("Connection is closed!");
			}
			return new BasicBuffer(capacity) {
				public void finish() throws IOException {
					if (!finished() && consumed() > 0) {
						super.finish();
						byte[] data = new byte[consumed()];
						System.arraycopy(packet(), offset(), data, 0, data.length);
						synchronized (HttpConnection.this) {
							out.addLast(data);
							HttpConnection.this.notifyAll();
						}
					}
				}
			};
		}

		public synchronized boolean isClosed() {
			return closed;
		}

		public String getAddress() {
			return address;
		}

		public String getURL() {
			return transportType + "://" + address + ":" + port + "/" + id;
		}

		public String getPort() {
			return String.valueOf(port);
		}

		public void setConnectionContext(Object context) {
			this.context = context;
		}

		public Object getConnectionContext() {
			return context;
		}

		public String getTransportType() {
			return transportType;
		}

		public void close() {
			close(0, "Closed by the server.");
		}

		public void close(int status, String message) {
			synchronized (this) {
				if (closed) {
					return;
				}
				closed = true;
				notifyAll();
			}
			connections.remove(id);
			listener.connectionClosed(this, status, message);
		}
	}
}
