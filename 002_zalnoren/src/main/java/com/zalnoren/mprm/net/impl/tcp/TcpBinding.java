package com.zalnoren.mprm.net.impl.tcp;

import javax.microedition.io.Connection;

/**
 * A local port bound by a TcpFactory for a URL such as "ws://:1502", on which the other side
 * opens connections.
 */
public abstract class TcpBinding extends TcpEndPoint implements Connection {
}
