/*
 * Serializes a new concrete bundle type by appending its import file types to the binary form
 * written by ConcreteBundleTypeInfo. writeObject writes the inherited fields first, then an int
 * count and each ImportFileTypeInfo in turn. readObject reads the same fields in the same order,
 * so both methods must change together.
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

/**
 * Used to transfer a new concrete bundle type together with its import file types.
 * 
 */
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
public class NewConcreteTypeInfo extends ConcreteBundleTypeInfo {
    
    // the file types of the new concrete bundle type
    public ImportFileTypeInfo[] importFileTypes;
    
    public void writeObject(OutputStream out) throws Exception {
        // Wraps the stream only when needed, so the inherited fields and the elements go to the
        // same DataOutputStream as the count.
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        super.writeObject(dout);
        
        if (importFileTypes == null) {
            // -1 marks a null array; an empty array is written as count 0, so the reader can tell
            // the two apart.
            dout.writeInt(-1);
        } else {
            dout.writeInt(importFileTypes.length);
            for (int k = 0; k < importFileTypes.length; k++) {
                // Every element must be non-null, because each one serializes itself.
                importFileTypes[k].writeObject(dout);
            }
        }
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        super.readObject(din);
        
        int len = din.readInt();
        if (len != -1) {
            // -1 was handled above, so any other negative count is corrupt input.
            if (len < 0) {
                throw new IOException("Invalid length : " + len);
            }
            ArrayList types = new ArrayList();
            for (int k = 0; k < len; k++) {
                ImportFileTypeInfo type = new ImportFileTypeInfo();
                type.readObject(din);
                types.add(type);
            }
            // The elements keep their stream order.
            importFileTypes = (ImportFileTypeInfo[]) types.toArray(new ImportFileTypeInfo[types.size()]);
        }
    }

}
