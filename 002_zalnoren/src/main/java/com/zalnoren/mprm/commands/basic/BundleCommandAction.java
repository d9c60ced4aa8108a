package com.zalnoren.mprm.commands.basic;

import com.zalnoren.mprm.util.commands.CommandUtils;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The class <code>BundleCommandAction</code> represents a bundle command action.
 * It contains information required for the bundle command action - start, stop, update, install or uninstall.
 * The concrete command action is specified in a member <code>type</code>
 * It is useful to have a bundle action command class that supports all action - for example in build scripts.
 *
 * @see BundleCommand#BundleCommand(String [] ) for restriction on bundle action meaning when they are used
 */
public class BundleCommandAction extends BasicCommand{
  public String updateSource;  //case with update
  public boolean smartOptionON;
  public int startLevel;
  private String toString;

  /**
   * Construct a new <code>BundleCommandAction</code> object with command action type 0.
   */
  public BundleCommandAction(){};
  /**
   * Construct a new <code>BundleCommandAction</code> object.
   */
  public BundleCommandAction(int type){
    this.type = type;
  }
  public void readObject(InputStream is) throws Exception{
    DataInputStream in = is instanceof DataInputStream ? (DataInputStream) is : new DataInputStream(is);
    this.type = in.readInt();
    this.updateSource = StringStreamer.readString(in);
    this.smartOptionON = in.read() != 0;
    this.toString = StringStreamer.readString(in);
    this.startLevel = in.readInt();
  }
  public void writeObject(OutputStream os) throws Exception{
    DataOutputStream out = os instanceof DataOutputStream ? (DataOutputStream) os : new DataOutputStream(os);
    out.writeInt(this.type);
    StringStreamer.writeString(out, this.updateSource);
    out.write(this.smartOptionON ? 1 : 0);
    StringStreamer.writeString(out, this.toString);
    out.writeInt(this.startLevel);
  }

  public String toString() {
    if (this.toString == null)
      this.toString = buildToString();
    return this.toString;
  }
  public String buildToString() {
    StringBuffer sb = new StringBuffer();
    switch(this.type){
      case UNINSTALL_BUNDLE:  sb.append("UNINSTALL"); break;
      case START_BUNDLE: sb.append("START"); break;
      case STOP_BUNDLE: sb.append("STOP"); break;
      case UPDATE_BUNDLE: sb.append("UPDATE"); break;
      case LOCK_BUNDLE: sb.append("LOCK BUNDLE"); break;
      case UNLOCK_BUNDLE: sb.append("UNLOCK BUNDLE"); break;
      case SET_BUNDLE_START_LEVEL:
        sb.append("SET START LEVEL ");
        sb.append(this.startLevel);
        break;
    }
    if (this.updateSource != null) {
      sb.append(" -from ");
      sb.append(CommandUtils.makeScriptString(this.updateSource));
    }
    if (this.smartOptionON)
      sb.append(" -smart");
    rankingToString(sb);
    return sb.toString();
  }


}
