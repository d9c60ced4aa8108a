/*
 * Describes one file type that can be imported, given as a description and the file extensions
 * that belong to it. writeObject writes the description string followed by the extension array,
 * and readObject reads them back in the same order.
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

@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
public class ImportFileTypeInfo implements Externalizable {
    public String description;

    public String[] fileExtensions;

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = out instanceof DataOutputStream
                                ? (DataOutputStream) out
                                : new DataOutputStream(out);
        // This order must match readObject; swapping the two calls would misread the stream.
        StringStreamer.writeString(dout, description);
        StringStreamer.writeStringArray(dout, fileExtensions);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = in instanceof DataInputStream
                              ? (DataInputStream) in
                              : new DataInputStream(in);
        description = StringStreamer.readString(din);
        fileExtensions = StringStreamer.readStringArray(din);
    }
}
