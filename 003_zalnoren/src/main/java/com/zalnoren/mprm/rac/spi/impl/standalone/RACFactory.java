/*
 * Builds the client side of a remote-management connection and hands out clients that share one
 * set of runtime objects. The constructor creates a thread pool, a socket connector, a connection
 * manager, a system RPC server and a remote RPC node once. Every RACImpl made here reads them back
 * through the protected getters. A URL is opened into a P2P connection, which is then wrapped in a
 * new RACImpl; a list of URLs is tried in order until one succeeds.
 */
package com.zalnoren.mprm.rac.spi.impl.standalone;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.ConnectionManager;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.impl.connection.ConnectionManagerImpl;
import com.zalnoren.mprm.net.impl.rpc.rac.RemoteRPCNode;
import com.zalnoren.mprm.net.impl.sysrpc.SystemRPCServer;
import com.zalnoren.mprm.net.sysrpc.SystemRPCService;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteAccessClientFactory;
import com.zalnoren.mprm.rac.spi.impl.standalone.io.Connector;
import com.zalnoren.mprm.rac.spi.impl.standalone.threadpool.ThreadPool;
import com.zalnoren.mprm.util.tc.ThreadContext;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Properties;

public class RACFactory implements RemoteAccessClientFactory {
	private Connector connector;
	/**
	 * The single pool given to the connector and the connection manager, and returned to each
	 * RACImpl as its thread pool manager.
	 */
	private ThreadPool threadPool = new ThreadPool();
	private ConnectionManager connectionManager;
	private SystemRPCService systemRPC;
	private RemoteRPCNode remoteRPCNode;

	public RACFactory() {
		// The order matters: the connector needs the pool, the connection manager needs the
		// connector and the pool, and the system RPC server needs the connection manager.
		connector = new Connector(threadPool);
		connectionManager = new ConnectionManagerImpl(connector, threadPool, new Properties());
		systemRPC = new SystemRPCServer(connectionManager);
		remoteRPCNode = new RemoteRPCNode();
		
	}

	@Override
	public RemoteAccessClient connect(String url, String userName, Dictionary credentials, Dictionary params) throws ManagementException {
	    Log.debug("SYSTEM.RAC","Connecting");
		P2PConnection connection = null;
		try {
			// The params are visible through ThreadContext only while openConnection runs on this
			// thread. The finally block clears them even when opening fails. With null params the
			// context is left untouched.
			if (params != null) {
				ThreadContext.setContext(params);
			}
			connection = connectionManager.openConnection(url);
		} catch (IOException e) {
			// Only IOException is wrapped; unchecked exceptions from opening pass through
			// unchanged.
			throw new ManagementException(e);
		} finally {
			if (params != null) {
				ThreadContext.setContext(null);
			}
		}
		Log.debug("SYSTEM.RAC","Connected");
		return connect(connection, userName, credentials, params);
	}

	@Override
	public RemoteAccessClient connect(String[] urls, String userName, Dictionary credentials, Dictionary params) throws ManagementException {
		// Holds only the most recent failure, and each failure is logged. For example, with {a, b}
		// where a fails, a's error is logged and b's client is returned.
		ManagementException ex = null;
		for (int i = 0; i < urls.length; i++) {
			try {
				return connect(urls[i], userName, credentials, params);
			} catch (ManagementException e) {
			    Log.error("SYSTEM.RAC", e);
				ex = e;
			}
		}

		// An empty array never enters the loop, so the caller gets a wrapped
		// IllegalArgumentException instead of a null client.
		if (ex == null) {
			ex = new ManagementException(new IllegalArgumentException("No URL given"));
		}
		throw ex;
	}

	@Override
	public RemoteAccessClient connect(P2PConnection connection, String userName, Dictionary credentials, Dictionary params) throws ManagementException {
		try {
			// A ManagementException from the constructor is rethrown as is; any other exception is
			// wrapped in one.
			return new RACImpl(this, connection, userName, credentials, params);
		} catch (ManagementException e) {
			throw e;
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	protected ThreadPool getThreadPool() {
		return threadPool;
	}

	protected SystemRPCService getSystemRPC() {
		return systemRPC;
	}

	protected RemoteRPCNode getRemoteRPCNode() {
		return remoteRPCNode;
	}
	
	
}
