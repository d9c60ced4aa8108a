/*
 * Runs a connection's read loop until the connection ends. Each message starts with one byte, the
 * net service code, which is looked up on the connection. The matching service then reads the rest
 * of the message from the same stream. The loop exits only by aborting the connection: code 2 on
 * end of stream, 3 on an I/O or handler failure, 4 on an unknown service code.
 */
package com.zalnoren.mprm.net.impl.connection;

import com.zalnoren.mprm.debug.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

class P2PConnectionReaderStatic implements Runnable {

    /* The connection manager */
    private ConnectionManagerImpl manager;

    /* The source connection */
    private P2PConnectionImpl conn;

    public P2PConnectionReaderStatic(ConnectionManagerImpl manager, P2PConnectionImpl conn) {
        super();
        this.manager = manager;
        this.conn = conn;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        P2PConnectionImpl c = conn;
        if (c == null || c.isClosed()) {
            c = null;
            return;
        }
        DataInputStream dis = c.getInputStream();
        NetServiceImpl ns;

        // Blocking mode is set once, before the loop, and never cleared, because this reader keeps
        // the stream for the whole life of the connection.
        c.setBlockingRead(true);
        for (;;) {
            int serviceCode;

            try {
                serviceCode = dis.read();
            } catch (InterruptedIOException x) {
                // A read timeout is not treated as an error; the loop simply retries and keeps
                // waiting for the next service code.
                continue;
            } catch (IOException x) {
                if (!c.isClosed()) {
                    c.abort(3);
                }
                c = null;
                return;
            }

            // Check for eof
            if (serviceCode == -1) {
                // read() returns -1 when the peer has closed the stream, so the connection is
                // aborted with code 2.
                c.abort(2);
                c = null;
                return;
            }

            c.hit();

            // Find out the proper net service
            ns = c.getNetService(serviceCode);
            // The service for this code may not be registered yet, so the reader pauses one second
            // and then retries the lookup once.
            if (ns == null) {
                // wait to 1 second and try to find it again
                try {
                    Log.debug("SYSTEM.NET.CONNECTION", c.getRemoteURL() + " - Wait for the net service");
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    // just ignore
                }
                ns = c.getNetService(serviceCode);
            }

            if (ns == null) {
                // Close this connection because unknown service code
                // arrived.
                Log.error("SYSTEM.NET.CONNECTION", c.getRemoteURL() + " - " + "Unknown Net Service code: "
                        + serviceCode);
                c.abort(4);
                c = null;
                return;
            }

            // Let the proper net service process the data
            try {
                // The service reads its whole message body from the shared stream, so the next
                // read() starts on the next service code.
                ns.dataReceived(dis);
            } catch (Exception e) {
                if (!c.isClosed()) {
                    Log.error("SYSTEM.NET.CONNECTION", e);
                    c.abort(3);
                }
                c = null;
                return;
            }
        }
    }
}
