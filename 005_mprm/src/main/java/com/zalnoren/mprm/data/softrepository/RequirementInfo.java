package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds requirement information and allows for it to be transferred over the wire.
 * 
 */
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
public class RequirementInfo implements Externalizable {

    // flag indicating that this is a newly added requirement
    public static final int ADDED = 0;

    // flag indicating that this is an updated requirements
    public static final int UPDATED = 1;

    // flag indicating that this is a deleted requirements
    public static final int DELETED = -1;

    // the name of the requirement
    public String name;

    // the possible values of the requirement
    public RequirementValueInfo[] values;

    // ADDED, UPDATED or DELETED value
    public int flag;

    /**
     * Leaves every field at its default until readObject fills it in.
     */
    public RequirementInfo() {
    }

    /**
     * Creates an ADDED requirement with the supplied name and values.
     * 
     * @param name
     *            the name of the requirement
     * @param values
     *            the possible values of the requirement
     */
    public RequirementInfo(String name, RequirementValueInfo[] values) {
        // flag stays 0, which equals ADDED, so this constructor yields an ADDED requirement.
        this.name = name;
        this.values = values;
    }

    /**
     * Creates a requirement with the supplied name and values and the provided flag.
     * 
     * @param name
     *            the name of the requirement
     * @param values
     *            the possible values of the requirement
     * @param flag
     *            the flag for this requirement
     */
    public RequirementInfo(String name, RequirementValueInfo[] values, int flag) {
        this.name = name;
        this.values = values;
        this.flag = flag;
    }

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        StringStreamer.writeString(dout, name);
        // -1 encodes a null array and 0 an empty one. In both cases no values follow the count.
        int size = (values == null) ? -1 : values.length;
        dout.writeInt(size);

        // This guard skips the loop for both the null (-1) and the empty (0) case.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Values are written with no null marker, so no element may be null.
                values[i].writeObject(dout);
            }
        }

        // The flag comes after the values, so readObject reads it last.
        dout.writeInt(flag);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        name = StringStreamer.readString(din);
        int size = din.readInt();
        // -1 restores null rather than an empty array, which keeps null and empty distinct.
        if (size == -1) {
            values = null;
        } else {
            // -1 was handled above, so other negative sizes are rejected as corrupt.
            if (size < 0) {
                throw new IOException("Invalid size : " + size);
            }
            ArrayList list = new ArrayList();
            for (int i = 0; i < size; i++) {
                RequirementValueInfo valueInfo = new RequirementValueInfo();
                valueInfo.readObject(din);
                list.add(valueInfo);
            }
            values = (RequirementValueInfo[]) list.toArray(new RequirementValueInfo[list.size()]);
        }

        flag = din.readInt();
    }

}
