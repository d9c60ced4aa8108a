package com.zalnoren.mprm.net.impl.connection;

/**
 ___ Export  ___________ Class KeepAliveThread ____________________
<b> Export </b>

 Abstract:
    A thread that regularly ennables the ConnectionManager to check
    if all opened P2P Connections are still alive.
*/
public class KeepAliveThread extends Thread {

// Public variables and constants

	public ConnectionManagerImpl connManager;

// Implementation

	public KeepAliveThread(ConnectionManagerImpl connManager) {
		super("Connection Manager - Keep-Alive Thread");
		// Daemon, so this thread alone does not keep the VM running.
		setDaemon(true);
		this.connManager = connManager;
	}

	public void run() {
		while (true) {
			try {
				// Interrupts only shorten the 25 s pause; a closed manager is noticed after the
				// pause ends.
				Thread.sleep(25000);
			} catch (Exception e) {}
			if (connManager.isClosed()) {
				return;
			}
			connManager.pingConnections();
		}
	}}
