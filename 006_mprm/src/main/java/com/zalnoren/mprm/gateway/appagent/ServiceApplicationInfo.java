package com.zalnoren.mprm.gateway.appagent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Locale;
import java.util.Properties;

/**
 * <code>ServiceApplicationInfo</code> represents an instance of a complete application
 * with appropriate resources. This structure provides description of installable
 * service applications and their associated resources, which are available on
 * aggregator's side.
 *
 * @see com.zalnoren.mprm.gateway.appagent.ServiceApplication
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementException
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementListener
 * @see com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent
 */
public interface ServiceApplicationInfo {

	/**
	 * Returns all properties of the application.
	 *
	 * @return the properties object with the application properties
	 *         if no properties available return null
	 */
    public Properties getProperties();

    /**
	 * Returns the standard application name.
	 *
	 * @return the value of the standard application name attribute
	 */
	public String getName();

	/**
	 * Returns the application ID.
	 *
	 * @return the application ID value
	 */
	public String getServiceID();
	
	/**
	 * Returns the description of this application.
	 *
	 * @return the description of this application
	 */
	public String getDescription();
	
	/**
	 * Returns the version as String of this service application
	 */

	public String getVersion();
	
	/**
	 * Returns an <code>InputStream</code> object that provides
	 * access to the application's icon resource.
	 *
	 * @return the icon of this application
	 */
	public InputStream getIcon() throws IOException;
	
	/**
	 * Returns the available for this application resource <code>Dictionary</code> object.
	 *
	 * @return resources <code>Dictionary</code> object
	 */
	public Dictionary getResources();
	
	/**
	 * Gets the specified resource stream. The resource stream
	 * is requested on demand. It is not downloaded in advance.
	 *
	 * @param name The name of the resource
	 * @return The <code>InputStream</code> object, representing the resource with
	 * given name or null if there is no such resource.
	 */
	public InputStream getResourceAsStream(String name) throws IOException;
	
	public String[] getBundleLocations();
	
	/**
	 * Gets the specified information resource stream as depending on the current locale
	 * if there is localized resource. The resource stream is requested on demand. It is not downloaded in advance.
	 *
	 * @param resName The name of the resource
	 * @param locale The locale for which the localized resource is requested
	 * @return The <code>InputStream</code> object, representing the resource with
	 * given name or <code>null</code> if there is no such resource.
	 * @throws IOException If an I/O error has occurred
	 */
	public InputStream getResourceAsStream(String resName, Locale locale) throws IOException;
	
	
	/**
	 * Gets the names of all available for this client application resources.
	 *
	 * @return The names of available resources.
	 */
    public String[] getResourcesNames();
}
