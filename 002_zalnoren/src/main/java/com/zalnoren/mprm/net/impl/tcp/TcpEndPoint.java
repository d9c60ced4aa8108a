package com.zalnoren.mprm.net.impl.tcp;

/**
 * What a TCP connection and a TCP binding share: their URL and the factory that made them.
 */
public class TcpEndPoint {

	public String url;

	public TcpFactory factory;
}
