/*
 * Describes a deliverable by URL, MIME type, caps id, file name, stream size and a descriptor
 * flag, and streams those six values in a fixed order. sessionID and flag are not part of the
 * stream, so after readObject they keep whatever values the object already had, which is 0 on a
 * fresh instance.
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
public class DeliverableInfo implements Externalizable {

    public final static int URL_FLAG = 1;

    public final static int MIME_TYPE_FLAG = 2;

    public String URL;

    public String mimeType;

    public String capsID;

    // session id
    public long sessionID;

    public int flag;

    public int streamSize;

    public String fileName;
    
    public boolean isDescriptor;
    
    @Override
    public void writeObject(OutputStream os) throws Exception {
        // Writes the four strings first and then the size and the boolean; readObject depends on
        // this exact order.
        DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream)os : new DataOutputStream(os);
        StringStreamer.writeString(out, this.URL);
        StringStreamer.writeString(out, this.mimeType);
        StringStreamer.writeString(out, this.capsID);
        StringStreamer.writeString(out, this.fileName);
        // streamSize is an int, so a size larger than Integer.MAX_VALUE bytes cannot be
        // represented.
        out.writeInt(this.streamSize);
        out.writeBoolean(isDescriptor);
    }

    @Override
    public void readObject(InputStream is) throws Exception {
       DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream)is : new DataInputStream(is);
       this.URL = StringStreamer.readString(in);
       this.mimeType = StringStreamer.readString(in);
       this.capsID = StringStreamer.readString(in);
       this.fileName = StringStreamer.readString(in);
       this.streamSize = in.readInt();
       this.isDescriptor = in.readBoolean();
    }
    
    /**
     * A null fileName or mimeType prints as unknown, and the trailing D or C shows isDescriptor;
     * for example, a descriptor with URL u and no name or type gives deliverable data info [url :
     * u, fileName : unknown, mime type : unknown,D].
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append("deliverable data info [")
            .append("url : ").append(this.URL)
            .append(", fileName : ").append(this.fileName == null ? "unknown" : this.fileName)
            .append(", mime type : ").append(this.mimeType == null ? "unknown" : this.mimeType)
            .append(this.isDescriptor ? ",D" : ",C")
            .append("]");
        return sb.toString();
    }

}
