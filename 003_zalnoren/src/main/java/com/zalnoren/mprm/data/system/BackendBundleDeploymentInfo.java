/*
 * Records a role string and an integer state for a backend bundle deployment, and streams them as
 * a string followed by an int. The state is -1, the same value as INVALID, until setState or
 * readObject changes it.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BackendBundleDeploymentInfo
    implements Externalizable
{

    public static final String CC = "mprm.cc";

    public static final String MS = "mprm.ms";

    public static final String RAS = "mprm.ras";

    public static final String MC = "mprm.mc";

    public static final String SG = "mprm.sg";

    public static final int INVALID = -1;

    private String role;

    /**
     * Starts equal to INVALID.
     */
    private int state = -1;

    public void writeObject(OutputStream os) throws Exception
    {
        DataOutputStream out = (os instanceof DataOutputStream ? (DataOutputStream) os
            : new DataOutputStream(os));

        StringStreamer.writeString(out, role);
        out.writeInt(state);
    }

    public void readObject(InputStream is) throws Exception
    {
        DataInputStream in = (is instanceof DataInputStream ? (DataInputStream) is
            : new DataInputStream(is));

        role = StringStreamer.readString(in);
        // Read in the same role-then-state order that writeObject uses.
        state = in.readInt();
    }

    public void setRole(String newRole)
    {
        role = newRole;
    }

    public String getRole()
    {
        return role;
    }

    public void setState(int newState)
    {
        state = newState;
    }

    public int getState()
    {
        return state;
    }

    public String toString()
    {
        String str;
        // Keeps only the class name after the last dot, giving for example
        // "BackendBundleDeploymentInfo {role=mprm.cc, state=-1}".
        StringBuffer clsName = new StringBuffer((str = getClass().getName()).substring(str.lastIndexOf('.') + 1));
        StringBuffer buffer = clsName.append(" {role=").append(getRole());
        buffer.append(", state=").append(getState()).append('}');

        return new String(buffer);
    }
}
