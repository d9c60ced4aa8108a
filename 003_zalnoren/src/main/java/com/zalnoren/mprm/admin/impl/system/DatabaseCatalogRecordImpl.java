package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.admin.system.DatabaseCatalogRecord;
import com.zalnoren.mprm.data.system.DBCatalogueInfo;

/**
 * This is an representation of the database catalog record
 * from the Management Server.
 *
 */
public class DatabaseCatalogRecordImpl implements DatabaseCatalogRecord
{
    /**
     * Wrapped backend record. Each getter reads its field on every call.
     */
    private final DBCatalogueInfo info;

    /**
     * Constructor of this object.
     * 
     * @param info - catalog information from backend.
     */
    public DatabaseCatalogRecordImpl(DBCatalogueInfo info)
    {
        this.info = info;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseCatalogRecord#getDatabaseName()
     */
    public String getDatabaseName()
    {
        return this.info.databaseName;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.system.DatabaseCatalogRecord#getDatabaseVersion()
     */
    public String getDatabaseVersion()
    {
        return this.info.version;
    }

    /**
     * Backend system id, returned as stored.
     */
    public String getSystemId()
    {
        return this.info.systemId;
    }
}
