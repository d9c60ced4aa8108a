package com.zalnoren.mprm.gateway.impl.systemagent.zippackages;

import com.zalnoren.util.ref.Log;

import java.util.Hashtable;

import org.welnetra.services.cu.spi.ControlUnitFactory;
import org.welnetra.services.cu.spi.ManagedControlUnit;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the ZIP manager CU and the factory for ZIP package CUs under it. Also holds the static
 * logger used across the bundle.
 */
public class ZIPPackagesActivator implements BundleActivator {

	/** PREFIX for log messages */
	private static final String PREFIX = "[ZIP Packages] ";

	/** The context ServiceRegistration of the zipCU */
	private ServiceRegistration cuZIPReg = null;

	/** The context ServiceRegistration of the zipFactory */
	private ServiceRegistration cuZIPFactReg = null;

	/** The ZIP manager CU */
	private ZIPManagerControlUnit zipCU = null;

	/** The ZIP packages CU factory */
	private ZIPCUFactory zipFactory = null;

	/** The bundles logger */
	private static Log log = null;

	/**
	 * Called when this service is started up to associate it with the specified
	 * BundleContext.
	 *
	 * @param bc
	 *            the Bundle Context associated with this service
	 * @exception java.lang.Exception
	 *                if anything goes wrong
	 */
	public void start(BundleContext bc) throws Exception {
		// Initialize the logger
		log = new Log(bc);
		// The logger is static, so every static debug, warning and error call uses the one created
		// here.
		log.debug("Starting ZIPPackagesActivator...", null);

		// Create the ZIP manager CU
		zipCU = new ZIPManagerControlUnit();

		// Set properties for ZIP manager CU
		Hashtable zipProps = new Hashtable(3);
		// The CU constants are static and are read through the instance; the values are the same
		// either way.
		zipProps.put("mbs.control.id", zipCU.CU_ID);
		zipProps.put("mbs.control.type", zipCU.CU_TYPE);
		zipProps.put("mbs.control.version", zipCU.CU_VERSION);

		// Export the controlled unit
		cuZIPReg = bc.registerService(ManagedControlUnit.class.getName(),
				zipCU, zipProps);

		// Create ZIP Packages CU factory
		zipFactory = new ZIPCUFactory(zipCU);

		// Set properties for the ZIP packages CU factory
		Hashtable zipFactProps = new Hashtable(3);
		zipFactProps.put("mbs.control.type", ZIPPackageControlUnit.CU_TYPE);
		// The factory advertises the manager's version as its own.
		zipFactProps.put("mbs.control.version", zipCU.CU_VERSION);
		// Matches ZIPManagerControlUnit.CU_TYPE, which ties package CUs to this manager, so change
		// the two together.
		zipFactProps.put("mbs.control.parent.type", "zipmanager");

		// Export the factory.
		cuZIPFactReg = bc.registerService(ControlUnitFactory.class.getName(),
				zipFactory, zipFactProps);
	}

	/**
	 * Called when this service is stopped to disassociate it from the
	 * BundleContext.
	 *
	 * @param bc
	 *            the Bundle Context associated with this service
	 * @exception java.lang.Exception
	 *                if anything goes wrong
	 */
	public void stop(BundleContext bc) throws Exception {
		// printing stop message
		log.debug("Stopping ZIPPackagesActivator...", null);
		// The null checks let stop run after a start that failed before registering. Clearing the
		// fields lets a later start begin from scratch.
		if (cuZIPReg != null) {
			cuZIPReg.unregister();
			cuZIPReg = null;
		}

		zipCU = null;

		if (cuZIPFactReg != null) {
			cuZIPFactReg.unregister();
			cuZIPFactReg = null;
		}

		zipFactory = null;

	}

	/**
	 * The method used by the ZIP Packages bundle to debug messages.
	 *
	 * @param message
	 *            String representing the message that has to be logged.
	 */
	public static void debug(String message) {
		// log is set only in start, so messages logged earlier are silently dropped. stop does not
		// clear it, so logging still works after stop.
		if (log != null) {
			log.debug(PREFIX + message, null);
		}
	}

	/**
	 * The method used by the ZIP Packages bundle to log warning messages.
	 *
	 * @param message
	 *            String representing the message that has to be logged.
	 */
	public static void warning(String message) {
		if (log != null) {
			log.warning(PREFIX + message, null);
		}
	}

	/**
	 * The method used by the ZIP Packages bundle to log warning messages.
	 *
	 * @param message
	 *            String representing the message that has to be logged.
	 */
	public static void warning(String message, Throwable ex) {
		if (log != null) {
			log.warning(PREFIX + message, ex);
		}
	}

	/**
	 * The method used by the ZIP Packages bundle to log error messages.
	 *
	 * @param message
	 *            String representing the message that has to be logged.
	 * @param ex
	 *            the cause exception to be logged.
	 */
	public static void error(String message, Throwable ex) {
		if (log != null) {
			log.error(PREFIX + message, ex);
		}
	}

	/**
	 * The method used by the ZIP Packages bundle to log error messages.
	 *
	 * @param message
	 *            String representing the message that has to be logged.
	 */
	public static void error(String message) {
		if (log != null) {
			log.error(PREFIX + message, null);
		}
	}
}
