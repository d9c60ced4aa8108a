package com.zalnoren.util.process;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's API (com.zalnoren.util.process): an operating system process
 * started at construction, on the JDK's ProcessBuilder.
 */
public class MonitoredProcess {

	protected final Process process;

	public MonitoredProcess(String[] command, File workDir) throws IOException {
		process = new ProcessBuilder(command).directory(workDir).start();
	}

	public boolean isRunning() {
		return process.isAlive();
	}

	public void destroy() {
		process.destroy();
	}

	/**
	 * @throws IllegalThreadStateException if the process has not ended yet
	 */
	public int exitValue() {
		return process.exitValue();
	}
}
