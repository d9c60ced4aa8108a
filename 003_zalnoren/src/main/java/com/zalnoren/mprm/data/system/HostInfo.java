package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.admin.system.Roles;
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
 * Host information: id, roles, address and properties.
 */
public class HostInfo implements Externalizable {
  
  public final static String URLS = "urls"; //$NON-NLS-1$
  
  public String hostId;
  
  public String[] roles;
  
  public String host;
  
  public String port;
  
  public Dictionary properties;
  
  /**
   * Wire layout: hostId, roles, host, port, properties. port travels as a string, not as a number.
   */
  public void writeObject(OutputStream out) throws java.io.IOException {
    DataOutputStream dataOut = out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);
    
    // hostId
    StringStreamer.writeString(dataOut, hostId);
    
    // roles
    StringStreamer.writeStringArray(dataOut, roles);
    
    // host
    StringStreamer.writeString(dataOut, host);
    
    // port
    StringStreamer.writeString(dataOut, port);

    // properties
    DictionaryStreamer.writeDictionary(dataOut, properties);
  }
  
  public void readObject(InputStream in) throws java.io.IOException {
    DataInputStream dataIn = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
    
    hostId = StringStreamer.readString(dataIn);

    roles = StringStreamer.readStringArray(dataIn);

    host = StringStreamer.readString(dataIn);

    port = StringStreamer.readString(dataIn);

    // Properties always come back as a Hashtable, whatever Dictionary type was written.
    properties = DictionaryStreamer.readDictionary(dataIn, Hashtable.class);
  }
  
  /**
   * Checks whether a given host has specific role.
   * 
   * @param role
   * @return true if the given host has the specified role, false otherwise
   */
  public boolean hasRole(String role) {
    // A null roles array means the host has no roles. When roles is non-null, role itself must be
    // non-null, because equals is called on it.
    if (roles != null) {
      for (int i = 0; i < roles.length; i++) {
        if (role.equals(roles[i])) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * @return the Management Server id derived from the host's roles, or 
   * null if the host has no roles.
   */
  public String getManagementServerId() {
    // Checks for null roles before calling Roles.getMSRole.
    return roles == null ? null : Roles.getMSRole(roles);
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(300);
    
    buffer.append("HostInfo {hostId=").append(hostId);
    buffer.append(", host=").append(host);
    buffer.append(", port=").append(port);
    buffer.append(", roles=[");
    // Lists roles from last to first. For example, {"a","b","c"} prints as [c, b, a]. No separator
    // follows the element at index 0.
    int len = roles == null ? 0 : roles.length; 
    while (--len >= 0) {
      buffer.append(roles[len]);
      if (len > 0) {
        buffer.append(',').append(' ');
      }
    }
    buffer.append(']');
    buffer.append(", properties=").append(properties);
    buffer.append('}');
    
    return new String(buffer);
  }
}
