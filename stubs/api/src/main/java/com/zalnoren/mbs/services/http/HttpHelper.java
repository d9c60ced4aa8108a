package com.zalnoren.mbs.services.http;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the maker's API (com.zalnoren.mbs.services.http): the HTTP helper service, which
 * runs raw HTTP requests against the framework's HTTP service.
 */
public interface HttpHelper {

	/**
	 * Reads one raw HTTP request, runs it and writes the raw HTTP response.
	 * 
	 * @param keepAlive false to handle this one request only
	 */
	public void process(DataInputStream rawRequest, OutputStream rawResponse, boolean keepAlive)
			throws IOException;
}
