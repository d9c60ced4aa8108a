/*
 * Implements one logical byte stream multiplexed over a P2P connection: it is the stream's
 * InputStream, and MultiplexedOutputStream is its output. write builds every outgoing frame.
 * Incoming frames reach processNetworkEvent, which consumes flags one at a time through a state
 * machine for the SYN, FIN and RESET exchanges. Received data goes into a ring buffer guarded by
 * readSync; blocking reads wait on it, and a DataReceiveListener may run on a thread pool. Bytes
 * the reader consumes go back to the peer as credit in the next frame written.
 */
package com.zalnoren.mprm.net.impl.connection;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.DataReceiveListener;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.NetService;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.welnetra.services.io.ConnectionListener;

/**
 ___ Export  _________ Class MultiplexedConnectionImpl ____________
<b> Export </b>

 Abstract:
   Implementation of the MultiplexedConnection interface.
*/
public class MultiplexedConnectionImpl extends InputStream implements MultiplexedConnection, Runnable {

	// size of the receive ring buffer and of the output stream buffer
	private static final int BUFFER_SIZE = 16000;

	private int                   connectionId;
	private NetServiceImpl        netService;
	private P2PConnectionImpl     connection;
	private DataReceiveListener   dataListener;
	private Object                context;
	private boolean               originator;
	/**
	 * The ring buffer comes from the connection manager; all index arithmetic assumes it holds
	 * BUFFER_SIZE bytes.
	 */
	private byte[]                receiveBuffer;
	/**
	 * beginPos is the next byte to read and endPos the next free slot; both wrap at BUFFER_SIZE.
	 */
	private int                   beginPos = 0;
	private int                   endPos = 0;
	/**
	 * Tells a full buffer from an empty one, since beginPos == endPos in both cases.
	 */
	private boolean               empty = true;
	/**
	 * Counts bytes consumed since the last frame left; write sends the count as credit and resets
	 * it to zero.
	 */
	private int                   bytesRead = 0;
	/**
	 * Monitor for the buffer indexes, empty, bytesRead and sendFlags. Readers wait on it, and
	 * setState and dataIn notify it.
	 */
	private Object                readSync = new Object();
	private DataInputStream       dis;
	private MultiplexedOutputStream out;
	private DataOutputStream      dos;
	private Vector                connectionListeners = new Vector(2);
	/**
	 * inDataListener is true while a listener task is scheduled or running; dataReceived records
	 * arrivals during that time.
	 */
	private boolean               inDataListener = false;
	private boolean               dataReceived = false;

	private static final int STATE_CLOSED = 0;
	/**
	 * OPENING_WRITE: opened here, SYN not yet sent. OPEN_WRITE: SYN sent, awaiting the peer's SYN.
	 * OPEN_SYN_READ: SYN and FIN sent before the peer's SYN. OPEN_SYN_RESET: RESET sent, awaiting
	 * FIN. CLOSE_WRITE: the peer sent FIN, so only writing remains. CLOSE_READ: FIN sent, so only
	 * reading remains.
	 */
	private static final int STATE_OPENING_WRITE = 1;
	private static final int STATE_OPEN_WRITE = 2;
	private static final int STATE_OPEN_SYN_READ = 3;
	private static final int STATE_OPEN_SYN_RESET = 4;
	private static final int STATE_READ_WRITE = 5;
	private static final int STATE_CLOSE_WRITE = 6;
	private static final int STATE_CLOSE_READ = 7;
	private int state = STATE_CLOSED; // invariant 0 <= state <= 7 

	private static final int FLAG_SYN                    = 0x01;
	private static final int FLAG_FIN                    = 0x02;
	private static final int FLAG_RESET                  = 0x04;
	private static final int FLAG_DATA                   = 0x08;
	private static final int FLAG_CREDIT                 = 0x10;
	/**
	 * Holds the flags queued for the next frame. write takes and clears them under readSync, so
	 * flags set in the meantime go out together.
	 */
	private int sendFlags = 0;

	public MultiplexedConnectionImpl(NetServiceImpl netService) {
		this.netService = netService;
		connection = (P2PConnectionImpl)netService.getPoint2PointConnection();
		receiveBuffer = ((ConnectionManagerImpl)netService.getPoint2PointConnection().
			getConnectionManager()).allocateBuffer();
		state = STATE_CLOSED;
		out = new MultiplexedOutputStream(this, BUFFER_SIZE);
	}

	/**
	 * Creates a connection only when SYN is set. Otherwise a credit short is still consumed so the
	 * stream stays aligned, and data is a protocol error that closes the P2P connection with code
	 * 4. The new instance starts in CLOSED, where processNetworkEvent treats SYN as the peer's
	 * open.
	 */
	public static MultiplexedConnectionImpl openRequest(NetServiceImpl netService, 
			int reqFlags, DataInputStream is) throws IOException {
		if (!getFlag(reqFlags, FLAG_SYN)) { // ignore message
			if (getFlag(reqFlags, FLAG_CREDIT)) {
				is.readUnsignedShort();
			}
			if (getFlag(reqFlags, FLAG_DATA)) {
				Log.error("SYSTEM.NET.CONNECTION", "PROTOCOL ERROR: received data for closed connection: ");
				netService.getPoint2PointConnection().close(4);
			}
			return null;
		}
		return new MultiplexedConnectionImpl(netService);
	}

	protected synchronized void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	/**
	 * The originator's SYN is only queued here; it leaves with the first write.
	 */
	protected synchronized void open(int connectionId) throws IOException {
		this.connectionId = connectionId;
		if (state == STATE_CLOSED) {
			setSendFlag(FLAG_SYN);
			state = STATE_OPENING_WRITE;
			originator = true;
		}
		else {
			throw new IOException("Invalid connection state.");
		}
	}

	/**
	 * Sends the last output with FIN set. In OPENING_WRITE with no data nothing has reached the
	 * peer, so the connection is dropped locally. In CLOSE_WRITE the peer already finished, so
	 * this FIN ends the connection. Other states leave FIN queued and change nothing.
	 */
	protected synchronized void closeOutput(byte[] data, int pos, int len)
	throws IOException {
		setSendFlag(FLAG_FIN);
		switch (state) {
		case STATE_OPENING_WRITE:
			if (len == 0) { // nothing sent yet, close locally
				setState(STATE_CLOSED);
				netService.removeConnection(connectionId);
				closed();
			}
			else {
				state = STATE_OPEN_SYN_READ;
				write(data, pos, len);
			}
			break;
			
		case STATE_OPEN_WRITE:
			state = STATE_OPEN_SYN_READ;
			write(data, pos, len);
			break;
			
		case STATE_READ_WRITE:
			state = STATE_CLOSE_READ;
			write(data, pos, len);
			break;
			
		case STATE_CLOSE_WRITE:
			// CLOSED is set before write, so this frame carries no credit.
			setState(STATE_CLOSED);
			netService.removeConnection(connectionId);
			write(data, pos, len);
			closed();
			break;
		}
	}

	/**
	 * Aborts instead of finishing. Pending flags are replaced by RESET alone, a header-only frame
	 * is sent, and the connection waits in OPEN_SYN_RESET for the peer's FIN. In OPENING_WRITE it
	 * is only removed locally. CLOSED, OPEN_SYN_READ and OPEN_SYN_RESET do nothing.
	 */
	public synchronized void close() {
		try {
			switch (state) {
			case STATE_OPENING_WRITE:
				netService.removeConnection(connectionId);
				closed();
				break;
				
			case STATE_OPEN_WRITE:
			case STATE_READ_WRITE:
			case STATE_CLOSE_WRITE:
			case STATE_CLOSE_READ:
				synchronized (readSync) { sendFlags = FLAG_RESET; }
				setState(STATE_OPEN_SYN_RESET);
				write(null, 0, 0);
				break;
			}
		}
		catch (IOException e) {
			protocolError();
		}
	}

	/**
	 * Each pass handles one flag chosen by the current state and clears it, until flags is zero. A
	 * state change mid-loop handles the remaining flags under the new state. Credit is tested
	 * before data because write puts the credit short before the length and data. Example:
	 * SYN|CREDIT in CLOSED first moves to READ_WRITE, then applies the credit.
	 */
	protected synchronized void processNetworkEvent(int flags, DataInputStream is)
	throws IOException {

		while (flags != 0) {

			switch (state) {
			case STATE_CLOSED:
				if (getFlag(flags, FLAG_SYN)) {
					// The answering SYN is only queued; it leaves with the next frame.
					setSendFlag(FLAG_SYN);
					state = STATE_READ_WRITE;
					flags = clearFlag(flags, FLAG_SYN);
					dispatchConnection();
				} 
				else if (getFlag(flags, FLAG_CREDIT)) {
					is.readUnsignedShort();
					flags = clearFlag(flags, FLAG_CREDIT);
				}
				else if (getFlag(flags, FLAG_RESET)) {
					flags = clearFlag(flags, FLAG_RESET);
					synchronized (readSync) { sendFlags = FLAG_FIN; }
					write(null, 0, 0);
				}
				else if (getFlag(flags, FLAG_FIN)) {
					flags = clearFlag(flags, FLAG_FIN);
				} else {
					protocolError();
					return;
				}
				break;
				
			case STATE_OPEN_WRITE:
				if (getFlag(flags, FLAG_SYN)) {
					state = STATE_READ_WRITE;
					flags = clearFlag(flags, FLAG_SYN);
				}
				else if (getFlag(flags, FLAG_CREDIT)) {
					setWriteCredit(is);
					flags = clearFlag(flags, FLAG_CREDIT);
				} 
				else if (getFlag(flags, FLAG_RESET)) {
					setState(STATE_CLOSED);
					flags = clearFlag(flags, FLAG_RESET);
					synchronized (readSync) { sendFlags = FLAG_FIN; }
					netService.removeConnection(connectionId);
					write(null, 0, 0);
					closed();
				} else {
					protocolError();
					return;
				}
				break;
				
			// FIN went out with our SYN, so the peer's SYN leaves only reading.
			case STATE_OPEN_SYN_READ:
				if (getFlag(flags, FLAG_SYN)) {
					state = STATE_CLOSE_READ;
					flags = clearFlag(flags, FLAG_SYN);
				} 
				else if (getFlag(flags, FLAG_RESET)) {
					setState(STATE_CLOSED);
					flags = clearFlag(flags, FLAG_RESET);
					synchronized (readSync) { sendFlags = FLAG_FIN; }
					netService.removeConnection(connectionId);
					write(null, 0, 0);
					closed();
				} else {
					protocolError();
					return;
				}
				break;
				
			case STATE_OPEN_SYN_RESET:
				if (getFlag(flags, FLAG_FIN)) {
					setState(STATE_CLOSED);
					flags = clearFlag(flags, FLAG_FIN);
					netService.removeConnection(connectionId);
					closed();
				} 
				else if (getFlag(flags, FLAG_CREDIT)) {
					is.readUnsignedShort();
					flags = clearFlag(flags, FLAG_CREDIT);
				}
				else if (getFlag(flags, FLAG_RESET)) {
					flags = clearFlag(flags, FLAG_RESET);
					synchronized (readSync) { sendFlags = FLAG_FIN; }
					write(null, 0, 0);
				}
				else if (getFlag(flags, FLAG_SYN)) {
					flags = clearFlag(flags, FLAG_SYN);
				} 
				else if (getFlag(flags, FLAG_DATA)) {
					flags = clearFlag(flags, FLAG_DATA);
					int length = is.readUnsignedShort();
					is.readFully(new byte[length]); 
				} else {
					protocolError();
					return;
				}
				break;
				
			case STATE_READ_WRITE:
				if (getFlag(flags, FLAG_CREDIT)) {
					setWriteCredit(is);
					flags = clearFlag(flags, FLAG_CREDIT);
				} 
				else if (getFlag(flags, FLAG_DATA)) {
					dataIn(is);
					flags = clearFlag(flags, FLAG_DATA);
				} 
				else if (getFlag(flags, FLAG_FIN)) {
					// After the peer's FIN no more data comes, but this side may still write.
					setState(STATE_CLOSE_WRITE);
					flags = clearFlag(flags, FLAG_FIN);
				} 
				else if (getFlag(flags, FLAG_RESET)) {
					setState(STATE_CLOSED);
					flags = clearFlag(flags, FLAG_RESET);
					synchronized (readSync) { sendFlags = FLAG_FIN; }
					netService.removeConnection(connectionId);
					write(null, 0, 0);
					closed();
				} else {
					protocolError();
					return;
				}
				break;
				
			case STATE_CLOSE_WRITE:
				if (getFlag(flags, FLAG_CREDIT)) {
					setWriteCredit(is);
					flags = clearFlag(flags, FLAG_CREDIT);
				} 
				else if (getFlag(flags, FLAG_RESET)) {
					setState(STATE_CLOSED);
					flags = clearFlag(flags, FLAG_RESET);
					synchronized (readSync) { sendFlags = FLAG_FIN; }
					netService.removeConnection(connectionId);
					write(null, 0, 0);
					closed();
				} else {
					protocolError();
					return;
				}
				break;
				
			case STATE_CLOSE_READ:
				if (getFlag(flags, FLAG_CREDIT)) {
					setWriteCredit(is);
					flags = clearFlag(flags, FLAG_CREDIT);
				} 
				else if (getFlag(flags, FLAG_DATA)) {
					dataIn(is);
					flags = clearFlag(flags, FLAG_DATA);
				} 
				else if (getFlag(flags, FLAG_FIN)) {
					// Our FIN is already out, so the peer's FIN completes the close without a
					// reply.
					setState(STATE_CLOSED);
					flags = clearFlag(flags, FLAG_FIN);
					netService.removeConnection(connectionId);
					closed();
				} 
				else if (getFlag(flags, FLAG_RESET)) {
					setState(STATE_CLOSED);
					flags = clearFlag(flags, FLAG_RESET);
					synchronized (readSync) { sendFlags = FLAG_FIN; }
					netService.removeConnection(connectionId);
					write(null, 0, 0);
					closed();
				} else {
					protocolError();
					return;
				}
				break;
				
			default:
				protocolError();
				return;
			}

		} // while flags
	}

	/**
	 * A protocol violation on one stream closes the whole P2P connection with code 4.
	 */
	private void protocolError() {
		Log.error("SYSTEM.NET.CONNECTION", "PROTOCOL ERROR");
		getPoint2PointConnection().close(4);
	}

	private void setWriteCredit(DataInputStream is) throws IOException {
		int credit = is.readUnsignedShort();
		out.setCredit(credit);
	}

	/**
	 * When endPos < beginPos the free space is one run up to beginPos; otherwise it runs to the
	 * array end and then from 0. Example: endPos 15900, beginPos 500, length 300 copies 100 bytes
	 * at 15900 and 200 at 0, leaving endPos 200. A block larger than the free space throws before
	 * anything is read.
	 */
	private void dataIn(DataInputStream is) throws IOException {
		int length = is.readUnsignedShort();
		if (length == 0) { // ignore
			return;
		}
		synchronized (readSync) {
			if (length > getFreeSize()) {
				throw new IOException("Received data exceeds the free space in the receive buffer.");
			}
			empty = false;
			if (endPos < beginPos) {
				is.readFully(receiveBuffer, endPos, length);
				endPos += length;
			}
			else {
				// When length exactly fills the room to the end, the split branch makes an empty
				// second read and endPos wraps to 0.
				if (length < BUFFER_SIZE - endPos) {
					is.readFully(receiveBuffer, endPos, length);
				}
				else {
					is.readFully(receiveBuffer, endPos, BUFFER_SIZE - endPos);
					is.readFully(receiveBuffer, 0, length - (BUFFER_SIZE - endPos));
				}
				endPos += length;
				endPos %= BUFFER_SIZE;
			}
			readSync.notifyAll();
			if (dataListener != null) {
				notifyListener();
			}
		}
	}

	public OutputStream openOutputStream() {
		return out;
	}

	public InputStream openInputStream() {
		return this;
	}

	public synchronized DataInputStream openDataInputStream() {
		if (dis == null) {
			dis = new DataInputStream(this);
		}
		return dis;
	}

	public synchronized DataOutputStream openDataOutputStream() {
		if (dos == null) {
			dos = new MultiplexedDataOutputStream(out);
		}
		return dos;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public boolean isOriginator() {
		return originator;
	}

	public P2PConnection getPoint2PointConnection() {
		return connection;
	}

	public NetService getNetService() {
		return netService;
	}

	public Object getConnectionContext() {
		return context;
	}

	public void setConnectionContext(Object ctx) {
		context = ctx;
	}

	/**
	 * Data buffered before the listener was set triggers it at once instead of waiting for the
	 * next frame.
	 */
	public void setDataListener(DataReceiveListener dataReceiveListener) {
		synchronized (readSync) {
			dataListener = dataReceiveListener;
			if (dataReceiveListener != null && available() > 0) {
				notifyListener();
			}
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		synchronized (connectionListeners) {
			if (!connectionListeners.contains(listener)) {
				connectionListeners.addElement(listener);
			}
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.removeElement(listener);
	}

	/**
	 * Returns -1 once the peer can send nothing more (CLOSED, CLOSE_WRITE, OPEN_SYN_RESET), and
	 * throws if the P2P connection is closed. Each byte consumed counts toward credit.
	 */
	public int read() throws IOException {
		synchronized (readSync) {
			while (empty) {
				if (state == STATE_CLOSED || state == STATE_CLOSE_WRITE || state == STATE_OPEN_SYN_RESET) {
					return -1;
				} 
				else if (connection.isClosed())	{
					throw new IOException("P2P Connection is closed.");
				}
				waitData();
			}
			int result = receiveBuffer[beginPos] & 0xFF;
			incBeginPos(1);
			bytesRead++;
			return result;
		}
	}

	/**
	 * Gives up after timeoutSec waits. Each wait ends after one second or on any notify, so with 3
	 * the third wake-up without data throws.
	 */
	public int read(int timeoutSec)
	throws IOException {
		synchronized (readSync) {
			while (empty) {
				if (state == STATE_CLOSED || state == STATE_CLOSE_WRITE || state == STATE_OPEN_SYN_RESET) {
					return -1;
				}
				else if (connection.isClosed()) {
					throw new IOException("P2P Connection is closed.");
				}
				waitData();
				if (--timeoutSec == 0) {
					throw new IOException("Read timed out.");
				}
			}
			int result = receiveBuffer[beginPos] & 0xFF;
			incBeginPos(1);
			bytesRead++;
			return result;
		}
	}

	/**
	 * Copies at most length bytes. For wrapped data it copies the tail, then recurses from index
	 * 0. Example: beginPos 15990, endPos 50, length 30 copies 10 bytes, then the recursive call
	 * copies 20, returning 30. If endPos is 0, the tail was everything, so the buffer is marked
	 * empty.
	 */
	public int read(byte[] buff, int pos, int length) throws IOException {
		synchronized (readSync) {
			while (empty) {
				if (state == STATE_CLOSED || state == STATE_CLOSE_WRITE || state == STATE_OPEN_SYN_RESET) {
					return -1;
				}
				else if (connection.isClosed()) {
					throw new IOException("P2P Connection is closed.");
				}
				waitData();
			}
			if (endPos <= beginPos) {
				if (BUFFER_SIZE - beginPos >= length) {
					System.arraycopy(receiveBuffer, beginPos, buff, pos, length);
					incBeginPos(length);
					bytesRead += length;
					return length;
				}
				else {
					int left = BUFFER_SIZE - beginPos;
					System.arraycopy(receiveBuffer, beginPos, buff, pos, left);
					beginPos = 0;
					bytesRead += left;
					if (endPos == 0) {
						empty = true;
						return left;
					}
					return left + read(buff, pos + left, length - left);
				}
			}
			else {
				if (endPos - beginPos < length) {
					length = endPos - beginPos;
				}
				System.arraycopy(receiveBuffer, beginPos, buff, pos, length);
				incBeginPos(length);
				bytesRead += length;
				return length;
			}
		}
	}

	/**
	 * Wrapped data counts as tail plus head: beginPos 15990 and endPos 50 give 60. A full buffer
	 * gives BUFFER_SIZE.
	 */
	public int available() {
		synchronized (readSync) {
			if (empty) {
				return 0;
			}
			return endPos <= beginPos ? BUFFER_SIZE - beginPos + endPos : 
				endPos - beginPos;
		}
	}

	/**
	 * write(null, 0, 0) sends a header-only frame carrying only the queued flags and any credit.
	 * Credit is returned only in READ_WRITE and CLOSE_READ, the states where this side still
	 * reads.
	 */
	protected void write(byte[] data, int pos, int len)
	throws IOException {
		int credit = 0;
		if (state == STATE_READ_WRITE || state == STATE_CLOSE_READ) {
			synchronized (readSync) {
				credit = bytesRead;
				bytesRead = 0;
			}
		}
		if (credit > 0) {
			setSendFlag(FLAG_CREDIT);
		}
		if (len > 0) {
			setSendFlag(FLAG_DATA);
		}
		if (state == STATE_OPENING_WRITE) {
			state = STATE_OPEN_WRITE;
		}
		int flags;
		synchronized (readSync) {
			flags = sendFlags;
			sendFlags = 0;
		}
		DataOutputStream out = connection.getOutputStream();
		// Locking the shared P2P stream keeps each frame's fields together when several
		// connections write at once.
		synchronized (out) {
			// Fields go out in this order: service id, flags, connection id short, credit short if
			// any, then length short and data.
			out.write(netService.getServiceId());
			out.write(flags);
			out.writeShort(connectionId);
			if (credit > 0) {
				out.writeShort(credit);
			}
			if (len > 0) {
				out.writeShort(len);
				out.write(data, pos, len);
			}
		}
		out.flush();
	}

	/**
	 * Called with readSync held. Allows at most one listener task per connection; while one is
	 * pending, a new arrival only sets dataReceived.
	 */
	private void notifyListener() {
		if (inDataListener) {
			dataReceived = true;
		}
		else {
			inDataListener = true;
			connection.getThreadPool().execute(this, 
				"Data Process Thread - " + netService.getServiceName() + ":" + connectionId);
		}
	}

	/**
	 * Calls the listener again while data arrived during the call and some remains. On a throw it
	 * resets the connection and returns before clearing inDataListener, so later arrivals schedule
	 * no new task.
	 */
	public void run() {
		try {
			do {
				dataReceived = false;
				dataListener.dataAvailable(this);
			}
			while (dataReceived && available() > 0);
		}
		catch (Throwable t) {
			Log.error("SYSTEM.NET.CONNECTION", "Exception in data listener:", t);
			close();
			return;
		}
		
		// Data that arrived after the loop's last check would otherwise have no task to handle it.
		synchronized (readSync) {
			inDataListener = false;
			if (dataReceived) {
				notifyListener();
			} 
		}
	}

	/**
	 * Notifies listeners with code 1 and an id made of the remote URL, the service name and the
	 * connection id. Listeners are notified from a copy of the list, so one can remove itself; a
	 * throwing listener is logged and the rest still run.
	 */
	protected void closed() {
		setState(STATE_CLOSED);
		out.closed();
		Vector listeners = (Vector)connectionListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			try {
				((ConnectionListener)listeners.elementAt(i)).notify(
					connection.getRemoteURL() + "?service=" + netService.getServiceName() + ":" + connectionId, 
					1, this);
			}
			catch (Throwable t) {
				Log.warning("SYSTEM.NET.CONNECTION", "Error in listener method", t);
			}
		}
	}

	/**
	 * Equal indexes mean all space or no space is free, decided by empty. Example: beginPos 500,
	 * endPos 15900 gives 16000 - 15900 + 500 = 600.
	 */
	private int getFreeSize() {
		if (endPos == beginPos) {
			return empty ? BUFFER_SIZE : 0;
		} else {
			return endPos < beginPos ? beginPos - endPos : 
				BUFFER_SIZE - endPos + beginPos;
		}
	}

	/**
	 * Wraps only when beginPos lands exactly on BUFFER_SIZE, so callers must never advance past
	 * the array end.
	 */
	private void incBeginPos(int n) {
		beginPos += n;
		if (beginPos == BUFFER_SIZE) {
			beginPos = 0;
		}
		if (beginPos == endPos) {
			empty = true;
		}
	}

	/**
	 * Runs with readSync held. Before waiting it returns consumed bytes as credit, so a drained
	 * reader does not wait on a peer that has no credit left. The one-second limit makes the loop
	 * recheck the connection state even without a notify.
	 */
	private void waitData() {
		try {
			if (bytesRead > 0) {
				write(null, 0, 0);
			}
			try {
				readSync.wait(1000);
			} catch (InterruptedException ex) {}
		}
		catch (IOException e) {
			protocolError();
		}
	}

	private void setSendFlag(int flag) {
		synchronized (readSync) {
			sendFlags |= flag;
		}
	}

	protected static boolean getFlag(int flags, int flag) {
		return (flags & flag) != 0;
	}

	protected static int clearFlag(int flags, int flag) {
		return flags & ~flag;
	}

	private void setState(int newState) {
		synchronized (readSync) {
			state = newState;
			readSync.notifyAll(); // to raise exceptions and return -1
		}
	}

	/**
	 * A connection the peer opened goes to this service's acceptor on the open-connection pool.
	 * With no acceptor it is only logged and stays in READ_WRITE.
	 */
	private void dispatchConnection() {
		ServiceConnectionAcceptor acceptor = connection.getAcceptor(netService.getServiceName());
		if (acceptor != null) {
			connection.getOpenConnectionThreadPool().execute(
				new OpenConnectionThread(this, acceptor), "Open Connection Thread - " + netService.getServiceName() + ":" + connectionId);
		}
		else {
			Log.debug("SYSTEM.NET.CONNECTION", "There is no registered acceptor");
		}		
	}

	public void dumpStatus(PrintStream writer) {
		writer.println("Multiplexed Connection - ID: " + connectionId + " Originator: " + originator);
		writer.println("--> State: " + state + " Empty: " + empty + " Indexes[" + beginPos + ", " + endPos + "] bytesRead: " + bytesRead + " sendFlags:" + sendFlags);
	}
}
