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
 * Used to hold information needed to transfer string array properties over the wire.
 * 
 */
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
public class StringArrayPropertyInfo implements Externalizable {

    // flag indicating that this is a newly added property
    public static final int ADDED = 1;

    // flag indicating that this is an updated  property
    public static final int UPDATED = 0;

    // flag indicating that this is a deleted property
    public static final int DELETED = -1;

    // the value of the string array
    public String[] value;

    //the flag for this property - ADDED, UPDATED or DELETED value
    public int flag;

    /**
     * flag defaults to 0, which here means UPDATED. In RequirementInfo, 0 means ADDED.
     */
    public StringArrayPropertyInfo() {
    }

    /**
     * Creates a new instance with the provided value and flag.
     * 
     * @param value
     *            the value of this string array property
     * @param flag
     *            the flag of this string array property
     * 
     * @throws IllegalArgumentException
     *             if the provided flag is invalid
     */
    public StringArrayPropertyInfo(String[] value, int flag) {
        // Only ADDED, UPDATED and DELETED are accepted.
        if (flag != ADDED && flag != UPDATED && flag != DELETED) {
            throw new IllegalArgumentException("Unknown flag : " + flag);
        }

        this.flag = flag;
        this.value = value;
    }

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        // StringStreamer writes the array, and the flag follows it, so readObject must read the
        // array first.
        StringStreamer.writeStringArray(dout, value);
        dout.writeInt(flag);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        value = StringStreamer.readStringArray(din);
        // The flag read here is not checked against the three constants, unlike in the
        // constructor.
        flag = din.readInt();
    }

}
