package com.zalnoren.mprm.data.log;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One log entry as the log server sends it, as a query result or as the data of a log event.
 * Written as five strings (device type, device id, host id, source, message), then the level and
 * the time; readObject reads in the same order.
 */
public class LogEntryInfo implements Externalizable {

  public String deviceType;

  public String deviceId;

  public String hostId;

  public String source;

  public String message;

  public int logLevel;

  public long time;

  public void writeObject(OutputStream outStream) throws IOException {
    DataOutputStream dataOut = outStream instanceof DataOutputStream ? (DataOutputStream)outStream : new DataOutputStream(outStream);
    StringStreamer.writeString(dataOut, deviceType);
    StringStreamer.writeString(dataOut, deviceId);
    StringStreamer.writeString(dataOut, hostId);
    StringStreamer.writeString(dataOut, source);
    StringStreamer.writeString(dataOut, message);
    dataOut.writeInt(logLevel);
    dataOut.writeLong(time);
  }

  public void readObject(InputStream inStream) throws IOException {
    DataInputStream dataIn = inStream instanceof DataInputStream ? (DataInputStream)inStream : new DataInputStream(inStream);
    deviceType = StringStreamer.readString(dataIn);
    deviceId = StringStreamer.readString(dataIn);
    hostId = StringStreamer.readString(dataIn);
    source = StringStreamer.readString(dataIn);
    message = StringStreamer.readString(dataIn);
    logLevel = dataIn.readInt();
    time = dataIn.readLong();
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(100);
    buffer.append("LogEntryInfo {time=").append(time);
    buffer.append(", level=").append(logLevel);
    buffer.append(", host=").append(hostId);
    buffer.append(", device=").append(deviceType).append('/').append(deviceId);
    buffer.append(", source=").append(source);
    buffer.append(", message=").append(message);
    buffer.append('}');
    return new String(buffer);
  }
}
