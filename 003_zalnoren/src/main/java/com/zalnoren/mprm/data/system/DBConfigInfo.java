/*
 * Gives typed access to a database configuration dictionary: database name, pid, factory pid,
 * bundle location and scope. Setters pass through set, which removes the key when the value is
 * null.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.util.io.ExternalizableDictionary;

import java.util.Dictionary;

public class DBConfigInfo
        extends ExternalizableDictionary {

    public static final String DATABASE_NAME = "database.name";

    public static final String PID = "service.pid";

    public static final String FPID = "service.factoryPid";

    public static final String LOCATION = "service.bundleLocation";

    public static final String SCOPE = "scope";

    /**
     * Because SCOPE_COMMON is null, setScope(SCOPE_COMMON) removes the scope entry. SCOPE_MS is
     * non-null and is stored as an entry, so the two scopes are told apart by whether the key is
     * present.
     */
    public static final String SCOPE_COMMON = null;

    public static final String SCOPE_MS = "";

    public DBConfigInfo() {
    }

    public DBConfigInfo(Dictionary properties) {
        if (properties != null) {
            copyFrom(properties);
        }
    }

    public String getDBName() {
        return (String) get(DATABASE_NAME);
    }

    public String getFactoryPid() {
        return (String) get(FPID);
    }

    public String getPid() {
        return (String) get(PID);
    }

    public void setDBName(String dbName) {
        set(DATABASE_NAME, dbName);
    }

    public void setFactoryPid(String fPid) {
        set(FPID, fPid);
    }

    public void setPid(String pid) {
        set(PID, pid);
    }

    public String getScope() {
        return (String) get(SCOPE);
    }

    public void setScope(String scope) {
        set(SCOPE, scope);
    }

    public String getLocation() {
        return (String) get(LOCATION);
    }

    public void setLocation(String location) {
        set(LOCATION, location);
    }

    /**
     * Null means remove, so a setter never stores a null value.
     */
    private void set(Object key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
    }

    public String toString() {
        return "DBConfigInfo ".concat(super.toString());
    }

}
