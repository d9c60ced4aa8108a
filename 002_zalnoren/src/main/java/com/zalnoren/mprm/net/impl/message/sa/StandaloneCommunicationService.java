/*
 * Endpoint that runs on the given thread pool and hands EndPointImpl the ConnectorService supplied
 * at construction; getConnector returns that same instance on every call and never throws.
 */
package com.zalnoren.mprm.net.impl.message.sa;

import com.zalnoren.mprm.net.impl.message.EndPointImpl;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.IOException;

import org.osgi.service.io.ConnectorService;

public class StandaloneCommunicationService extends EndPointImpl {
	private ConnectorService connector;

	public StandaloneCommunicationService(ThreadPoolManager threadPool, ConnectorService con) {
		super(threadPool);
		connector = con;
		
	}
	protected ConnectorService getConnector() throws IOException {
		return connector;
	}
}
