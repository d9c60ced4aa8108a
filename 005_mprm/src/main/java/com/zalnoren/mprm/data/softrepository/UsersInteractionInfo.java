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
 * Used to notify Client about requested interaction with user.
 * 
 */
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
public class UsersInteractionInfo implements Externalizable {

    /**
     * Event type name for user interaction requests.
     */
    public static final String EVENT_TYPE = "SR.Task.UsersInteraction"; //$NON-NLS-S$

    // the id of the task requesting user interaction
    public long taskID;

    // the id of the requested session
    public long sessionID;

    // the subject of the request
    public String subject;

    // the body of the request
    public String text;

    // any options to be presented to the user
    public String[] options;

    // the time of the request
    public long sentTime;

    /**
     * Wire layout is two longs (16 bytes), subject, text, the options array, then sentTime as a
     * long at the end.
     */
    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        dout.writeLong(taskID);
        dout.writeLong(sessionID);
        StringStreamer.writeString(dout, subject);
        StringStreamer.writeString(dout, text);
        StringStreamer.writeStringArray(dout, options);
        dout.writeLong(sentTime);
    }

    /**
     * taskID and sessionID are both longs, so a swapped read order would go unnoticed rather than
     * fail.
     */
    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        taskID = din.readLong();
        sessionID = din.readLong();
        subject = StringStreamer.readString(din);
        text = StringStreamer.readString(din);
        options = StringStreamer.readStringArray(din);
        sentTime = din.readLong();
    }

}
