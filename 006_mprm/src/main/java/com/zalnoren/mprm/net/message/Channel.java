package com.zalnoren.mprm.net.message;

/**
 * A channel opened by the remote end point on a connection.
 */
public interface Channel {
}
