/*
 * Sends a group's path, display name and observed flag through a stream: the two strings first,
 * then the boolean. readObject reads them back in the same order.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GroupInfo implements Externalizable {
  public String path;
  public String displayName;
  public boolean isObserved;

  /**
   * An existing DataOutputStream is used as is, so no extra wrapper is added around the caller's
   * stream.
   */
  public void writeObject(OutputStream outStream) throws IOException {
    DataOutputStream dataOut = outStream instanceof DataOutputStream ? (DataOutputStream)outStream : new DataOutputStream(outStream);

    // path
    StringStreamer.writeString(dataOut, path);

    // displayName
    StringStreamer.writeString(dataOut, displayName);

    // isObserved
    dataOut.writeBoolean(isObserved);
  }

  /**
   * Fields must be read in exactly the order writeObject wrote them, with the boolean last.
   * Reordering either side shifts every later value.
   */
  public void readObject(InputStream inStream) throws IOException {
    DataInputStream dataIn = inStream instanceof DataInputStream ? (DataInputStream)inStream : new DataInputStream(inStream);

    // path
    path = StringStreamer.readString(dataIn);

    // displayName
    displayName = StringStreamer.readString(dataIn);

    // isObserved
    isObserved = dataIn.readBoolean();
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(100);

    buffer.append("GroupInfo {path=").append(path);
    buffer.append(", displayName=").append(displayName);
    buffer.append(", observed=").append(isObserved);
    buffer.append('}');

    return new String(buffer);
  }
}
