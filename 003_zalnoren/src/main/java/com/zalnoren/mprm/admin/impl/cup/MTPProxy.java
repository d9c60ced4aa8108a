/*
 * Exposes meta type information received for one control unit type through the
 * MetaTypeProviderExtern interface. Calls go to a MetaTypeProviderInfo, and every object class
 * definition it returns is wrapped in an OCDProxy that carries the proxy, the unit type and the
 * xmlProvided flag, so icon requests can later go back through the proxy.
 */
package com.zalnoren.mprm.admin.impl.cup;

import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;
import com.zalnoren.mprm.util.metatype.ObjectClassInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.welnetra.services.metatype.MetaTypeProviderExtern;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * 
 * Proxy class for Meta type provider
 * 
 *
 */
public class MTPProxy implements MetaTypeProviderExtern {

	private CUProxyImpl cuProxy;
	private String cuType;
	private boolean xmlProvided;
	private MetaTypeProviderInfo mtp;
	
	/**
	 * This constructor leaves mtp null, so readObject must be called before the lookup or write
	 * methods are used.
	 */
	MTPProxy(CUProxyImpl cuProxy, String cuType, boolean xmlProvided) {
		this.xmlProvided = xmlProvided;
		this.cuType = cuType;
		this.cuProxy = cuProxy;
	}
	MTPProxy(CUProxyImpl cuProxy, String cuType, boolean xmlProvided, MetaTypeProviderInfo mtp) {
		this(cuProxy, cuType, xmlProvided);
		this.mtp = mtp;
	}

	/**
	 * Each returned definition is cast to ObjectClassInfo before wrapping, so the provider must
	 * hand back that type; a null result from the provider is passed on as null.
	 */
	public ObjectClassDefinition[] getConfigurationObjects(String pid) {
		ObjectClassDefinition[] ocds = mtp.getConfigurationObjects(pid);
		if (ocds == null) {
			return null;
		}
		OCDProxy[] result = new OCDProxy[ocds.length];
		for (int i=0; i<result.length; i++) {
			result[i] = new OCDProxy(cuProxy, cuType, xmlProvided, (ObjectClassInfo)ocds[i]);
		}
		return result;
	}
	public ObjectClassDefinition getObjectClassDefinition(String pid, String locale) {
		return new OCDProxy(cuProxy, cuType, xmlProvided, (ObjectClassInfo)mtp.getObjectClassDefinition(pid, locale));
	}
	
	/**
	 * Reading replaces any provider given to the constructor with a new one filled from the
	 * stream.
	 */
	public void readObject(InputStream in) throws IOException {
		mtp = new MetaTypeProviderInfo();
		mtp.readObject(in);
	}
	public void writeObject(OutputStream os) throws IOException {
		mtp.writeObject(os);
	}
	public String toString() {
		return mtp!= null ? mtp.toString() : super.toString();
	}
	public String[] getLocales() {
		return mtp.getLocales();
	}
}
