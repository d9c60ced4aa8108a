/*
 * Bundles a host state code, a list of error messages and two configuration dictionaries, and
 * sends them through a stream. writeObject writes the int state, the error array, the host
 * dictionary and then the database dictionary. readObject reads them in that order and rebuilds
 * each dictionary as a Hashtable, whatever Dictionary type was written.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * The data store state information holder.
 */
public class SystemStateInfo implements Externalizable {
  
  /**
   * The state of the host.
   */
  public int state;
  
  /**
   * The errors reported with the state. 
   */
  public String[] errors;
  
  /**
   * The host configuration data. 
   */
  public Dictionary hostData;
  
  /**
   * The database configuration data. 
   */
  public Dictionary systemDatabaseData;
  
  public void writeObject(OutputStream out) throws java.io.IOException {
    DataOutputStream dataOut = out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);

    // state
    dataOut.writeInt(state);

    // errors
    StringStreamer.writeStringArray(dataOut, errors);

    // hostData
    DictionaryStreamer.writeDictionary(dataOut, hostData);

    // databaseData
    DictionaryStreamer.writeDictionary(dataOut, systemDatabaseData);
  }

  /**
   * Passing Hashtable.class to readDictionary picks the concrete type for both rebuilt
   * dictionaries.
   */
  public void readObject(InputStream in) throws java.io.IOException {
    DataInputStream dataIn = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);

    // state
    state = dataIn.readInt();

    // errors
    errors = StringStreamer.readStringArray(dataIn);

    // hostData
    hostData = DictionaryStreamer.readDictionary(dataIn, Hashtable.class);

    // databaseData
    systemDatabaseData = DictionaryStreamer.readDictionary(dataIn, Hashtable.class);
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(300);
    
    buffer.append("SystemState {hostState=").append(state);

    buffer.append(", errors=[");
    // Errors are appended from last to first. For errors {"a","b"}, len starts at 2, the loop
    // appends b, then a separator, then a, giving [b, a]. A null or empty array gives [].
    int len = errors == null ? 0 : errors.length; 
    while (--len >= 0) {
      buffer.append(errors[len]);
      // The separator is left out after index 0, the last one appended, so no trailing comma
      // appears.
      if (len > 0) {
         buffer.append(',').append(' ');
      }
    }
    buffer.append("], hostConfig=").append(hostData);
    
    buffer.append(", dbConfig=").append(systemDatabaseData);    
    buffer.append("}"); //$NON-NLS-1$

    return new String(buffer);
  }
}
