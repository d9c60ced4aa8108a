/*
 * Reads and writes database server properties under fixed string keys in the underlying
 * dictionary: name, type, driver library id and a system flag.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.util.io.ExternalizableDictionary;

import java.util.Dictionary;

public class DBServerInfo
        extends ExternalizableDictionary {

    public DBServerInfo() {
    }

    public DBServerInfo(Dictionary props) {
        if (props != null) {
            copyFrom(props);
        }
    }

    public String getName() {
        return (String) get("dbserver.name");
    }

    public String getType() {
        return (String) get("dbserver.type");
    }

    public String getDriverId() {
        return (String) get("driverLibName");
    }

    /**
     * Parses the stored value's text with Boolean.valueOf: "true" in any case gives true, while
     * any other text or a missing entry gives false.
     */
    public boolean isSystem() {
        Object val = get("system.database");

        return val != null ? Boolean.valueOf(val.toString()).booleanValue() : false;
    }

    public void setName(String name) {
        set("dbserver.name", name);
    }

    public void setDriverId(String driverId) {
        set("driverLibName", driverId);
    }

    public void setType(String type) {
        set("dbserver.type", type);
    }

    /**
     * Stores the flag as the string "true" or "false", which isSystem parses back.
     */
    public void setSystem(boolean system) {
        set("system.database", String.valueOf(system));
    }

    private void set(Object key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
    }

    public String toString() {
        return "DBServerInfo ".concat(super.toString());
    }
}
