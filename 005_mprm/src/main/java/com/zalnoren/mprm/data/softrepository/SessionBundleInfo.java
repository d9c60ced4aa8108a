package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds session bundle information and allows for it to be transferred over the wire.
 * 
 */
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
public class SessionBundleInfo implements Externalizable {

    // the uri of the session bundle
    public String bundleURI;

    // the id of the task for which the bundle is associated
    public long taskID;

    // the id of the file associated with the bundle
    public long fileID;

    /**
     * Wire layout is the URI string, then taskID and fileID as 8-byte longs.
     */
    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        StringStreamer.writeString(dout, bundleURI);
        dout.writeLong(taskID);
        dout.writeLong(fileID);
    }

    /**
     * Both ids are longs, so reading them in swapped order would silently exchange them instead of
     * failing.
     */
    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        bundleURI = StringStreamer.readString(din);
        taskID = din.readLong();
        fileID = din.readLong();
    }

}
