package com.zalnoren.util.ref;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * Stand-in for the maker's API (com.zalnoren.util.ref): a bundle's log over the OSGi LogService.
 * The service is looked up for each message. Without one, warnings and errors go to System.err
 * and the rest is dropped.
 */
public class Log {

	private final BundleContext bc;

	public Log(BundleContext bc) {
		this.bc = bc;
	}

	public void debug(String message, Throwable exception) {
		log(LogService.LOG_DEBUG, message, exception);
	}

	public void info(String message) {
		log(LogService.LOG_INFO, message, null);
	}

	public void warning(String message, Throwable exception) {
		log(LogService.LOG_WARNING, message, exception);
	}

	public void error(String message, Throwable exception) {
		log(LogService.LOG_ERROR, message, exception);
	}

	private void log(int level, String message, Throwable exception) {
		try {
			ServiceReference ref = bc.getServiceReference(LogService.class.getName());
			LogService service = ref == null ? null : (LogService) bc.getService(ref);
			if (service != null) {
				try {
					service.log(level, message, exception);
				} finally {
					bc.ungetService(ref);
				}
				return;
			}
		} catch (IllegalStateException stopped) {
			// the bundle is stopped: its context is no longer valid
		}
		if (level <= LogService.LOG_WARNING) {
			System.err.println(message);
			if (exception != null) {
				exception.printStackTrace();
			}
		}
	}
}
