package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encapsulates information needed to deliver a specified event for a resource operation. The possible event types are
 * 1 and 2.
 * 
 */
public class ResourceEventInfo implements Externalizable {

    /**
     * Event type name for resource events.
     */
    public static final String EVENT_TYPE = "SR.Resource";

    // the event type, either 1 or 2
    public int eventType;

    // the id of the file that contains the resource in question
    public long fileId;

    // the name of the resource in question
    public String resourceName;

    /**
     * For use by deserialization. The instance created by this constructor does not contain any values that make sense.
     * Event properties should be filled in separately.
     */
    public ResourceEventInfo() {
        // nothing to do
    }

    /**
     * Creates an instance that can be used to create and post events for resources.
     * 
     * @param resourceName
     *            the name of the resource
     * @param fileId
     *            the file id of the resource
     * @param eType
     *            the event type, either 1 or 2
     * 
     * @throws IllegalArgumentException
     *             if the provided eventType is invalid
     */
    public ResourceEventInfo(String resourceName, long fileId, int eType) {
        // Only event types 1 and 2 are valid. Anything else is rejected before any field is set.
        if (eType != 1 && eType != 2) {
            throw new IllegalArgumentException("Illegal event type : " + eType);
        }

        this.eventType = eType;
        this.fileId = fileId;
        this.resourceName = resourceName;
    }

    /**
     * Wire layout is a 4-byte event type, an 8-byte file id, then the name. That is 12 fixed bytes
     * before the string.
     */
    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        dout.writeInt(eventType);
        dout.writeLong(fileId);
        StringStreamer.writeString(dout, resourceName);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        // Unlike the constructor, this path does not check the event type against 1 and 2.
        eventType = din.readInt();
        fileId = din.readLong();
        resourceName = StringStreamer.readString(din);
    }

}
