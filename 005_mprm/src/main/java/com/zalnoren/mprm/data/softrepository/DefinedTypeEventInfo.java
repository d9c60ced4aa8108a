/*
 * Reports an event about a defined bundle type, holding an event code, the concrete type name and
 * an optional ConcreteBundleTypeInfo. The constructor and setEventType limit the code to 1, 2 or
 * 3. The stream layout is the name, then the code, then a presence flag followed by the type's own
 * fields when it is present. readObject reads these back in the same order but does not
 * range-check the code.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DefinedTypeEventInfo  implements Externalizable {

    public static final String EVENT_TYPE = "SR.DefinedType";
    
    private int eventType;
    private String concreteTypeName;
    private ConcreteBundleTypeInfo type;
    
    /**
     * Leaves eventType at 0 until readObject fills it from the stream.
     */
    public DefinedTypeEventInfo() {
        
    }

    /**
     * The code is checked first, so an invalid one throws before any field is assigned.
     */
    public DefinedTypeEventInfo(ConcreteBundleTypeInfo type, String concreteTypeName, int eType) {
        switch (eType) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                throw new IllegalArgumentException("Illegal event type : " + eType);
        }
        this.type = type;
        this.concreteTypeName = concreteTypeName;
        this.eventType = eType;
    }
    
    /**
     * @return the concreteTypeName
     */
    public String getConcreteTypeName() {
        return this.concreteTypeName;
    }
    /**
     * @param concreteTypeName the concreteTypeName to set
     */
    public void setConcreteTypeName(String concreteTypeName) {
        this.concreteTypeName = concreteTypeName;
    }
    /**
     * @return the eventType
     */
    public int getEventType() {
        return this.eventType;
    }
    /**
     * @param eType the eventType to set
     */
    public void setEventType(int eType) {
        switch (eType) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                throw new IllegalArgumentException("Illegal event type : " + eType);
        }
        this.eventType = eType;
    }
    /**
     * @return the type
     */
    public ConcreteBundleTypeInfo getType() {
        return this.type;
    }
    /**
     * @param type the type to set
     */
    public void setType(ConcreteBundleTypeInfo type) {
        this.type = type;
    }

    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream)os : new DataOutputStream(os);
        StringStreamer.writeString(out, this.concreteTypeName);
        out.writeInt(this.eventType);
        // A boolean presence flag comes before the nested type so that the reader can tell null
        // apart from a written object.
        if (this.type != null) {
            out.writeBoolean(true);
            this.type.writeObject(out);
        } else {
            out.writeBoolean(false);
        }
    }

    public void readObject(InputStream is) throws Exception {
        DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream)is : new DataInputStream(is);
        this.concreteTypeName = StringStreamer.readString(in);
        // Not range-checked here, unlike in setEventType and the constructor.
        this.eventType = in.readInt();
        if (in.readBoolean()) {
            this.type = new ConcreteBundleTypeInfo();
            this.type.readObject(in);
        } else {
            this.type = null;
        }
    }
    
}
