/*
 * Holds a pid, a provider location, a factory flag and an optional MetaTypeProviderInfo, and
 * answers metatype lookups by passing them on to that info. The three lookup methods return null
 * instead of calling it when no info is set. writeObject writes pid, the factory flag, provider
 * location, then a presence flag followed by the info's own encoding when present. readObject
 * reads those fields in that order, so a change to one method must be made in the other too, and
 * in ExtendedDBMTP, which puts its own fields ahead of these.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.admin.system.MetaTypeProviderExtension;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.osgi.service.metatype.ObjectClassDefinition;

public class ExtendedMTP implements MetaTypeProviderExtension, Externalizable {
  public String pid;
  public String providerLocation;
  public boolean factory;
  public MetaTypeProviderInfo mtp;

  public ExtendedMTP() {}

  public ExtendedMTP(String $pid, String $providerLocation, boolean $factory, MetaTypeProviderInfo $mtp) {
    pid = $pid;
    providerLocation = $providerLocation;
    factory = $factory;
    mtp = $mtp;
  }

  public String getProvidedPid() {
    return pid;
  }

  public String getProviderLocation() {
    return providerLocation;
  }

  public MetaTypeProviderInfo getMetaTypeProvider() {
    return mtp;
  }

  public boolean isFactory() {
    return factory;
  }

  public void setProvidedPid(String $pid) {
    this.pid = $pid;
  }

  public void setProviderLocation(String $providerLocation) {
    this.providerLocation = $providerLocation;
  }

  public void setMetaTypeProvider(MetaTypeProviderInfo $mtp) {
    this.mtp = $mtp;
  }

  public void setFactory(boolean $factory) {
    this.factory = $factory;
  }

  /**
   * The parameter pid hides the field, so the lookup uses the caller's pid, not the stored one.
   */
  public ObjectClassDefinition getObjectClassDefinition(String pid, String locale) {
    return mtp == null ? null : mtp.getObjectClassDefinition(pid, locale);
  }

  public ObjectClassDefinition[] getConfigurationObjects(String pid) {
    return mtp == null ? null : mtp.getConfigurationObjects(pid);
  }

  public String[] getLocales() {
    return mtp == null ? null : mtp.getLocales();
  }

  public void writeObject(OutputStream out) throws Exception {
    DataOutputStream dataOut = out instanceof DataOutputStream ? (DataOutputStream)out : new DataOutputStream(out);

    // pid
    StringStreamer.writeString(dataOut, pid);
    
    // factory
    dataOut.writeBoolean(factory);

    // providerLocation
    StringStreamer.writeString(dataOut, providerLocation);

    // mtp info
    if (mtp == null) {

      // A single false value marks that there is no info, so the reader knows not to parse a
      // nested record.
      dataOut.writeBoolean(false);
    } else {
      // True comes before the nested record, which MetaTypeProviderInfo writes itself into the
      // same stream.
      dataOut.writeBoolean(true);
      mtp.writeObject(dataOut);
    }
  }

  public void readObject(InputStream in) throws Exception {
    DataInputStream dataIn = in instanceof DataInputStream ? (DataInputStream)in : new DataInputStream(in);
    // pid
    pid = StringStreamer.readString(dataIn);
    
    // factory flag
    factory = dataIn.readBoolean();
 
    // providerLocation
    providerLocation = StringStreamer.readString(dataIn);

    // mtp info exists?
    if (dataIn.readBoolean()) {

      // A new instance is created on each read and fills itself from the stream. When the flag is
      // false, nothing is assigned to mtp here.
      mtp = new MetaTypeProviderInfo();
      mtp.readObject(dataIn);
    }
  }

  /**
   * mtp is appended through its own toString, or as "null" when absent.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(300);
    
    buffer.append("ExtendedMTP {pid=").append(pid);
    buffer.append(", isFactory=").append(factory);
    buffer.append(", provider=").append(providerLocation);
    buffer.append(", mtp=").append(mtp).append('}');
    
    return new String(buffer);
  }
}
