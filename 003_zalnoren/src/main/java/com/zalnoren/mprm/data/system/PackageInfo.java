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
 * OSGi package information.
 */
public class PackageInfo implements Externalizable, Cloneable {

  /**
   * Property.<br>
   * Type: java.lang.String
   */
  public static final String VERSION = "mPRM-Package-Version"; //$NON-NLS-1$
  
  /**
   * Package name.
   */
  public String name;
  
  /**
   * Package order.
   */
  public int order;
  
  /**
   *<p>Indicates whether this is an active or an inactive package.</p>
   */
  public boolean isActive;

  /**
   * <p>Represents the package data.</p>
   */
  public Dictionary props;
  
  /**
   * Package dependencies, kept as two string arrays.
   */
  public String[][] deps = new String[2][];
  
  /** 
   * writeObject
   *
   * @param _out OutputStream
   * @throws IOException
   */
  public void writeObject(OutputStream _out) throws IOException {
    // Layout: name, order, isActive, props, then deps[0] and deps[1], each as its own string
    // array.
    DataOutputStream out = _out instanceof DataOutputStream ? (DataOutputStream)_out : new DataOutputStream(_out);

    // name
    StringStreamer.writeString(out, name);
    
    // order
    out.writeInt(order);
    
    // package activity
    out.writeBoolean(isActive);

    // props
    DictionaryStreamer.writeDictionary(out, props);

    // package deps
    StringStreamer.writeStringArray(out, deps[0]);
    // Both dependency arrays are always written in index order, even when one of them is null.
    StringStreamer.writeStringArray(out, deps[1]);
  }

  /** 
   * readObject
   *
   * @param _in InputStream
   * @throws IOException
   */
  public void readObject(InputStream _in) throws IOException {
    DataInputStream in = _in instanceof DataInputStream ? (DataInputStream)_in : new DataInputStream(_in);

    // name
    name = StringStreamer.readString(in);
    
    // order
    order = in.readInt();
    
    // package activity
    isActive = in.readBoolean();

    // props
    props = DictionaryStreamer.readDictionary(in, Hashtable.class);

    // package deps
    deps[0] = StringStreamer.readStringArray(in);
    // Reading replaces the elements of deps in place rather than the array itself.
    deps[1] = StringStreamer.readStringArray(in);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(150);

    buffer.append("PackageInfo {name=").append(name);
    buffer.append(", active=").append(isActive);
    buffer.append(", order=").append(order);
    // The dependency arrays are not included in this output.
    buffer.append(", data=").append(props);    
    buffer.append('}');

    return new String(buffer);
  }

  /** 
   * clone
   *
   * @return Object
   */
  public Object clone() {
    // The class implements Cloneable, so super.clone does not throw here and p is not null on
    // return.
    PackageInfo p = null;

    try {
      // Object.clone copies fields shallowly, so the copy shares props with this instance.
      p = (PackageInfo)super.clone();
      p.deps = (String[][])deps.clone();

      if (deps[0] != null && deps[1] != null) {

        p.deps[0] = (String[])deps[0].clone();
        p.deps[1] = (String[])deps[1].clone();
      }
    }
    catch (CloneNotSupportedException cns_exc) {
      // should never happen
    }

    return p;
  }
}
