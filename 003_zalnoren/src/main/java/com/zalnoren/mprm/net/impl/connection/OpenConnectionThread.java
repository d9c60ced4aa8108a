/*
 * Runs a service acceptor's acceptConnection for one multiplexed connection as a Runnable, and
 * doubles as a request context that holds one arbitrary object. Any Throwable from the acceptor is
 * logged and the connection is closed.
 */
package com.zalnoren.mprm.net.impl.connection;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.RequestContext;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;

/**
 * Helper runnable that is created to tunnel the invocation of ServiceConnectionAcceptor
 * 
 * 
 */
public class OpenConnectionThread implements Runnable , RequestContext{
	
	private ServiceConnectionAcceptor acceptor; 
	private MultiplexedConnection connection;
	/**
	 * Null until setContext is called; getContext returns whatever was stored last.
	 */
	private Object context;
	
	public OpenConnectionThread(MultiplexedConnection connection, ServiceConnectionAcceptor acceptor) {
		this.acceptor = acceptor;
		this.connection = connection;
	}

	public void run() {
		try{
			 acceptor.acceptConnection(connection);
		} catch(Throwable e) {
			//should not throw any exception
			Log.error("SYSTEM.NET.CONNECTION", e);
			try {
				// Any failure while closing is ignored, so run never throws.
				connection.close();
			} catch (Exception e1) {
			}
		} 
		
	}

	public P2PConnection getP2PConnection() {
		// Reached through the connection's net service.
		return connection.getNetService().getPoint2PointConnection();
	}
	
	public void setContext(Object object) {
		context = object;
	}
	   
	public Object getContext() {		
		return context;
	}
	
}
