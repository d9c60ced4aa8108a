/*
 * Holds an id and a context string and sends them through a stream as two strings in a row, id
 * first. readObject must read them in that same order to pair each value with its field.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MSInfo implements Externalizable {

  public String id;

  public String context;

  public void writeObject(OutputStream outStream) throws java.io.IOException {
    DataOutputStream dataOut = outStream instanceof DataOutputStream ? (DataOutputStream)outStream : new DataOutputStream(outStream);

    // id
    StringStreamer.writeString(dataOut, id);

    // context
    StringStreamer.writeString(dataOut, context);
  }

  public void readObject(InputStream inStream) throws java.io.IOException {
    DataInputStream dataIn = inStream instanceof DataInputStream ? (DataInputStream)inStream : new DataInputStream(inStream);

    // id
    id = StringStreamer.readString(dataIn);

    // context
    context = StringStreamer.readString(dataIn);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // The initial capacity of 50 only sizes the buffer. Longer values make it grow and do not get
    // cut off.
    StringBuffer buffer = new StringBuffer(50);
    
    buffer.append("MSInfo {id=").append(id);
    buffer.append(", context=").append(context);
    buffer.append('}');

    return new String(buffer);
  }
}
