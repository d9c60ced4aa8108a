package com.zalnoren.mprm.gateway.impl.provisioning.storage.cm;

import com.zalnoren.util.common.ThreadUtils;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.osgi.service.cm.ManagedService;

/**
 * Helper for updating ManagedService instances.
 * Used to perform updating the managed services in a separate thread
 * with a copy of the given properties.
 */
class ConfigWrapper {

	/**
	 * Creates new ConfigWrapper.
	 */
	ConfigWrapper() {
	}

	/**
	 * Update the ManagedService with the new properties.
	 * 
	 * @param ms The ManagedService
	 * @param newProps The properties.
	 */
	synchronized void update(ManagedService ms, Dictionary newProps) {
		// The copy keeps the caller's dictionary free of the "no.inc" flag and of changes made
		// after this call.
		Dictionary props = (newProps != null) ? new Hashtable(
				newProps.size()) : null;
		if (props != null) {
			Enumeration keys = newProps.keys();
			Enumeration values = newProps.elements();
			// Keys and elements are paired by position, assuming both enumerations share one
			// order.
			while (keys.hasMoreElements()) {
				props.put(keys.nextElement(), values.nextElement());
			}
		}
		ThreadUtils.createThread(null,
				new ConfigRunnable(ms, props), "WrappedConfigUpdated").start(); //$NON-NLS-1$
	}

}
