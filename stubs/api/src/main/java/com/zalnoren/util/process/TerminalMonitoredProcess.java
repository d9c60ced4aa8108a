package com.zalnoren.util.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stand-in for the maker's API (com.zalnoren.util.process): a process whose standard output
 * and error are read line by line and passed to a callback. It counts as
 * running until the process has ended and its output is read, or the close
 * timeout has passed after its end.
 */
public class TerminalMonitoredProcess extends MonitoredProcess {

	private volatile boolean closed;

	/**
	 * Starts the process.
	 * 
	 * @param closeTimeout seconds to wait for the output after the process ended
	 * @param reportLines false to read the output without passing it to the callback
	 */
	public TerminalMonitoredProcess(String[] command, File workDir, final int closeTimeout,
			boolean reportLines, final TerminalMonitoredProcessCallback callback) throws IOException {
		super(command, workDir);
		final Thread out = pump(process.getInputStream(), false, reportLines, callback);
		final Thread err = pump(process.getErrorStream(), true, reportLines, callback);
		Thread watcher = new Thread("TerminalMonitoredProcess watcher") {
			public void run() {
				try {
					process.waitFor();
					long end = System.currentTimeMillis() + closeTimeout * 1000L;
					out.join(Math.max(1, end - System.currentTimeMillis()));
					err.join(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
				}
				closed = true;
				if (out.isAlive() || err.isAlive()) {
					callback.onCloseHang(TerminalMonitoredProcess.this);
				} else {
					callback.onClose(TerminalMonitoredProcess.this);
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}

	public boolean isRunning() {
		return !closed;
	}

	private Thread pump(final InputStream in, final boolean error, final boolean reportLines,
			final TerminalMonitoredProcessCallback callback) {
		Thread t = new Thread("TerminalMonitoredProcess " + (error ? "err" : "out")) {
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = reader.readLine()) != null) {
						if (!reportLines) {
							continue;
						}
						if (error) {
							callback.onErrLine(line, TerminalMonitoredProcess.this);
						} else {
							callback.onOutLine(line, TerminalMonitoredProcess.this);
						}
					}
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}
}
