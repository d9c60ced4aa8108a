/*
 * Wraps a configuration dictionary with typed access to its pid, factory pid, bundle location and
 * role entries. The Dictionary constructor copies the given properties when they are non-null.
 * Each setter routes through set, so a null argument clears the entry instead of storing it.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.util.io.ExternalizableDictionary;

import java.util.Dictionary;

public class BundleConfigInfo
    extends ExternalizableDictionary
{

    public static final String PID = "service.pid";

    public static final String FPID = "service.factoryPid";

    public static final String LOCATION = "service.bundleLocation";

    public static final String ROLE = "role";

    public BundleConfigInfo()
    {
    }

    public BundleConfigInfo(Dictionary properties)
    {
        if (properties != null)
        {
            copyFrom(properties);
        }
    }

    public String getPid()
    {
        return (String) get(PID);
    }

    public void setPid(String pid)
    {
        set(PID, pid);
    }

    public String getFactoryPid()
    {
        return (String) get(FPID);
    }

    public void setFactoryPid(String fPid)
    {
        set(FPID, fPid);
    }

    public String getLocation()
    {
        return (String) get(LOCATION);
    }

    public void setLocation(String location)
    {
        set(LOCATION, location);
    }

    public String getRole()
    {
        return (String) get(ROLE);
    }

    public void setRole(String role)
    {
        set(ROLE, role);
    }

    /**
     * A null value removes the key rather than being put, so unsetting and never setting leave the
     * same dictionary.
     */
    private void set(Object key,
                     Object value)
    {
        if (value == null)
        {
            remove(key);
        }
        else
        {
            put(key, value);
        }
    }

    public String toString()
    {
        return "BundleConfigInfo ".concat(super.toString());
    }

}
