package com.zalnoren.mprm.gateway.impl.provisioning.storage.cm;

import java.util.Dictionary;

import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;

/**
 * Runnable that will update the given ManagedService with the given properties.
 * Used to perform the update in a separate thread.
 */
class ConfigRunnable implements Runnable {
	/**
	 * The ManagedService. 
	 */
	private ManagedService ms;

	/**
	 * The corresponding properties.
	 */
	private Dictionary props;

	/**
	 * Creates new ConfigRunnable with the corresponding ManagedService and properties.
	 * 
	 * @param ms The ManagedService
	 * @param props The corresponding properties
	 */
	ConfigRunnable(ManagedService ms, Dictionary props) {
		this.ms = ms;
		this.props = props;
	}

	/**
	 * Invoked when this ConfigRunnable is started.
	 */
	public void run() {
		try {
			// Null is passed on unflagged; for a ManagedService it means no configuration exists.
			if (props != null) {
				// flag the properties passed to the service with "no.inc"
				props.put("no.inc", Boolean.TRUE); //$NON-NLS-1$
			}
			// This runs on its own thread, so a ConfigurationException is reported here and never
			// reaches the caller of update.
			ms.updated(props);
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}

}
