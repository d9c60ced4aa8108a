/*
 * Describes a network filter by id, integer priority, source and destination network, address and
 * netmask, and writes it to and reads it from a stream. writeObject writes the id, then the
 * priority as a four-byte int, then the four strings. readObject reads them back in that order.
 * Because the int sits between string fields, a reader out of step would misread every value after
 * it.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * NetworkFilterInfo
 */
public class NetworkFilterInfo implements Externalizable {
  public String id;

  public int priority;

  public String srcNetwork;

  public String dstNetwork;

  public String netAddress;

  public String netmask;

  /**
   * The priority goes through DataOutputStream.writeInt, so it always takes four big-endian bytes
   * whatever its value.
   */
  public void writeObject(OutputStream out) throws java.io.IOException {
    DataOutputStream dataOut = out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);

    // id
    StringStreamer.writeString(dataOut, id);

    // priority
    dataOut.writeInt(priority);

    // srcNetwork
    StringStreamer.writeString(dataOut, srcNetwork);

    // dstNetwork
    StringStreamer.writeString(dataOut, dstNetwork);

    // netAddress
    StringStreamer.writeString(dataOut, netAddress);

    // netmask
    StringStreamer.writeString(dataOut, netmask);
  }

  /**
   * Mirrors writeObject field for field. readInt consumes exactly the four bytes written for
   * priority before the remaining strings.
   */
  public void readObject(InputStream in) throws java.io.IOException {
    DataInputStream dataIn = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);

    // id
    id = StringStreamer.readString(dataIn);

    // priority
    priority = dataIn.readInt();

    // srcNetwork
    srcNetwork = StringStreamer.readString(dataIn);

    // dstNetwork
    dstNetwork = StringStreamer.readString(dataIn);

    // netAddress
    netAddress = StringStreamer.readString(dataIn);

    // netmask
    netmask = StringStreamer.readString(dataIn);
  }
  
  /**
   * Output follows the field order of the stream format, ending with netmask.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(100);
    
    buffer.append("NetworkFilterInfo {id=").append(id);
    buffer.append(", priority=").append(priority);
    buffer.append(", srcNetwork=").append(srcNetwork);
    buffer.append(", dstNetwork=").append(dstNetwork);
    buffer.append(", netAddress=").append(netAddress);
    buffer.append(", netmask=").append(netmask).append('}');
    
    return new String(buffer);
  }
}
