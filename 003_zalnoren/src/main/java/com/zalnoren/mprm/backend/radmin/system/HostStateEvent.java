/*
 * Makes a host state event Externalizable by writing and reading the host id and state fields
 * inherited from HostEvent. readObject fills a blank instance, made with the no-argument
 * constructor, through the two setters. The byte layouts in writeObject and readObject must stay
 * in step.
 */
package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.mprm.admin.system.HostEvent;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HostStateEvent extends HostEvent implements Externalizable {

  /**
   * The <code>Event</code> type which is used to represent state changed
   * event for remote hosts.
   */
  public static final String HOST_EVENT_TYPE_REMOTE = "event.system.host.state.remote";

  /**
   * The <code>Event</code> type which is used to represent state changed
   * event for local host.
   */
  public static final String HOST_EVENT_TYPE_LOCAL = "event.system.host.state.local";

  public HostStateEvent() {
    super();
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setHostId(String id) {
    this.hostId = id;
  }

  public void writeObject(OutputStream outputStream) throws IOException {
    // Reuses the stream when it is already a DataOutputStream and wraps it otherwise.
    // DataOutputStream holds no buffer, so the bytes reach the stream without a flush.
    DataOutput output =
        outputStream instanceof DataOutputStream ? (DataOutput)outputStream :
          new DataOutputStream(outputStream);
    
    String id = getHostId();
    // A presence flag comes before the id because writeUTF cannot write null. For example, a null
    // id with state 2 is written as false and then the int 2, five bytes in all.
    if (id == null) {
      output.writeBoolean(false);
    } else {
      output.writeBoolean(true);
      output.writeUTF(id);
    }
    output.writeInt(getState());
  }

  public void readObject(InputStream inputStream) throws IOException {
    DataInput input =
        inputStream instanceof DataInputStream ? (DataInput)inputStream :
          new DataInputStream(inputStream);
    // When the flag is false, the host id is left untouched.
    if (input.readBoolean()) {
      setHostId(input.readUTF());
    }
    // The state is read after the optional id, as it was written; any other order would misread
    // the bytes.
    setState(input.readInt());
  }

  public String toString() {
    StringBuffer res = new StringBuffer(80);
    res.append("HostStateEvent").append('[').append(hashCode());
    res.append("]{hostId=").append(getHostId());
    res.append(", state=").append(getState()).append('}');
    return new String(res);
  }
}
