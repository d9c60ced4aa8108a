/*
 * Binds a role and bundle location to a list of permission strings, and streams the three as two
 * strings and a string array. readObject stores what it reads through the setters, so the public
 * fields and getters reflect the streamed values. The stream order is role, location, permissions
 * in both directions.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BundlePermissions
    implements Externalizable
{

    public String bundleLocation;

    public String role;

    public String permissions[];

    public BundlePermissions()
    {
    }

    /**
     * The array is kept as given, not copied.
     */
    public BundlePermissions(String role,
                             String bundleLocation,
                             String permissions[])
    {
        this.role = role;
        this.bundleLocation = bundleLocation;
        this.permissions = permissions;
    }

    public void setRole(String newRole)
    {
        role = newRole;
    }

    public String getRole()
    {
        return role;
    }

    public void setLocation(String newBundleLocation)
    {
        bundleLocation = newBundleLocation;
    }

    public String getLocation()
    {
        return bundleLocation;
    }

    public void setPermissions(String newPermissions[])
    {
        permissions = newPermissions;
    }

    public String[] getPermissions()
    {
        return permissions;
    }

    /**
     * Reads in the same role, location, permissions order that writeObject writes.
     */
    public void readObject(InputStream in) throws IOException
    {
        DataInputStream dataIn = (in instanceof DataInputStream ? (DataInputStream) in
            : new DataInputStream(in));

        setRole(StringStreamer.readString(dataIn));
        setLocation(StringStreamer.readString(dataIn));
        setPermissions(StringStreamer.readStringArray(dataIn));
    }

    public void writeObject(OutputStream out) throws IOException
    {
        DataOutputStream dataOut = (out instanceof DataOutputStream ? (DataOutputStream) out
            : new DataOutputStream(out));

        StringStreamer.writeString(dataOut, getRole());
        StringStreamer.writeString(dataOut, getLocation());
        StringStreamer.writeStringArray(dataOut, getPermissions());
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(150);
        buffer.append("BundlePermissions {role=").append(getRole());
        buffer.append(", bundleLocation=").append(getLocation());
        buffer.append(", permissions=");
        String permissions[] = getPermissions();
        // A two-entry array prints as "[a, b]"; a null or empty array leaves nothing after
        // "permissions=". The loop has no upper bound and ends only at the break on the last
        // element.
        if (null != permissions && 0 < permissions.length)
        {
            buffer.append('[');
            for (int i = 0;; ++i)
            {
                buffer.append(permissions[i]);
                if (i + 1 == permissions.length)
                {
                    buffer.append(']');
                    break;
                }
                else
                {
                    buffer.append(", ");
                }

            }

        }

        buffer.append('}');
        return new String(buffer);
    }
}
