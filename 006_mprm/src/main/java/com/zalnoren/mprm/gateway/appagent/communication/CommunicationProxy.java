/*
 * Declares the remote side the application agent reads from: lookups of application descriptions
 * by bundle or service id, the application icon, component and named resource streams, and the
 * aggregator catalog, each of which reports failure as ApplicationManagementException. A
 * CommunicationCallback registered through setCommunicationCallback is the channel through which
 * error, update and removal notices come back to the caller.
 */
package com.zalnoren.mprm.gateway.appagent.communication;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementException;

import java.io.InputStream;
import java.util.Properties;

public interface CommunicationProxy {
    public ApplicationInfo[] getApplications(String bundleId) 
    	throws ApplicationManagementException;
    	
    public ApplicationInfo getApplication(String serviceId) 
    	throws ApplicationManagementException;
	public InputStream getApplcationIcon(String serviceId)
    	throws ApplicationManagementException;
    /**
     * BTPluginTracker calls this with the same component id as both arguments.
     */
    public InputStream getStream(String componentId, String globalId)
    	throws ApplicationManagementException;
    public InputStream getResourceStream(String applicationId, String resourceName)
	    throws ApplicationManagementException;
    public Properties getAggregatorCatalog() throws ApplicationManagementException; 
    public void setCommunicationCallback(CommunicationCallback cb);
    public boolean hasEvents();
    public void applicationStateChanged(String serviceId, boolean locale);
}
