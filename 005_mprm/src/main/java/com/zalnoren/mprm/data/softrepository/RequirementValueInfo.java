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
 * Holds information for a requirement value and allows for it to be transferred over the wire.
 * 
 */
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
public class RequirementValueInfo implements Externalizable {

    // the value of the requirement
    public String value;

    // flag indicating whether this value is optional
    public boolean optional;

    // indicating whether this requirement value is extensible
    public boolean extend;

    // indicating whether the requirement of this value is multiple
    public boolean multiple;

    /**
     * value stays null and all three flags false until readObject sets them.
     */
    public RequirementValueInfo() {
    }

    /**
     * Creates a requirement value with the supplied value and flags.
     * 
     * @param value
     *            the value of the requirement
     * @param optional
     *            flag indicating whether this value is optional
     * @param extend
     *            indicating whether this requirement value is extensible
     * @param multiple
     *            indicating whether the requirement of this value is multiple
     */
    public RequirementValueInfo(String value, boolean optional, boolean extend, boolean multiple) {
        this.value = value;
        this.optional = optional;
        this.extend = extend;
        this.multiple = multiple;
    }

    /**
     * Wire layout is the value string, then three one-byte booleans in the order optional, extend,
     * multiple. Reordering them would break existing readers.
     */
    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        StringStreamer.writeString(dout, value);
        dout.writeBoolean(optional);
        dout.writeBoolean(extend);
        dout.writeBoolean(multiple);
    }

    /**
     * The booleans must be read back in the same order as written, because the format carries no
     * field names.
     */
    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        value = StringStreamer.readString(din);
        optional = din.readBoolean();
        extend = din.readBoolean();
        multiple = din.readBoolean();
    }
}
