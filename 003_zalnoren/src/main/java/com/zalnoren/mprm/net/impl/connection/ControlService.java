/*
 * Carries control messages for a point-to-point connection over its own multiplexed service,
 * "$control", which has service code 0. Each request opens a fresh multiplexed connection, writes
 * one opcode byte and its payload, then closes the output. On the receiving side, acceptConnection
 * reads that opcode and hands properties, open and close requests to the P2PConnectionImpl. It
 * answers OPEN with ACCEPT or REJECT and answers PING with PONG.
 */
package com.zalnoren.mprm.net.impl.connection;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 ___ Export  __________ Class ControlService ______________________
<b> Export </b>

 Abstract:
 Implementation of the control service.
*/
class ControlService extends NetServiceImpl implements ServiceConnectionAcceptor {

	protected static final String CONTROL_SERVICE	= "$control";

// Private constants

	private static final int OPEN                = 1;
	/**
	 * ACCEPT and REJECT are written only as answers to OPEN, and PONG only as the answer to PING.
	 */
	private static final int ACCEPT              = 2;
	private static final int REJECT              = 3;
	private static final int CLOSE               = 4;
	private static final int PING                = 5;
	private static final int PONG                = 6;
	private static final int PROPS               = 7;

// Implementation

	public ControlService(P2PConnectionImpl connection) {
		super(connection, CONTROL_SERVICE, 0);
		connection.setConnectionAcceptor(CONTROL_SERVICE, this);
	}

	 /**
	  * Serves one incoming control request. The first byte picks the case, each case reads exactly
	  * its own payload, and closing the output sends any reply. If read() returns -1 because no
	  * byte came, the default case handles it, so an unknown or missing opcode aborts the P2P
	  * connection with code 3, the same as an I/O failure.
	  */
	 public void acceptConnection(MultiplexedConnection connection) {
		try {
			DataInputStream is = connection.openDataInputStream();
			DataOutputStream out = connection.openDataOutputStream();
			int opCode = is.read();
			switch (opCode) {
			case PROPS:
				((P2PConnectionImpl)getPoint2PointConnection()).remotePropertiesChanged(
					DictionaryStreamer.readDictionary(is, Hashtable.class));
				out.close();
				break;
			case OPEN:
				String serviceName = is.readUTF();
				int serviceCode = is.read();
				try {
					// An IOException here becomes a REJECT reply carrying its message instead of
					// aborting the connection. The finally block closes the output on both paths.
					int localCode = ((P2PConnectionImpl)getPoint2PointConnection()).openRequest(serviceCode, serviceName);
					out.write(ACCEPT);
					out.write(localCode);
				} catch (IOException e) {
					out.write(REJECT);
					out.writeUTF((e).getMessage());
				}
				finally	{
					out.close();
				}
				break;
			case CLOSE:
				int code = is.read();
				((P2PConnectionImpl)getPoint2PointConnection()).serviceCloseRequest(code);
				out.close();
				break;
			case PING:
				out.write(PONG);
				out.close();
				break;
			case PONG:
				out.close();
				break;
			default:
				throw new IOException("Invalid control code. Closing P2P Connection.");
			}
		}
		catch (java.io.IOException e) {
			Log.error("SYSTEM.NET.CONNECTION", e);
			try {
				((P2PConnectionImpl) connection.getPoint2PointConnection()).abort(3);
			}
			catch (Exception x) {
			}
		}
	}

	/**
	 * Sends OPEN with the service name and the local code, then blocks on the reply over the same
	 * connection. ACCEPT returns the peer's code as one byte (0..255); any other first byte is
	 * treated as REJECT, and its UTF message becomes the thrown IOException.
	 */
	protected int openNetService(String service, int serviceCode)
	throws IOException {
		Log.debug("SYSTEM.NET.CONNECTION", "Opening net service " + service + " " + serviceCode);
		MultiplexedConnection conn = openConnection();
		DataOutputStream out  = conn.openDataOutputStream();
		out.write(OPEN);
		out.writeUTF(service);
		out.write(serviceCode);
		out.close();
		DataInputStream in = conn.openDataInputStream();
		int response = in.read();
		if (response == ACCEPT) {
			return in.read();
		}
		throw new IOException ((in).readUTF());
	}

	protected synchronized void close(int serviceCode)
	throws IOException {
		MultiplexedConnection conn = openConnection();
		DataOutputStream out  = conn.openDataOutputStream();
		out.write(CLOSE);
		out.write(serviceCode);
		out.close();
	}

	/**
	 * Sends PING and waits for PONG on the same connection. The cast is needed because read(int)
	 * is not part of MultiplexedConnection. That read counts waits of up to one second each, so
	 * timeoutSec 3 fails after about three empty wake-ups; an end of stream returns -1 and also
	 * fails the check.
	 */
	protected void ping(int timeoutSec)
	throws IOException	{
		MultiplexedConnection conn = openConnection();
		DataOutputStream out  = conn.openDataOutputStream();
		out.write(PING);
		out.close();
		// timeout
		if (((MultiplexedConnectionImpl)conn).read(timeoutSec) != PONG) {
			throw new IOException("No PING response.");
		}
	}

	/**
	 * No reply is expected. A write failure aborts the P2P connection with code 3 instead of
	 * reaching the caller.
	 */
	public synchronized void sendProperties(Dictionary props) {
		try {
			MultiplexedConnection conn = openConnection();
			DataOutputStream out = conn.openDataOutputStream();
			out.write(PROPS);
			DictionaryStreamer.writeDictionary(out, props);
			out.close();
		}
		catch (java.io.IOException e) {
			Log.error("SYSTEM.NET.CONNECTION", e);
			try {
				((P2PConnectionImpl) getPoint2PointConnection()).abort(3);
			}
			catch (Exception x) {
			}
		}
	}

}
