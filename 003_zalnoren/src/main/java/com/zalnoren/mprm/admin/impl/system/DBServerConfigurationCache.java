package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.CommunicationException;
import com.zalnoren.mprm.data.system.DBServerInfo;

import java.util.Vector;

/**
 * <p>
 * Title: DBServerConfigurationCache.java
 * </p>
 * <p>
 * Description: This is cache for DB servers. It will
 * cache all information of the server, and its databases.
 * </p>
 *
 */
class DBServerConfigurationCache extends Cache
{
    /**
     * Default constructor.
     * 
     * @param observer - the parent SystemObserverImpl.
     */
    DBServerConfigurationCache(SystemObserverImpl observer)
    {
        this.observer = observer;
    }

    /**
     * Returns an array containing the {@link DBServerInfo} data records
     * which are cached by this object.
     * 
     * @return array containing all cached db servers information data records
     * @throws Exception if the server is unavailable.
     */
    synchronized DBServerInfo[] get() throws CommunicationException, Exception
    {
        // Loaded lazily. A null backend result returns EMPTY uncached, so the server is asked
        // again next time.
        DBServerInfo[] dbServers = (DBServerInfo[]) getCached();
        if (dbServers == null)
        {
            dbServers = observer.getDBServersInfo();
            if (dbServers == null)
                return EMPTY;
            init(dbServers);
        }
        return dbServers;
    }
    
    /**
     * Finds {@link DBServerInfo} from the cache of servers by given name.
     * Return null if such information is not found.
     * 
     * @param serverName the name of the database server. 
     * @return founded {@link DBServerInfo} or null if no info is found.
     */
    DBServerInfo findCached(String serverName)
    {
        // Never contacts the server: returns null if nothing is cached yet or the name is null.
        // Every cached entry must have a non-null name.
        DBServerInfo[] cached = (DBServerInfo[]) getCached();
        if (cached != null && serverName != null)
            for (int i = 0; i < cached.length; i++)
                if (cached[i].getName().equals(serverName))
                    return cached[i];
        return null;
    }

    /**
     * Finds cached {@link DBServerInfo} by given name or refresh the
     * cache from backend management server and search again.
     * 
     * @param serverName the name of the database server.
     * @return {@link DBServerInfo} found or null if no cached info is found.
     * @throws Exception if the server is unreachable.
     */
    DBServerInfo find(String serverName) throws CommunicationException, Exception
    {
        // Loads the cache if needed. A null name returns null because equals(null) is false.
        DBServerInfo[] servers = get();
        for (int i = 0; i < servers.length; i++)
            if (servers[i].getName().equals(serverName))
                return servers[i];
        return null;
    }

    /**
     * Returns the name of the registered DB servers in the Management Server.
     * If no database servers are registered returns empty array.
     * 
     * @return the names of the registered DB servers.
     * @throws Exception if the server is unavailable.
     */
    String[] getIds() throws CommunicationException, Exception
    {
        DBServerInfo[] servers = get();
        // The shared empty array is returned when no servers exist.
        if (servers.length == 0)
            return EMPTY_STR;
        String[] ids = new String[servers.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = servers[i].getName();
        return ids;
    }
    
    /**
     * Returns the names of the registered DB servers with the given server
     * type in the Management Server.
     * If no database servers are registered returns empty array.
     * 
     * @param serverType Type of the server
     * @exception Exception if the server is unavailable.
     * @return {@link String} array which represents the names of the database servers
     */
    String[] getIds(String serverType) throws CommunicationException, Exception
    {
        DBServerInfo[] servers = get();
         if (servers.length > 0)
         {
             Vector vIds = null;
             for (int i = 0; i < servers.length; i++)
                 if (serverType == null ? servers[i].getType() == null : serverType.equals(servers[i].getType()))
                 {
                     if (vIds == null)
                         vIds = new Vector(servers.length - i);
                     vIds.add(servers[i].getName());
                 }
             // No match falls through to the shared empty array.
             if (vIds !=null)
                 return (String[])vIds.toArray(new String[vIds.size()]);
         }
        return EMPTY_STR;
    }
    
    /**
     * Returns the name of the system database server.
     * 
     * @return the name of the system database server.
     * @throws Exception if there is no system database server or the server is unavailable.
     */
    String getSystemDBServer() throws CommunicationException, Exception
    {
        // The first server flagged as system wins. If none is flagged, a plain Exception is
        // thrown.
        DBServerInfo[] servers = get();
        for (int i = 0; i < servers.length; i++)
            if (servers[i].isSystem()) return servers[i].getName();

        throw new Exception("SYSTEM DB SERVER NOT FOUND.");
    }

    // ------------- PRIVATE MEMBERS ----------------

    // the parent SystemObserverImpl
    private final SystemObserverImpl observer;

    /**
     * Shared empty results; callers must not modify them.
     */
    private static final DBServerInfo[] EMPTY = new DBServerInfo[0];
    private static final String[] EMPTY_STR = new String[0];
}
