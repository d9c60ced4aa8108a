/*
 * Carries a system id and a version string and streams them in that order, with readObject reading
 * the same sequence.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CCInfo
        implements Externalizable {

    public String systemId;
    public String version;

    public void writeObject(OutputStream outStream)
            throws IOException {
        // Reuses the stream when it already is a DataOutputStream instead of wrapping it again.
        DataOutputStream output = outStream instanceof DataOutputStream ? (DataOutputStream) outStream : new DataOutputStream(outStream);

        StringStreamer.writeString(output, systemId);
        StringStreamer.writeString(output, version);
    }

    public void readObject(InputStream inStream)
            throws IOException {
        // Same reuse for input, so readers and writers see the same framing.
        DataInputStream input = inStream instanceof DataInputStream ? (DataInputStream) inStream : new DataInputStream(inStream);

        systemId = StringStreamer.readString(input);
        version = StringStreamer.readString(input);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append("CCInfo {systemId=").append(systemId);
        buffer.append(", version=").append(version);
        buffer.append('}');
        return new String(buffer);
    }

}
