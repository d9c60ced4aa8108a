package com.zalnoren.mprm.backend.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;

import javax.provisioning.Capabilities;

/**
 * Represent a service that packages a bundle or composition
 * given by the ClientBundle that will be packaged.
 *
 */
public interface PackagingPlugin {
	/**
	 * Uses a hyphen, unlike the "mime_type" key of BundleIdentificationPlugin.MIME_TYPE. The two
	 * keys are different strings and cannot be swapped.
	 */
	public static final String MIME_TYPE = "mime-type";

	/**
	 * Invoked when repository service needs to create ClientBundle
	 * deliverable from the given ClientBundle.
	 *
	 * @param clientBundle ClientBundle from which the deliverable
	 * should be created
	 * @param capabilities Capabilities that should be used for
	 * creating the deliverable
	 * @return DeliverableInfo that holds the information for the
	 * deliverable associated with the given ClientBundle
	 */
	DeliverableInfo packageBundle(ClientBundle clientBundle,
			Capabilities capabilities);
}
