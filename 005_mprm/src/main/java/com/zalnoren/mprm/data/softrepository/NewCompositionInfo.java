/*
 * Extends the upload record for a composite bundle with an array of ComponentInfo. After the
 * NewBundleInfo data, writeObject appends a count (-1 for a null array) and, for each slot, a
 * presence flag followed by the component when the flag is true. readObject reads the parent data
 * and then this tail in the same order.
 */
package com.zalnoren.mprm.data.softrepository;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
public class NewCompositionInfo extends NewBundleInfo {
    public ComponentInfo[] components;

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = out instanceof DataOutputStream
                                ? (DataOutputStream) out
                                : new DataOutputStream(out);
        // The parent data must come first, because readObject reads it before the component count.
        super.writeObject(dout);
        if (components == null) {
            // -1 keeps a null array distinct from an empty one, which is written as 0.
            dout.writeInt(-1);
        } else {
            dout.writeInt(components.length);
            for (int i = 0; i < components.length; i++) {
                if (components[i] == null) {
                    dout.writeBoolean(false);
                } else {
                    dout.writeBoolean(true);
                    components[i].writeObject(dout);
                }
            }
        }
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = in instanceof DataInputStream
                              ? (DataInputStream) in
                              : new DataInputStream(in);
        super.readObject(din);
        int componentSize = din.readInt();
        // The early return restores null; a count of 0 falls through and yields an empty array.
        if (componentSize == -1) {
            components = null;
            return;
        }
        components = new ComponentInfo[componentSize];
        for (int i = 0; i < componentSize; i++) {
            if (din.readBoolean()) {
                components[i] = new ComponentInfo();
                components[i].readObject(din);
            } else {
                // A false flag means no component data follows, and the slot stays null at the
                // writer's position.
                components[i] = null;
            }
        }
    }
}
