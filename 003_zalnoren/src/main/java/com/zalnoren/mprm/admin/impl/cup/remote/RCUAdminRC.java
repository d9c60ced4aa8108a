package com.zalnoren.mprm.admin.impl.cup.remote;

import com.zalnoren.mprm.admin.impl.cup.radmin.AdminProxy;
import com.zalnoren.mprm.admin.impl.cup.radmin.RemoteCUAdminImpl;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

public class RCUAdminRC extends RemoteCUAdminImpl {

	public RCUAdminRC(RemoteAccessClient rac) throws ManagementException {
		this(rac, null);
	}

	/**
	 * @param filter chooses the control unit agent, e.g. the one of a device's components, or null for the server's own
	 */
	public RCUAdminRC(RemoteAccessClient rac, String filter) throws ManagementException {
		AdminProxy adminProxy = new AdminProxy();
		// The two proxies reference each other. The admin proxy goes into CUProxyRC first and
		// receives that proxy back before init.
		CUProxyRC cuProxy = new CUProxyRC(rac, adminProxy, filter);
		adminProxy.setProxy(cuProxy, null);
		init(adminProxy);
	}

}
