/*
 * Wraps the deployment info of one installed backend bundle and turns state, start, stop and
 * service queries into calls on BackendBundleAdminImpl, keyed by the bundle's location. Only
 * getState keeps a local copy, refreshing the stored state after each successful query.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.CommunicationException;
import com.zalnoren.mprm.admin.system.DeployedBackendBundle;
import com.zalnoren.mprm.data.system.DeployedBackendBundleInfo;

import java.util.Dictionary;

public class DeployedBackendBundleImpl extends BackendBundleImpl implements
		DeployedBackendBundle {

	private final BackendBundleAdminImpl proxy;
	
	//************************** constructors *****************************
	
	public DeployedBackendBundleImpl(DeployedBackendBundleInfo deplymentInfo, BackendBundleAdminImpl proxy) {
		super(deplymentInfo);
		this.proxy = proxy;
	}

	/**
	 * @see DeployedBackendBundle#getState()
	 */
	public int getState() {
		DeployedBackendBundleInfo info = (DeployedBackendBundleInfo)info();
		// Starting from the last stored state means a failed remote query still returns a value.
		int state = info.getState();	
		try {
			state = proxy.getBundleState(getLocation());
			// Writing the fresh state back means a later failure falls back to this newer value
			// rather than the state from deployment.
			info.setState(state);
		} catch (Exception exc) {
			// Exceptions from the query are logged, not rethrown.
			Debug.debug(exc);
		}
		return state;
	}
	
	/**
	 * @see DeployedBackendBundle#start()
	 */
	public void start() throws CommunicationException, Exception {
		
		proxy.start(getLocation());
	}
	
	/**
	 * @see DeployedBackendBundle#stop()
	 */
	public void stop() throws CommunicationException, Exception {
		
		proxy.stop(getLocation());
	}
	
	/**
	 * @see DeployedBackendBundle#getServices()
	 */
	public Dictionary[] getServices() throws CommunicationException, Exception {
		
		return proxy.getServices(getLocation());
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(500);
		buffer.append("DeployedBundle {")
			  .append("bundle := ").append(info()).append("}");
		return new String(buffer);
	}
}
