package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.util.io.Externalizable;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Carries only a bundle location. It is serialized through Externalizable, so the default
 * constructor must stay.
 */
public class BundleEvent implements Externalizable {

  /**
   * A service event with this type representing that a simple action
   * (uninstall or update) occurred to a bundle with specified location.
   */
  public static final String BUNDLE_EVENT_TYPE = "event.system.bundle";

  private String bundleLocation;

  /**
   * Default constructor for externalization.
   */
  public BundleEvent() {}

  public BundleEvent(String bundleLocation) {
    this.bundleLocation = bundleLocation;
  }

  /**
   * Returns the location of the bundle that the event is originated from.
   * @return the location of the bundle that the event is originated from.
   */
  public String getLocation() {
    return bundleLocation;
  }

  /**
   * Layout: a presence flag, then the location in writeUTF form only when it is non-null.
   * readObject must read in this exact order. writeUTF fails for strings whose encoded form
   * exceeds 65535 bytes.
   */
  public void writeObject(OutputStream outputStream) throws IOException {
    DataOutput output =
        outputStream instanceof DataOutputStream ? (DataOutput)outputStream :
          new DataOutputStream(outputStream);
    String location = getLocation();
    if (location == null) {
      // A false flag stands for a null location, and no string follows it.
      output.writeBoolean(false);
    } else {
      output.writeBoolean(true);
      output.writeUTF(location);
    }
  }

  /**
   * When the flag is false the field is left as it was, so a reused instance keeps its earlier
   * location.
   */
  public void readObject(InputStream inputStream) throws IOException {
    DataInput input =
        inputStream instanceof DataInputStream ? (DataInput) inputStream :
          new DataInputStream(inputStream);
    if (input.readBoolean()) {
      bundleLocation = input.readUTF();
    }
  }

  public String toString() {
    StringBuffer res = new StringBuffer(80);
    // Uses hashCode so that two instances can be told apart in the output.
    res.append("BundleEvent").append('[').append(hashCode());
    res.append("]{location=").append(getLocation()).append('}');
    return new String(res);
  }
}
