package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Used to notify about a status change of a repository task.
 * 
 */
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlSeeAlso( {FinishedTaskInfo.class})
public class RepositoryTaskInfo implements Externalizable {

    // Event type name used for task status change notifications.
    public static final String EVENT_TYPE = "SR.Task.StatusChanged"; //$NON-NLS-S$

    // the id of the task
    public long taskId;

    // the type of the task
    public int type;

    // the status of the task
    public int status;

    // the name of the user associated with the task
    public String userName;

    // Wire layout is taskId (8 bytes), then type and status (4 bytes each), then userName via
    // StringStreamer. That is 16 fixed bytes before the string.
    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
        dout.writeLong(taskId);
        dout.writeInt(type);
        dout.writeInt(status);
        StringStreamer.writeString(dout, userName);
    }

    // Fields must be read in exactly the order writeObject wrote them.
    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        taskId = din.readLong();
        type = din.readInt();
        status = din.readInt();
        userName = StringStreamer.readString(din);
    }
}
