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
 * Used to hold information needed to transfer string properties over the wire.
 * 
 */
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
public class StringPropertyInfo implements Externalizable {

    // flag indicating that this is a newly added property
    public static final int ADDED = 1;

    // flag indicating that this is an updated  property
    public static final int UPDATED = 0;

    // flag indicating that this is a deleted property
    public static final int DELETED = -1;

    // the value of the property
    public String value;

    // the old value of the property
    public String oldValue;

    // the flag for this property - ADDED, UPDATED or DELETED
    public int flag;

    /**
     * flag defaults to 0, which here means UPDATED. In RequirementInfo, 0 means ADDED.
     */
    public StringPropertyInfo() {
    }

    /**
     * Creates a new instance with the provided defining information.
     * 
     * @param value
     *            the value of the property
     * @param oldValue
     *            the old value of the property
     * @param flag
     *            the flag for this property - ADDED/UPDATED/DELETED
     * 
     * @throws IllegalArgumentException
     *             if the provided flag is invalid
     */
    public StringPropertyInfo(String value, String oldValue, int flag) {
        // Only ADDED, UPDATED and DELETED are accepted.
        if (flag != ADDED && flag != UPDATED && flag != DELETED) {
            throw new IllegalArgumentException("Unknown flag : " + flag);
        }

        this.flag = flag;
        this.value = value;
        this.oldValue = oldValue;
    }

    /**
     * value precedes oldValue. Both are strings, so swapping the order on either side would
     * silently exchange them.
     */
    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        StringStreamer.writeString(dout, value);
        StringStreamer.writeString(dout, oldValue);
        dout.writeInt(flag);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        value = StringStreamer.readString(din);
        oldValue = StringStreamer.readString(din);
        // The flag read here is not checked against the three constants, unlike in the
        // constructor.
        flag = din.readInt();
    }
}
