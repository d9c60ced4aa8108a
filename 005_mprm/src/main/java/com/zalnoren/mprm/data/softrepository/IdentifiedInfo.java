/*
 * Holds the identification result for a bundle within a session, adding type names, IDs, version,
 * update candidates and nested components to the inherited SessionBundleInfo fields. writeObject
 * writes the inherited fields first, then five strings, the update-ID array, the flag, two ints,
 * and finally a length-prefixed list of nested components. readObject consumes the same sequence
 * in the same order, so any field added to one method must be added to the other at the same
 * position. Nested components are written and read by calling these same two methods on each
 * child.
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
public class IdentifiedInfo extends SessionBundleInfo implements Externalizable {
    public boolean isComposition;
    /**
     * A composition's children, each itself an IdentifiedInfo; they are serialized recursively
     * after this object's own fields.
     */
    public IdentifiedInfo[] identifiedComponents;

    public String concreteTypeName;

    public String bundleID;

    public String contentID;

    public String version;

    public String globalID;

    public int importType;

    public int componentType;

    public String[] possibleUpdateIds;

    public IdentifiedInfo() {
    }

    /**
     * Fills the three fields inherited from SessionBundleInfo and leaves every field declared here
     * at its default.
     */
    public IdentifiedInfo(String bundleUrl, long taskId, long fileId) {
        this();
        this.bundleURI = bundleUrl;
        this.taskID = taskId;
        this.fileID = fileId;
    }

    public void writeObject(OutputStream out) throws Exception {
        // The stream is reused if it is already a DataOutputStream, so nested writers called below
        // all write through the same object.
        DataOutputStream dout = out instanceof DataOutputStream
                                ? (DataOutputStream) out
                                : new DataOutputStream(out);
        super.writeObject(dout);
        StringStreamer.writeString(dout, concreteTypeName);
        StringStreamer.writeString(dout, bundleID);
        StringStreamer.writeString(dout, contentID);
        StringStreamer.writeString(dout, version);
        StringStreamer.writeString(dout, globalID);
        StringStreamer.writeStringArray(dout, possibleUpdateIds);
        dout.writeBoolean(isComposition);
        dout.writeInt(importType);
        dout.writeInt(componentType);
        // A null array is written as count -1 and an empty array as 0, so the reader can tell the
        // two apart.
        if (identifiedComponents != null) {
            dout.writeInt(identifiedComponents.length);
            for (int i = 0; i < identifiedComponents.length; i++) {
                // Elements carry no presence flag, so every element must be non-null or this call
                // fails.
                identifiedComponents[i].writeObject(dout);
            }
        } else {
            dout.writeInt(-1);
        }
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = in instanceof DataInputStream
                              ? (DataInputStream) in
                              : new DataInputStream(in);
        super.readObject(din);
        concreteTypeName = StringStreamer.readString(din);
        bundleID = StringStreamer.readString(din);
        contentID = StringStreamer.readString(din);
        version = StringStreamer.readString(din);
        globalID = StringStreamer.readString(din);
        possibleUpdateIds = StringStreamer.readStringArray(din);
        isComposition = din.readBoolean();
        importType = din.readInt();
        componentType = din.readInt();
        int len = din.readInt();
        // A count of -1 skips allocation, so identifiedComponents keeps whatever value it held
        // before the read, which is null on a newly constructed instance.
        if (len >= 0) {
            identifiedComponents = new IdentifiedInfo[len];
            for (int i = 0; i < len; i++) {
                // Each child is created empty and then filled from the same stream, recursing as
                // deep as the writer did.
                identifiedComponents[i] = new IdentifiedInfo();
                identifiedComponents[i].readObject(din);
            }
        }
    }
}
