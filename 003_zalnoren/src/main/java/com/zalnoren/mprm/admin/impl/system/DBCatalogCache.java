package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.DatabaseCatalogRecord;
import com.zalnoren.mprm.data.system.DBCatalogueInfo;

/**
 * <p>
 * Title: DBCatalogCache.java
 * </p>
 * <p>
 * Description: This is cache for database catalogs. It will cache all
 * information from a single data base server.
 * </p>
 *
 */
class DBCatalogCache extends Cache
{

    /**
     * The parent configurator used to load the catalog records.
     */
    private final ConfiguratorImpl configurator;
    /**
     * Name of the one database server whose catalogue this cache holds.
     */
    private final String dbServerName;

    /**
     * Shared empty result.
     */
    private static final DatabaseCatalogRecord[] EMPTY = new DatabaseCatalogRecord[0];

    /**
     * Default constructor.
     * 
     * @param configurator - the parent configurator.
     * @param dbServerName - the db server id.
     */
    DBCatalogCache(ConfiguratorImpl configurator, String dbServerName)
    {
        this.configurator = configurator;
        this.dbServerName = dbServerName;
    }

    /**
     * Returns an array containing all catalog records which were cached by this object.
     * 
     * @return array containing all cached data records
     * @throws Exception if the server is unavailable.
     */
    synchronized DatabaseCatalogRecord[] get() throws Exception
    {
        // Loaded lazily on first use. A null backend result returns EMPTY without init, so the
        // next call asks the server again.
        DatabaseCatalogRecord[] records = (DatabaseCatalogRecord[]) getCached();
        if (records == null)
        {
            DBCatalogueInfo[] infos = configurator.getDBServerCatalogue(dbServerName);
            if (infos == null) return EMPTY;
            records = Convertor.convert(infos);
            init(records);
        }
        return records;
    }

    /**
     * Returns a cached catalog record with the given database name.
     * If this record is not found the cache will be initialized from the backend
     * Management Server.
     * 
     * @param dbName - database server name without catalog information
     * @return DatabaseCatalogRecord object or null.
     * @throws Exception if the server is unavailable.
     */
    synchronized DatabaseCatalogRecord get(String dbName) throws Exception
    {
        DatabaseCatalogRecord[] records = get();
        for (int i = 0; i < records.length; i++)
        {
            // A null name matches a record with a null database name; the first match wins.
            if (dbName == null ? records[i].getDatabaseName() == null : dbName.equals(records[i].getDatabaseName())) 
                return records[i];
        }
        return null;
    }

}
