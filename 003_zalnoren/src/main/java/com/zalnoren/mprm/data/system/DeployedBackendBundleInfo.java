package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SystemData class for storing information about a deployed backend bundle.
 */
public class DeployedBackendBundleInfo extends BackendBundleInfo {
  
  /**
   * <p>The role of the backend bundle.</p>
   */
  private String role;
  
  /**
   * <p>The state of the bundle; -1 until it is set.</p>
   */
  private int state = -1;
  
  /** 
   * writeObject
   *
   * @param os OutputStream
   * @throws Exception
   */
  public void writeObject(OutputStream os) throws Exception {
    // Reuses the stream when it is already a DataOutputStream, so a second wrapper is never
    // layered over it.
    DataOutputStream out = os instanceof DataOutputStream ? (DataOutputStream)os : new DataOutputStream(os);

    // The superclass fields go first, then role, then state. readObject must consume them in
    // exactly this order.
    super.writeObject(out);

    // role
    StringStreamer.writeString(out, role);

    // state
    out.writeInt(state);
  }

  /** 
   * readObject
   *
   * @param is InputStream
   * @throws Exception
   */
  public void readObject(InputStream is) throws Exception {
    DataInputStream in = is instanceof DataInputStream ? (DataInputStream)is : new DataInputStream(is);

    // Mirrors writeObject: superclass fields first, then role, then state.
    super.readObject(in);

    // role
    role = StringStreamer.readString(in);

    // state
    state = in.readInt();
  }

  /**
   * Sets the state of the bundle
   * 
   * @param _state int
   */
  public void setState(int _state) {
    state = _state;
  }

  /**
   * Returns the state of the bundle
   * 
   * @return int
   */
  public int getState() {
    return state;
  }

  /** 
   * Set the role of the backend bundle
   * @param _role
   */
  public void setRole(String _role) {
    role = _role;
  }

  /**
   * Returns the role of the backend bundle
   * @return the role of the backend bundle
   */
  public String getRole() {
    return role;
  }

  /**
   * toString.
   *
   * @return String
   */
  public String toString() {
    // Starts with the superclass text and appends this class's fields in braces after it.
    StringBuffer buffer = new StringBuffer(super.toString());

    buffer.append("{role=").append(getRole());
    buffer.append(", state=").append(getState()).append('}');

    return new String(buffer);
  }
}
