package com.zalnoren.mprm.net.impl.connection;

import com.zalnoren.mprm.debug.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * The reader object of connection. This object consume data from connection and
 * route it to particular net service identified by net service code.
 */
class P2PConnectionReader implements Runnable {

    /* The connection manager */
    private ConnectionManagerImpl manager;

    /* The source connection */
    private P2PConnectionImpl conn;

    /**
     * The reader constructor.
     * 
     * @param manager deals with connection
     * @param conn connection
     */
    public P2PConnectionReader(ConnectionManagerImpl manager, P2PConnectionImpl conn) {
        super();
        this.manager = manager;
        this.conn = conn;
    }

    /**
     * Consume data from connecion and route it to proper service.
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Working copy of the connection. It is set to null whenever this run aborts or finds the
        // connection closed, so the finally block hands the manager null then, and the live
        // connection only after a read timeout or 50 messages.
        P2PConnectionImpl c = conn;
        try {
            if (c == null || c.isClosed()) {
                c = null;
                return;
            }

            DataInputStream dis = c.getInputStream();
            NetServiceImpl ns;

            // read at most 50 messages in one run
            for (int i = 0; i < 50; i++) {
                int serviceCode;

                try {
                    serviceCode = dis.read();
                } catch (InterruptedIOException x) {
                    // A read timeout ends this run without closing the connection, and the
                    // connection goes back to the manager.
                    break; 
                } catch (IOException x) {
                    if (!c.isClosed()) {
                        c.abort(3);
                    }
                    c = null;
                    return;
                }

                // Check for eof
                if (serviceCode == -1) {
                    // End of stream aborts with code 2. Read and handler failures use 3, and an
                    // unknown service code uses 4.
                    c.abort(2);
                    c = null;
                    return;
                }

                c.hit();

                // Find out the proper net service
                ns = c.getNetService(serviceCode);
                if (ns == null) {
                    // wait to 1 second and try to find it again
                    try {
                        Log.debug("SYSTEM.NET.CONNECTION", c.getRemoteURL() + " - Wait for the net service");
                        // An interrupt during the sleep is swallowed, so the second lookup always
                        // happens.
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

                // Blocking mode stays on only while the service consumes its message. It is
                // switched off only when dataReceived returns normally; on failure the connection
                // is aborted instead.
                c.setBlockingRead(true);

                // Let the proper net service process the data
                try {
                    ns.dataReceived(dis);
                    c.setBlockingRead(false);
                } catch (Exception e) {
                    if (!c.isClosed()) {
                        Log.error("SYSTEM.NET.CONNECTION", e);
                        c.abort(3);
                    }
                    c = null;
                    return;
                }
            }
        } finally {
            // Runs on every exit path, including the early return for a null or closed connection.
            manager.readerStopped(this, c);
        }
    }

}
