/*
 * Callback that Service.getService invokes, under the service's lock, while its service is null.
 */
package com.zalnoren.mprm.admin.impl.system;

public interface ServiceProvider {
	
	public void initService(Service service) throws Exception;
}
