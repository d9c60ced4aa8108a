/*
 * Holds the description of a discovered gateway and moves it to and from a byte stream in a fixed
 * order, with no field tags. Because of this, readObject and writeObject must stay in step. The
 * six strings go through StringStreamer, followed by the managed boolean, the info dictionary and
 * the int flag. Getters expose the fields through DiscoveredGateway, and isSchemeAllowed tests
 * bits of flag. equals treats a non-blank gateway id as identity and falls back to address, ports,
 * managed state and flag when the id is blank.
 */
package com.zalnoren.mprm.data.provisioning;

import com.zalnoren.mprm.admin.provisioning.DiscoveredGateway;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.io.ExternalizableDictionary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;

public class DiscoveredGatewayInfo implements Externalizable,
        DiscoveredGateway {
    public String sgid;
    public String host;
    public String address;
    public String httpPort;
    public String httpsPort;
    public String discovererMS;
    public boolean managed;
    public ExternalizableDictionary info;
    public int flag;

    /**
     * Fills every field in exactly the order writeObject emits them; info is always replaced by a
     * new dictionary, so earlier contents are dropped.
     */
    public void readObject(InputStream is) throws IOException {
        // Read SGID
        sgid = StringStreamer.readString(is);
        // Read host
        host = StringStreamer.readString(is);
        // Read gateway address
        address = StringStreamer.readString(is);
        // Read http port
        httpPort = StringStreamer.readString(is);
        // Read https port
        httpsPort = StringStreamer.readString(is);
        // Read discovererMS
        discovererMS = StringStreamer.readString(is);
        // Data input stream
        DataInputStream dis = new DataInputStream(is);
        // Read managed flag
        managed = dis.readBoolean();
        // Create external dictionary
        info = new ExternalizableDictionary();
        // Read the info dictionary
        try {
            // The dictionary reads from is directly while the boolean and int go through dis;
            // DataInputStream does no buffering of its own, so both paths advance the same stream
            // position.
            info.readObject(is);
        } catch (Exception e) {
            // Any failure inside the dictionary read reaches the caller as an IOException carrying
            // only the message text; the original exception is not attached as a cause.
            throw new IOException(e.getMessage());
        }
        // Read flags
        flag = dis.readInt();
    }

    /**
     * The field order here defines the wire format; changing it on one side only misaligns every
     * later field when reading back.
     */
    public void writeObject(OutputStream os) throws IOException {
        // Write SGID
        StringStreamer.writeString(os, sgid);
        // Write host
        StringStreamer.writeString(os, host);
        // Write gateway address
        StringStreamer.writeString(os, address);
        // Write http port
        StringStreamer.writeString(os, httpPort);
        // Write https port
        StringStreamer.writeString(os, httpsPort);
        // Write discovererMS
        StringStreamer.writeString(os, discovererMS);
        // Data output stream
        DataOutputStream dou = new DataOutputStream(os);
        // Write managed flag
        dou.writeBoolean(managed);
        // Create external dictionary if there is none
        if (info == null) {
            // Substituting an empty dictionary keeps the stream readable, since readObject always
            // expects one; it also leaves info non-null on this object afterwards.
            info = new ExternalizableDictionary();
        }
        // Write the info dictionary
        try {
            info.writeObject(os);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        // Write flags
        dou.writeInt(flag);
    }

    public String getGatewayId() {
        return sgid;
    }

    public String getHost() {
        return host;
    }

    public String getAddress() {
        return address;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public String getDiscovererMS() {
        return discovererMS;
    }

    public String getHttpsPort() {
        return httpsPort;
    }

    public boolean isManaged() {
        return managed;
    }

    /**
     * True only if every bit of scheme is set in flag: with flag 6 (binary 110), scheme 2 and 6
     * pass while 1 and 3 fail, and scheme 0 always passes.
     */
    public boolean isSchemeAllowed(int scheme) {
        return (flag & scheme) == scheme;
    }

    public Dictionary getInfo() {
        return info;
    }

    /**
     * Emits one name=value line per field with info last, printing "null" when no dictionary is
     * set.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("SGID");
        buff.append('=');
        buff.append(sgid);
        buff.append('\n');
        buff.append("host");
        buff.append('=');
        buff.append(host);
        buff.append('\n');
        buff.append("address");
        buff.append('=');
        buff.append(address);
        buff.append('\n');
        buff.append("httpPort");
        buff.append('=');
        buff.append(httpPort);
        buff.append('\n');
        buff.append("httpsPort");
        buff.append('=');
        buff.append(httpsPort);
        buff.append('\n');
        buff.append("discovererMS");
        buff.append('=');
        buff.append(discovererMS);
        buff.append('\n');
        buff.append("managed");
        buff.append('=');
        buff.append(managed);
        buff.append('\n');
        buff.append("flag");
        buff.append('=');
        buff.append(flag);
        buff.append('\n');
        buff.append("info");
        buff.append('=');
        buff.append(info != null ? info.toString() : "null");
        buff.append('\n');
        return buff.toString();
    }

    public int hashCode() {
        // Equal instances always share the SGID, so it alone drives the hash
        return sgid == null ? 0 : sgid.hashCode();
    }

    /**
     * Accepts any DiscoveredGateway, not only this class; the gateway ids must match first, and a
     * non-blank id then decides equality by itself.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DiscoveredGateway)) {
            return false;
        }
        DiscoveredGateway dg = (DiscoveredGateway) obj;
        if (sgid.equals(dg.getGatewayId())) {
            // A blank id (empty or only whitespace) falls back to comparing address and then
            // ports.
            if (sgid.trim().length() == 0) {
                if (!address.equals(dg.getAddress())) {
                    return false;
                }
                if (!httpPort.equals(dg.getHttpPort())) {
                    return false;
                } else if (!"-1".equals(httpPort)) {
                    return true;
                }
                // Compare HTTPS ports when HTTP port is "-1"
                if (!httpsPort.equals(dg.getHttpsPort())) {
                    return false;
                } else if (!"-1".equals(httpsPort)) {
                    return true;
                }
                // Check if the gateways have the same managed state
                if (managed != dg.isManaged()) {
                    return false;
                }
                // Check if the gateways support the same flags
                if (dg instanceof DiscoveredGatewayInfo
                        && flag != ((DiscoveredGatewayInfo) dg).flag) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
