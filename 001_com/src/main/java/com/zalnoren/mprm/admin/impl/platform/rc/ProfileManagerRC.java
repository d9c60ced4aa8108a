package com.zalnoren.mprm.admin.impl.platform.rc;

import com.zalnoren.mprm.admin.impl.platform.ProfileManagerImpl;
import com.zalnoren.mprm.backend.radmin.platform.ProfileService;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * This class wraps the instance of the profile management service implementation with
 * RAC specifics.
 * It extends the generic profile management service implementation. 
 */
public class ProfileManagerRC extends ProfileManagerImpl {

	/**
	 * Initialization of the remote profile manager. The {@link ProfileService}
	 * used by {@link ProfileManagerImpl} is a proxy forwarding its calls to the remote reference.
	 */
	public ProfileManagerRC(RemoteAccessClient rac) throws ManagementException {
		// The inherited profileService field is filled with a dynamic proxy, so
		// ProfileManagerImpl's logic runs unchanged while each call goes to the remote
		// ProfileService reference. ProfileManagerRC's class loader must be able to see
		// ProfileService.
		profileService = (ProfileService)java.lang.reflect.Proxy.newProxyInstance(ProfileManagerRC.class.getClassLoader(), new Class[] {ProfileService.class}, new Handler(rac.getRemoteReference(ProfileService.class.getName(), ProfileService.class)));
	}
	
	/**
	 * Static nested class, so it keeps no reference to the enclosing manager, only the remote
	 * reference.
	 */
	private static class Handler implements InvocationHandler {
		private RemoteReference ref;
		private Handler(final RemoteReference ref) {
			this.ref = ref;
		}
		
		/**
		 * Translates the remote method invocations into the remote object calls.
		 */
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			try {
				// The call is forwarded by method name and parameter types. The proxy passes null
				// args for methods with no parameters, so an empty array is sent instead.
				return ref.invoke(method.getName(), method.getParameterTypes(), args == null ? new Object[] {} : args);
			} catch (RPCException ex) {
				// Unwraps the RPC failure so callers of the interface only ever see
				// ManagementException. Exceptions other than RPCException pass through untouched.
				Exception e = ex.getBasicException();
				if (e == null) {
					// There is no underlying cause, so the transport exception itself is wrapped.
					throw new ManagementException(ex);
				}
				else if (e instanceof ManagementException) {
					// Rethrown as is, so the original message and type reach the caller.
					throw e;
				} else {
					throw new ManagementException(e);
				}
			}
		}
	}

}
