package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Represents an enumeration result unit.
 */
public class AsyncEnumeratorResult implements Enumerator {
	/** Connection used for communication. */
	private RPCConnection rpcConn;
	
	/** Wrapper for incoming data stream. */
	private DataInputStream in;
	
	private RemoteReferenceImpl ref;

	/** Method used for creating this enumerator unit. */
	private RemoteMethodImpl method;
	
	/** Class loader used for communication. */
	private ClassLoader loader;
	
	/** Marks if there are more elements. */
	private boolean hasMore;
	
	/** Holds the next element to be returned. */
	private Object nextElement;
	
	/**
	 * Constructs an enumeration result unit.
	 * 
	 * @param conn Opened connection used for communication.
	 * @param con Dispatcher connection that holds the virtual stream for this enumerator.
	 * @param ref Remote reference the method was called on.
	 * @param method Method used for creating this enumerator.
	 * @param loader Class loader used for communication.
	 * @param firstUnit First enumerator unit result.
	 * 
	 * @throws IOException
	 */
	public AsyncEnumeratorResult(RPCConnection conn, MultiplexedConnection con,
			RemoteReferenceImpl ref, RemoteMethodImpl method, ClassLoader loader,
			Object firstUnit) throws IOException {
		// Only the data stream is opened here; closing this enumerator closes that stream.
		this.rpcConn = conn;
		this.in = con.openDataInputStream();
		this.ref = ref;
		this.method = method;
		this.loader = loader;
		
		// The first unit arrives with the call result, so the enumerator starts with one element
		// pending.
		this.nextElement = firstUnit;
		this.hasMore = true;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.data.Enumerator#hasMoreElements()
	 */
	public boolean hasMoreElements() {
		return hasMore;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.data.Enumerator#nextElement()
	 */
	public Object nextElement() throws Exception {
		if (!hasMore) {
			throw new IndexOutOfBoundsException("No more elements in this enumerator!");
		}
		
		// Returns the element read by the previous call and reads the next unit ahead, so
		// hasMoreElements needs no I/O.
		Object result = nextElement;
		
		// 9: more data, 10: end of enumeration, 6: exception, -1: stream closed
		int resultCode = in.read();
		if (resultCode == 9) {
			nextElement = rpcConn.unmarshallResult(in, method.getReturnClass(), loader, 
				ref);
		} else if (resultCode == 10) {
			// After the end marker the pending element is still returned; only the next call
			// throws.
			nextElement = null;
			hasMore = false;
		} else if (resultCode == 6) {
			// Here and on the branches below, the pending element is not returned and hasMore
			// stays true.
			throw rpcConn.unmarshallException(in, loader);
		} else if (resultCode == -1) {
			throw new RPCException("Connection closed.");
		} else {
			throw new RPCException("Unrecognized result code.");
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.data.Enumerator#close()
	 */
	public void close() {
		try {
			// Errors on close are ignored; close always returns normally.
			in.close();
		}
		catch (Exception e) {
			// Nothing to do here.
		}
	}
}
