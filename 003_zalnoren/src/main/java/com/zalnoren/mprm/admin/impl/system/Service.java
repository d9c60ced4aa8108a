/*
 * Holds a service object that is either set directly or created on demand by a ServiceProvider on
 * the first getService call.
 */
package com.zalnoren.mprm.admin.impl.system;

public class Service {
	
	private final ServiceProvider provider;
	private Object service;

	//************************** constructors *****************************
	
	public Service(ServiceProvider provider) {
		
		this.provider = provider;
	}
	
	protected final Object serviceLock = new Object();
	
	public void setService(Object service) {
		if (Debug.isOn()) {
			Debug.dump(this + " Set -> " + service);
		}
		this.service = service;
	}
	
	/**
	 * Under serviceLock, a missing service makes this pass itself to the provider's initService;
	 * if the service is still null afterwards, an Exception is thrown instead of returning null.
	 */
	public Object getService() throws Exception {
	
		synchronized (serviceLock) {
			if (service == null) {
				
				if (provider != null) {
					provider.initService(this);
				}
				
				if (service == null) {
					throw new Exception("Service unregistered...");
				}
			}
			return service;
		}
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(30);
	    buffer.append("Service[").append(hashCode()).append("]");
		return buffer.toString();
	}
}
