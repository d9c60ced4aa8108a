/*
 * Extends the bundle change record with an array of ComponentInfo entries written after the
 * superclass fields. The array is encoded as a count, where -1 means null, then one presence flag
 * per slot, followed by that component's own bytes when the flag is true. readObject mirrors this
 * layout after the superclass has consumed its part.
 */
package com.zalnoren.mprm.data.softrepository;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
public class CompositionChangesInfo extends BundleChangesInfo {
    public ComponentInfo[] components;

    @Override
    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream)os : new DataOutputStream(os);
        // The superclass fields must be written first, because readObject calls super.readObject
        // before it reads the component count.
        super.writeObject(out);
        // write components
        if (this.components == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(this.components.length);
            for (int i = 0; i < this.components.length; i++) {
                if (this.components[i] == null) {
                    out.writeBoolean(false);
                } else {
                    out.writeBoolean(true);
                    this.components[i].writeObject(out);
                }
            }
        }
    }

    @Override
    public void readObject(InputStream is) throws Exception {
        DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream)is : new DataInputStream(is);
        // read
        super.readObject(in);
        int len = in.readInt();
        if (len == -1) {
            this.components = null;
        } else {
            // Any negative count other than the -1 null marker means the stream is corrupt, so it
            // is rejected before the loop reads anything.
            if (len < 0) {
                throw new IOException("Invalid components count: " + len);
            }
            ArrayList<ComponentInfo> list = new ArrayList<ComponentInfo>();
            for (int i = 0; i < len; i++) {
                if (in.readBoolean() == false) {
                    // A false flag restores a null slot, so arrays with holes keep their length
                    // and positions; for example, [a, null] is written as 2, true, a's fields,
                    // false.
                    list.add(null);
                } else {
                    ComponentInfo component = new ComponentInfo();
                    component.readObject(in);
                    list.add(component);
                }
            }
            this.components = list.toArray(new ComponentInfo[list.size()]);
        }
    }

}
