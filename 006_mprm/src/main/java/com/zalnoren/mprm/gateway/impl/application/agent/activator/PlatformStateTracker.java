package com.zalnoren.mprm.gateway.impl.application.agent.activator;

import com.zalnoren.mbs.services.platform.PlatformState;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks the PlatformState service and requests custom state 1 from it.
 */
public class PlatformStateTracker extends ServiceTracker {

	/**
	 * Constructor of <code>PlatformStateTracker</code>.
	 * 
	 * @param bc -
	 *            {@link BundleContext} .
	 */
	public PlatformStateTracker(BundleContext bc) {
		super(bc, PlatformState.class.getName(), null);
	}

	/**
	 * overrides addingService of ServiceTracker
	 * Requests the custom state 1 of the Platform.
	 * 
	 * @see org.osgi.util.tracker.ServiceTracker#addingService(ServiceReference)
	 */
	public Object addingService(ServiceReference reference) {
		PlatformState pState = (PlatformState) super.context.getService(reference);
		// State 1 is requested once for each PlatformState service the tracker adds. Returning the
		// service keeps it tracked.
		pState.requestState(1);
		return pState;
	}

	public void removedService(ServiceReference reference, Object service) {
		super.context.ungetService(reference);
	}
}
