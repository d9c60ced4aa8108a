package com.zalnoren.mprm.admin.impl.softrepository;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.provisioning.Capabilities;

/**
 * This class implements interface {@link Capabilities} for bundles and may be
 * implemented for composition too.
 */
public class BundleCapabilitiesImpl implements Capabilities {
	protected Dictionary caps;
	private final ClientBundleImpl cb;
	
	/**
	 * Constructor with two parameters.
	 * 
	 * @param caps
	 *            - Dictionary of capabilities.
	 * @param cb
	 *            - current bundle
	 */
	public BundleCapabilitiesImpl(Dictionary caps, ClientBundleImpl cb) {
		// A null dictionary is replaced by an empty Hashtable, so caps is never null when it is
		// handed to the bundle in the lookups below.
		this.caps = caps == null ? new Hashtable(4) : caps;
		this.cb = cb;
	}

	/**
	 * Get capability
	 * 
	 * @param name
	 *            - name of capability to be retuned
	 */
	public List getCapability(String name) {
		return cb.getCapability(name, caps);
	}

	/**
	 * Get capabilities names.
	 */
	public Set getCapabilityNames() {
		return cb.getCapabilityNames(caps);
	}
}
