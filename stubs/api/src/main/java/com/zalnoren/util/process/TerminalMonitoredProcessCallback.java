package com.zalnoren.util.process;

/**
 * Stand-in for the maker's API (com.zalnoren.util.process): told of each output line of a
 * TerminalMonitoredProcess and of its end.
 */
public interface TerminalMonitoredProcessCallback {

	public void onOutLine(String line, TerminalMonitoredProcess process);

	public void onErrLine(String line, TerminalMonitoredProcess process);

	/**
	 * The process has ended and all its output has been read.
	 */
	public void onClose(MonitoredProcess process);

	/**
	 * The process has ended but its output streams stayed open past the close timeout.
	 */
	public void onCloseHang(MonitoredProcess process);
}
