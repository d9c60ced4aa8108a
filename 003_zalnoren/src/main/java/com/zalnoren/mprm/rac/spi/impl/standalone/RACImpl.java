/*
 * Implements a management client bound to one connection. Service objects are produced by
 * per-service factories that are looked up by class name and cached for this client. The lookup
 * first checks a system property with that name, then the first line of META-INF/<name>, then
 * META-INF/services/<name> through RemoteAccessClient's class loader, then the system loader. The
 * class named there is created with its no-argument constructor. The thread pool, system RPC
 * service and RPC node are taken from the owning RACFactory, so all clients of that factory share
 * them.
 */
package com.zalnoren.mprm.rac.spi.impl.standalone;

import com.zalnoren.mprm.auth.client.CredentialsManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.impl.rpc.rac.RemoteRPCNode;
import com.zalnoren.mprm.net.sysrpc.SystemRPCService;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;
import com.zalnoren.mprm.rac.spi.impl.common.RACImplBase;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Dictionary;
import java.util.Hashtable;

public class RACImpl extends RACImplBase {
	private final RACFactory racFactory;
	/**
	 * Maps a service class name to its RemoteServiceFactory. Each RACImpl has its own table, so
	 * factories are not shared between clients.
	 */
	private final Hashtable factories = new Hashtable();

	public RACImpl(RACFactory racFactory, P2PConnection connection, String userName, Dictionary credentials, Dictionary params) throws Exception {
		// init() runs only after racFactory is assigned, so the getters below that read it return
		// the factory's objects when reached from there.
		super(connection, userName, credentials, params);
		this.racFactory = racFactory;
		init();
	}

	protected Object createServiceObject(String serviceClassName) throws ManagementException {
		return getServiceFactory(serviceClassName).createServiceObject(serviceClassName, this);
	}

	private RemoteServiceFactory getServiceFactory(String serviceName) throws ManagementException {
		RemoteServiceFactory factory;
		synchronized (factories) {
			// Lookup and insertion happen under one lock, so concurrent callers resolve a name
			// only once. A failed lookup throws before put, which leaves no entry, so the next
			// call tries again.
			factory = (RemoteServiceFactory) factories.get(serviceName);
			if (factory == null) {
				factory = (RemoteServiceFactory) createServiceFactory(serviceName);
				factories.put(serviceName, factory);
			}
		}
		return factory;
	}

	private Object createServiceFactory(String serviceName) throws ManagementException {
		try {
			try {
				// A property naming the factory class takes precedence over resources. If it names
				// a class that cannot be loaded, the ManagementException escapes without falling
				// back to resources. A SecurityException from reading the property only skips this
				// step.
				String systemProp = System.getProperty(serviceName);
				if (systemProp != null) {
					return newInstance(systemProp);
				}
			} catch (SecurityException se) {
			}
			String factoryPath = "META-INF/services/" + serviceName;
			String factoryShortPath = "META-INF/" + serviceName;
			InputStream is = null;
			// A null loader means the bootstrap loader, and getResource then falls back to the
			// system loader.
			ClassLoader loader = RemoteAccessClient.class.getClassLoader();

			try {
				is = getResource(loader, factoryShortPath);
			} catch (Exception ex) {
			}
			if (is == null) {
				try {
					is = getResource(loader, factoryPath);
				} catch (Exception ex) {
				}
			}
			if (is == null) {
				is = ClassLoader.getSystemResourceAsStream(factoryPath);
			}
			
			if (is != null) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				// Only the first line counts and it is not trimmed, so a resource whose first line
				// is empty fails even if a class name follows.
				String factoryClassName = rd.readLine();
				rd.close();
				if (factoryClassName != null && !"".equals(factoryClassName)) {
					return newInstance(factoryClassName);
				}
			}
		} catch (ManagementException ex) {
			throw ex;
		} catch (Exception ignore) {
		}
		throw new ManagementException("There is no specified factory for: " + serviceName);
	}

	private InputStream getResource(ClassLoader loader, String resourceName) {
		if (loader != null) {
			return loader.getResourceAsStream(resourceName);
		} else {
			return ClassLoader.getSystemResourceAsStream(resourceName);
		}
	}

	private static Object newInstance(String className) throws ManagementException {
		try {
			Class spiClass = Class.forName(className);
			// The named class must be loadable by this class's loader and must have an accessible
			// no-argument constructor.
			return spiClass.newInstance();
		} catch (ClassNotFoundException e) {
			throw new ManagementException("Factory " + className + " not found" + e);
		} catch (Exception e) {
			throw new ManagementException("Provider " + className + " could not be instantiated: " + e);
		}
	}

	/**
	 * Found like a service factory, under the name of the CredentialsManager interface.
	 */
	protected CredentialsManager getCredentialsManager() throws ManagementException {
		// The result is not cached in factories, so each call repeats the lookup and creates a new
		// instance.
		return (CredentialsManager) createServiceFactory(CredentialsManager.class.getName());
	}

	protected ThreadPoolManager getThreadPoolManager() {
		return racFactory.getThreadPool();
	}

	protected SystemRPCService getSystemRPC() {
		return racFactory.getSystemRPC();
	}

	protected RemoteRPCNode getRemoteRPCNode() {
		return racFactory.getRemoteRPCNode();
	}

}
