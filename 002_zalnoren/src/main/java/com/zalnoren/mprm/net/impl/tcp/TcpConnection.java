/*
 * Carries one transport connection over a TCP socket. open runs the subclass's doSetup and marks
 * the connection open; when the factory's pingTimeout is positive, it also schedules a timer task
 * that either sends a ping or closes the connection once nothing has arrived for closeTimeout ms.
 * Subclasses read the socket and call processData, processPing and processPong, and each of these
 * refreshes lastReceived. processData hands a new incoming packet and a new outgoing packet to the
 * listener set by setup. close checks and sets the state under the subclass's lock, then cancels
 * the pinger, closes the socket, calls doClose and tells the listener.
 */
package com.zalnoren.mprm.net.impl.tcp;

import com.zalnoren.mprm.net.transport.Buffer;
import com.zalnoren.mprm.net.transport.TransportConnection;
import com.zalnoren.mprm.net.transport.TransportListener;

import java.io.IOException;
import java.net.Socket;
import java.util.TimerTask;

/**
 * A transport connection over a TCP socket. Subclasses speak the protocol: they set up the
 * socket, read it and call processData, processPing and processPong, and send the packets.
 * States: 1 connecting, 3 open, 5 closed.
 */
public abstract class TcpConnection extends TcpEndPoint implements TransportConnection {

	protected Socket socket;

	protected int state;

	protected int mtu;

	protected TcpBinding binding;

	private TransportListener listener;
	private Object context;
	/**
	 * The reading side writes this and the timer task reads it on the factory's timer thread, so
	 * it is volatile to make each update visible there.
	 */
	private volatile long lastReceived;
	private TimerTask pinger;

	/**
	 * @param binding the binding that accepted the socket, null for an outgoing connection
	 */
	public TcpConnection(TcpFactory factory, Socket socket, TcpBinding binding, byte initialState) {
		this.factory = factory;
		this.socket = socket;
		this.binding = binding;
		this.state = initialState;
		this.mtu = factory.defaultMtu;
	}

	/**
	 * Sets the connection up, then opens it and starts the pings.
	 */
	void open() throws IOException {
		try {
			doSetup();
		} catch (IOException e) {
			// If setup fails, the connection closes with reason 2 (network or protocol error)
			// before the exception is thrown again. The state is not yet 5 here, so close does
			// run.
			close(2, e.getMessage());
			throw e;
		}
		state = 3;
		lastReceived = System.currentTimeMillis();
		if (factory.pingTimeout > 0) {
			pinger = new TimerTask() {
				public void run() {
					// Example: with pingTimeout 90000 and closeTimeout 180000, the task runs every
					// 90 s. A connection that has received nothing for more than 180 s is closed
					// at the next run; otherwise a ping is sent.
					if (System.currentTimeMillis() - lastReceived > factory.closeTimeout) {
						close(2, "Nothing received for " + factory.closeTimeout + " ms.");
					} else {
						sendPing();
					}
				}
			};
			// The first run comes one pingTimeout after open, then at that period.
			factory.getTimer().schedule(pinger, factory.pingTimeout, factory.pingTimeout);
		}
	}

	protected void doSetup() throws IOException {
		socket.setTcpNoDelay(factory.tcpNoDelay);
	}

	/**
	 * Reads a data packet and passes it to the listener.
	 */
	protected void processData() throws IOException {
		lastReceived = System.currentTimeMillis();
		TcpPacket in = createIncommingPacket();
		TcpPacket out = createOutgoingPacket();
		try {
			listener.dataReceived(this, in, out);
		} catch (Exception e) {
			factory.log.debug(this + ": listener failed.", e);
			// A listener failure closes the whole connection with reason 0, not just this packet.
			close(0, "Upper level transport error!");
		} finally {
			in.dispose();
			// An outgoing packet the listener finished has already gone to sendData and is left
			// alone. One it did not finish is disposed here so that its array returns to the pool.
			if (!out.finished()) {
				out.dispose();
			}
		}
	}

	protected void processPing() throws IOException {
		lastReceived = System.currentTimeMillis();
		sendPong();
	}

	protected void processPong() {
		lastReceived = System.currentTimeMillis();
	}

	public void setup(TransportListener listener) {
		this.listener = listener;
	}

	public Buffer getBufferedOutput() throws IOException {
		if (state == 5) {
			throw new IOException("Connection is closed!");
		}
		return createOutgoingPacket();
	}

	public boolean isClosed() {
		return state == 5;
	}

	public String getAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	public String getURL() {
		return url;
	}

	public String getPort() {
		return String.valueOf(socket.getPort());
	}

	public void setConnectionContext(Object context) {
		this.context = context;
	}

	public Object getConnectionContext() {
		return context;
	}

	public String getTransportType() {
		return factory.getProtocolScheme();
	}

	public void close() {
		close(0, "Closed.");
	}

	/**
	 * Closes the socket once and tells the listener.
	 */
	public void close(int reason, String message) {
		synchronized (getStateLock()) {
			// Because the test and the set happen under the lock, only the first close goes on.
			// Later or concurrent calls, from the pinger, a listener failure or the owner, return
			// here.
			if (state == 5) {
				return;
			}
			state = 5;
		}
		// pinger is null when pingTimeout is 0 or when setup failed.
		if (pinger != null) {
			pinger.cancel();
		}
		try {
			socket.close();
		} catch (IOException e) {
			factory.log.debug(this + ": socket close failed.", e);
		}
		doClose(reason);
		if (listener != null) {
			listener.connectionClosed(this, reason, message);
		}
	}

	public String toString() {
		return getClass().getName() + "[" + url + "]";
	}

	public abstract int getVersion();

	protected abstract void sendPing();

	protected abstract void sendPong() throws IOException;

	protected abstract void sendData(TcpPacket packet) throws IOException;

	protected abstract TcpPacket createIncommingPacket() throws IOException;

	protected abstract TcpPacket createOutgoingPacket();

	protected abstract void doClose(int reason);

	protected abstract Object getStateLock();
}
