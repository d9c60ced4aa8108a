/*
 * Receives stdout, stderr and close events from a monitored terminal process and writes each to
 * the ZIP Packages debug log. It also keeps the latest stderr line so a caller can read it through
 * getErrorMsg.
 */
package com.zalnoren.mprm.gateway.impl.systemagent.handlers;

import com.zalnoren.mprm.gateway.impl.systemagent.zippackages.ZIPPackagesActivator;
import com.zalnoren.util.process.MonitoredProcess;
import com.zalnoren.util.process.TerminalMonitoredProcess;
import com.zalnoren.util.process.TerminalMonitoredProcessCallback;

public class TerminalHandler implements
		TerminalMonitoredProcessCallback {

	protected String errorMessage = null;

	public String getErrorMsg() {
		return errorMessage;
	}

	/**
	 * Final so that the stderr line is always recorded before the overridable onErrorLine hook
	 * runs; getErrorMsg stays null until the first stderr line arrives.
	 */
	public final void onErrLine(String line,
			TerminalMonitoredProcess process) {
		errorMessage = line;
		onErrorLine(line, process);
	}

	public void onErrorLine(String line, TerminalMonitoredProcess process) {
		ZIPPackagesActivator
				.debug("[TerminalHandler::onErrorLine] " + process + " => "
						+ line);
	}

	public void onOutLine(String line, TerminalMonitoredProcess process) {
		ZIPPackagesActivator.debug("[TerminalHandler::onOutLine] " + process
				+ " => " + line);
	}

	public void onClose(MonitoredProcess process) {
		ZIPPackagesActivator.debug("[TerminalHandler::onClose] " + process);
	}

	public void onCloseHang(MonitoredProcess process) {
		ZIPPackagesActivator
				.debug("[TerminalHandler::onCloseHang] " + process);
	}
}
