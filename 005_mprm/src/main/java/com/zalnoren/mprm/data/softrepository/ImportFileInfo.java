/*
 * Describes one file submitted for import: its numeric id, its URI, and the per-bundle import
 * results found in it. The stream holds the long id, the URI string, a count that is -1 for a null
 * array, and then for each slot a presence flag followed by the bundle when the flag is true.
 * readObject reads the same sequence in the same order.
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

@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
public class ImportFileInfo implements Externalizable {
    public long fileId;

    public String fileURI;

    public ImportBundleInfo[] bundles;

    public ImportFileInfo() {
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = in instanceof DataInputStream
                              ? (DataInputStream) in
                              : new DataInputStream(in);
        fileId = din.readLong();
        fileURI = StringStreamer.readString(din);
        int size = din.readInt();
        // -1 restores a null array; any other count allocates an array of exactly that length.
        if (size == -1) {
            bundles = null;
        } else {
            bundles = new ImportBundleInfo[size];
            for (int i = 0; i < size; i++) {
                // A false flag leaves the slot null, so array positions match the writer's, with
                // gaps included.
                if (din.readBoolean()) {
                    bundles[i] = new ImportBundleInfo();
                    bundles[i].readObject(din);
                }
            }
        }
    }

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = out instanceof DataOutputStream
                                ? (DataOutputStream) out
                                : new DataOutputStream(out);
        dout.writeLong(fileId);
        StringStreamer.writeString(dout, fileURI);
        // For a null array the count is -1, so the loop below runs zero times and only the count
        // is written.
        int size = bundles == null
                   ? -1
                   : bundles.length;
        dout.writeInt(size);
        for (int i = 0; i < size; i++) {
            // Unlike IdentifiedInfo's component list, null slots are allowed here and are marked
            // with a false flag.
            if (bundles[i] == null) {
                dout.writeBoolean(false);
            } else {
                dout.writeBoolean(true);
                bundles[i].writeObject(dout);
            }
        }
    }
}
