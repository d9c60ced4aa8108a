/*
 * Serves database server configuration along two paths: server names, per-server settings and the
 * system server name come from a DBServerConfigurationCache built over the given observer, while
 * listing, fetching, uploading and removing drivers go straight to the observer on each call.
 * Cached reads load from the observer once and reuse that result until clearCache empties the
 * cache, after which the next read loads again.
 */
package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.DatabaseServerConfiguration;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * Implementation of {@link DatabaseServerConfiguration}
 *
 */
public class DBServerConfigurationImpl implements DatabaseServerConfiguration
{
    
    /**
     * The cache for configurations of the database servers.
     */
    private final DBServerConfigurationCache cache;
    
    /**
     * The backend Management Server.
     */
    private final SystemObserverImpl systemObserver;

    /**
     * Constructor used by {@link SystemObserverImpl}.
     * @param systemObserver
     */
    DBServerConfigurationImpl(SystemObserverImpl systemObserver)
    {
        // The cache and the direct driver calls share this one observer, so both paths reach the
        // same backend.
        this.cache = new DBServerConfigurationCache(systemObserver);
        this.systemObserver = systemObserver;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseConfiguration#getDBServerNames()
     */
    public String[] getDBServerNames() throws Exception
    {
        // Gives an empty array, not null, when no servers are registered.
        return this.cache.getIds();
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseConfiguration#getDBServerNames(java.lang.String)
     */
    public String[] getDBServerNames(String serverType) throws Exception
    {
        // A null type matches only servers whose own type is null, not every server.
        return this.cache.getIds(serverType);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseConfiguration#getDBServerConfiguration(java.lang.String)
     */
    public Dictionary getDBServerConfiguration(String dbServerName) throws Exception
    {
        // The DBServerInfo found is handed back as the Dictionary; a name that matches no server
        // gives null.
        return this.cache.find(dbServerName);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseConfiguration#getSystemDBServer()
     */
    public String getSystemDBServer() throws Exception
    {
        // Throws an Exception when no loaded server is flagged as the system one.
        return this.cache.getSystemDBServer();
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseServerConfiguration#getDriverIds()
     */
    public String[] getDriverIds() throws Exception
    {
        // Driver calls bypass the cache, so each one reaches the observer.
        return this.systemObserver.getDriverIds();
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseServerConfiguration#getDriver(java.lang.String)
     */
    public InputStream getDriver(String driverId) throws Exception
    {
        return this.systemObserver.getDriver(driverId);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseServerConfiguration#removeDriver(java.lang.String)
     */
    public void removeDriver(String driverId) throws Exception
    {
        // Removing or uploading a driver leaves the cached server list as it is.
        this.systemObserver.removeDriver(driverId);
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseServerConfiguration#uploadDriver(java.lang.String, java.io.InputStream)
     */
    public void uploadDriver(String driverId, InputStream contentStream) throws Exception
    {
        this.systemObserver.uploadDriver(driverId,contentStream);
    }
    
   /*
    * Clears the database server configuration cache.
    */
    protected void clearCache()
    {
        // Only drops the loaded list; the next read fetches it again from the observer.
        cache.clear();
    }
    
    public String toString()
    {
        // Gives text such as DBServerConfigurationImpl[12345], where the number is this object's
        // hashCode.
        StringBuffer buffer = new StringBuffer(30);
        buffer.append("DBServerConfigurationImpl[").append(hashCode()).append("]");
        return buffer.toString();
    }
}
