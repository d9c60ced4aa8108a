package com.zalnoren.mprm.admin.impl.system;

import com.zalnoren.mprm.data.system.ExtendedDBMTP;

import java.util.Vector;

/**
 * <p>
 * Title: DBMTPCache.java
 * </p>
 * <p>
 * Description: This is cache for a database migration tool configurations. It
 * will cache all information of the instance.
 * </p>
 *
 */
class DBMTPCache extends Cache
{

    /**
     * Default constructor.
     * 
     * @param observer - the parent SystemObserverImpl.
     */
    DBMTPCache(SystemObserverImpl observer)
    {
        this.observer = observer;
    }

    /**
     * Returns an array containing all DBMTP records which are cached
     * by this object.
     * 
     * @return array containing all cached dbmtp records
     * @throws Exception if the server is unavailable.
     */
    synchronized ExtendedDBMTP[] get() throws Exception
    {
        ExtendedDBMTP[] mtps = (ExtendedDBMTP[]) getCached();
        if (mtps == null)
        {
            // A null argument loads every DBMTP record. A null result is not cached and is retried
            // on the next call.
            mtps = observer.getExtendedDBMTPs(null);
            if (mtps == null) return (ExtendedDBMTP[]) EMPTY;
            init(mtps);
        }
        return mtps;
    }

    /**
     * Returns a cached DBMTP record with the given parameters.
     * If the configuration is not found in the cache the configuration
     * will be search in the backed Management Server.
     * 
     * @param databaseName
     * @return DBMTP array with given DB server name id.
     * @throws Exception if the server is unavailable.
     */
    ExtendedDBMTP[] get(String databaseName) throws Exception
    {
        ExtendedDBMTP mtps[] = get();
        // A null name returns the cached array itself, not a copy.
        if (databaseName == null) return mtps;
        Vector v = null;
        for (int i = 0; i < mtps.length; i++)
            if (databaseName.equals(mtps[i].getDatabase()))
            {
                // Capacity is the number of entries left, an upper bound: a first match at i = 2
                // of 10 gives 8.
                if (v == null) v = new Vector(mtps.length - i);
                v.add(mtps[i]);
            }
        return (v != null) ? (ExtendedDBMTP[]) v.toArray(new ExtendedDBMTP[v.size()]) : (ExtendedDBMTP[]) EMPTY;
    }

    // ------------- PRIVATE MEMBERS ----------------

    // the parent SystemObserverImpl
    private final SystemObserverImpl observer;

    /**
     * Shared empty result for both get methods.
     */
    private static final ExtendedDBMTP[] EMPTY = new ExtendedDBMTP[0];
}
