/*
 * Holds one component's identifiers, version, display name and edition count, and streams them as
 * five strings followed by one int through StringStreamer. readObject must consume the fields in
 * exactly the order writeObject emits them, so a new field has to be added at the same position in
 * both methods.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
public class ComponentInfo implements Externalizable {

    public String compositionId;

    public String contentId;

    public String version;

    public String bundleId;

    public String displayName;

    public int editionsCount;

    @Override
    public void writeObject(OutputStream os) throws Exception {
        // An existing DataOutputStream is used as is, and any other stream is wrapped, so callers
        // that nest this object inside a larger record keep writing to the same underlying stream.
        DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream)os : new DataOutputStream(os);
        StringStreamer.writeString(out, compositionId);
        StringStreamer.writeString(out, contentId);
        StringStreamer.writeString(out, version);
        StringStreamer.writeString(out, bundleId);
        StringStreamer.writeString(out, displayName);
        out.writeInt(editionsCount);
    }

    @Override
    public void readObject(InputStream is) throws Exception {
        // The field order below has to match writeObject exactly, because nothing in the stream
        // names the fields.
        DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream)is : new DataInputStream(is);
        this.compositionId = StringStreamer.readString(in); 
        this.contentId = StringStreamer.readString(in);
        this.version = StringStreamer.readString(in);
        this.bundleId = StringStreamer.readString(in);
        this.displayName = StringStreamer.readString(in);
        this.editionsCount = in.readInt();
    }

    

}
