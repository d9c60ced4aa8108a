/*
 * Adds a database and a scope string to the metatype provider record and sends them in the
 * parent's stream format. writeObject writes database and scope ahead of the parent's fields.
 * readObject reads them back in that same order, then passes the rest of the stream to
 * ExtendedMTP. The two methods must stay in step with each other and with the parent.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.admin.system.DBMetaTypeProviderExtension;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtendedDBMTP extends ExtendedMTP implements DBMetaTypeProviderExtension {
  public String database;
  public String scope;

  public ExtendedDBMTP() {}

  public ExtendedDBMTP(String $database, String $scope, String $pid, String $providerLocation, boolean $factory, MetaTypeProviderInfo $mtp) {
    super($pid, $providerLocation, $factory, $mtp);
    database = $database;
    scope = $scope;
  }

  /**
   * The stream is wrapped only when it is not already a DataOutputStream, so the parent writes
   * into this same wrapper.
   */
  public void writeObject(OutputStream out) throws Exception {
    DataOutputStream dataOut = out instanceof DataOutputStream ? (DataOutputStream)out : new DataOutputStream(out);

    // database and scope
    StringStreamer.writeString(dataOut, database);
    StringStreamer.writeString(dataOut, scope);

    // The parent's fields come after the two strings. Moving this call ahead of them would break
    // readers that expect database first.
    super.writeObject(dataOut);
  }

  public void setDatabase(String $database) {
    this.database = $database;
  }

  public String getDatabase() {
    return this.database;
  }

  public void setScope(String $scope) {
    this.scope = $scope;
  }

  public String getScope() {
    return this.scope;
  }

  public void readObject(InputStream in) throws Exception {
    DataInputStream dataIn = in instanceof DataInputStream ? (DataInputStream)in : new DataInputStream(in);
    // database and scope
    database = StringStreamer.readString(dataIn);
    scope = StringStreamer.readString(dataIn);

    super.readObject(dataIn);
  }

  /**
   * Lists scope before database, the reverse of the stream order. The text is only for display and
   * is not parsed back.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(350);

    buffer.append("ExtendedDBMTP {scope=").append(scope);
    buffer.append(", database=").append(database);
    buffer.append(", pid=").append(pid);
    buffer.append(", isFactory=").append(factory);
    buffer.append(", provider=").append(providerLocation);
    buffer.append(", mtp=").append(mtp).append('}');

    return new String(buffer);
  }
}
