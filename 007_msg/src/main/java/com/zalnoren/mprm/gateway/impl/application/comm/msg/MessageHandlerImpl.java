/*
 * Sends request messages over the current Connection, decodes the replies, and passes unsolicited
 * application events to registered callbacks. Each synchronous request goes through getResponse,
 * which writes an int request type and then the arguments, sends the packet and waits for a reply.
 * An error reply becomes an exception, and the process methods then check the reply type and read
 * its payload. Strings are written with a leading presence flag so that null survives the round
 * trip. Incoming messages arrive through processMessage and go to every callback in registration
 * order.
 */
package com.zalnoren.mprm.gateway.impl.application.comm.msg;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementException;
import com.zalnoren.mprm.gateway.appagent.communication.CommunicationCallback;
import com.zalnoren.mprm.net.message.Channel;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.MessageHandler;
import com.zalnoren.mprm.net.message.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements MessageHandler.
 */

public class MessageHandlerImpl implements MessageHandler {

  /**
   * Assigned by the subclass. When it is null or closed, requests fail with 8201 and state changes
   * are only logged.
   */
  protected Connection connection;
  /**
   * The vector starts with capacity 5 and grows by 2. setCommunicationCallback rejects duplicates
   * using contains, which compares with equals.
   */
  protected Vector callback = new Vector(5, 2);
  
  public void setCommunicationCallback(CommunicationCallback commCallback) {
    if (!callback.contains(commCallback)) {
      callback.addElement(commCallback);
    }
  }
  
  protected void clear() {
    if (callback != null) {
      callback.removeAllElements();
    }
  }
  
  /*
   * ApplicationInfos
   */
  
  private static final String BAD_RESPONSE = "Bad response from the server!";
  
  protected ApplicationInfo[] processApplications(String filter) 
      throws ApplicationManagementException {
    // The payload is an int count followed by that many serialized ApplicationInfo records. A
    // count of 0 gives an empty array, not null.
    Message resp = getResponse(5, new Object[] {filter} );
    if (!"appsagent.ApplicationInfos".equals(resp.getType())) {
      debugError(BAD_RESPONSE);
      throw new ApplicationManagementException(
          8203, BAD_RESPONSE);
    }
    DataInputStream din = resp.getInput();
    try {
      int count = din.readInt();
      debug("received applications : " + count);
      ApplicationInfo[] result = new ApplicationInfo[count];
      for (int i = 0; i < count; i++) {
        result[i] = new ApplicationInfo();
        result[i].readObject(din);
        debug("next application : " + result[i].getApplicationId());
      }
      return result;
    } catch (IOException io) {
      throw new ApplicationManagementException(
          8203, io);
    } finally {
      try {
        // The reply stream is closed whether decoding succeeds or fails, and close errors are
        // ignored.
        din.close();
      } catch (Exception e) { }
    }
  }
  
  /*
   * ApplicationInfo
   */
  
  protected ApplicationInfo processApplication(String serviceID)
      throws ApplicationManagementException {
    Message resp = getResponse(6, new Object[] {serviceID} );
    if (!"appsagent.ApplicationInfo".equals(resp.getType())) {
      debugError(BAD_RESPONSE);
      throw new ApplicationManagementException(
          8203, BAD_RESPONSE);
    }
    
    DataInputStream din = resp.getInput();
    try {
      // The payload is a presence flag followed by one ApplicationInfo only when the flag is true.
      // False yields null.
      boolean hasApplication = din.readBoolean();
      debug("received applications : " + hasApplication);
      ApplicationInfo result = null;
      if (hasApplication) {
        result = new ApplicationInfo();
        result.readObject(din);
      }
      return result;
    } catch (IOException io) {
      throw new ApplicationManagementException(
          8203, io);
    } finally {
      try {
        din.close();
      } catch (Exception e) { }
    }
  }

  /*
   * Catalog properties
   */
  
  protected Properties processCatalog()
      throws ApplicationManagementException {
    // Request 3 takes no arguments, so only the type int is written.
    Message resp = getResponse(3, null);
    if (!"appsagent.AggregatorCatalog".equals(resp.getType())) {
      debugError(BAD_RESPONSE);
      throw new ApplicationManagementException(
          8203, BAD_RESPONSE);
    }
    
    DataInputStream din = resp.getInput();
    try {
      int count = din.readInt();
      debug("received catalog properties : " + count);
      Properties result = null;
      // A count of zero or less returns null rather than an empty Properties. For example, count 2
      // reads four UTF strings: key1, value1, key2, value2.
      if (count > 0) {
        result = new Properties();
        for (int i = 0;i < count; i++) {
          // Java evaluates arguments left to right, so the first readUTF is the key and the second
          // is its value.
          result.put(din.readUTF(), din.readUTF());
        }
        debug("received catalog : " + result);
      }
      return result;
    } catch (IOException io) {
      throw new ApplicationManagementException(
          8203, io);
    } finally {
      try {
        din.close();
      } catch (Exception e) {
      // do nothing
      }
    }
  }
  
  protected void processChangedState(String serviceID,
                                     boolean installed) {
    // The request is sent one way: request 7 with the id and the flag. The result of sendPacket is
    // ignored, and failures are only logged, never thrown.
    if ((connection == null) || connection.isClosed()) {
      debugError("[ERROR] No connection to Control Center!");
      return;
    }

    try {
      Packet packet = connection.createPacket(true);
      Message message = packet.beginMessage("appsagent.Request");
      DataOutputStream dout = message.getOutput();
      
      // Prepare for sending request
      dout.writeInt(7);
      writeString(dout, serviceID);
      dout.writeBoolean(installed);
      
      // Send request
      packet.sendPacket();
      
    } catch (IOException io) {
      debugError(io.getMessage());
    }
  }
  
  /*
   * MessageHandler implementation
   */
  
  public void processMessage(Connection conn, Message message,
                             Packet response) {
    String type = message.getType();
    debug("Process message : " + type);
    
    DataInputStream din = message.getInput();
    
    // Unknown types match no branch and are ignored, but the stream is still closed.
    try {
      if ("appsagent.ApplicationInfo".equals(type)) {
        ApplicationInfo info = new ApplicationInfo();
        info.readObject(din);
        applicationUpdated(info);
        
      } else if ("appsagent.ApplicationRemoved".equals(type)) {
        applicationRemoved(readString(din));
        
      } else if ("appsagent.ApplicationError".equals(type)) {
        // The arguments are read left to right, application id first and then the message text.
        applicationError(readString(din), readString(din));
      }
    
    } catch (IOException ioe) {
      debug(ioe);
    } finally {
      try {
        din.close();
      } catch (Exception e) { }
    }
  }

  public void openChannel(Connection connection, Channel channel) {
    // do nothing
  }
  
  /*
   * Communication methods
   */

  private void applicationUpdated(ApplicationInfo info) {
    // Callbacks run on the calling thread in registration order. A runtime exception from one
    // stops delivery to the rest and escapes processMessage, which catches only IOException.
    for (int i = 0; i < callback.size(); i++) {
      CommunicationCallback commCallback =
        (CommunicationCallback) callback.elementAt(i);
      commCallback.applicationUpdated(info);
    }
  }

  private void applicationRemoved(String appID) {
    for (int i = 0; i < callback.size(); i++) {
      CommunicationCallback commCallback =
        (CommunicationCallback) callback.elementAt(i);
      commCallback.applicationRemoved(appID);
    }
  }

  private void applicationError(String appID, String msg) {
    for (int i = 0; i < callback.size(); i++) {
      CommunicationCallback commCallback =
        (CommunicationCallback) callback.elementAt(i);
      commCallback.applicationError(appID, msg);
    }
  }
  
  protected InputStream getStream(String serviceID, String url, int resType)
      throws ApplicationManagementException {
    // Request 4 carries the id, the url and the resource kind.
    // Integer.valueOf(String.valueOf(resType)) gives an Integer equal to resType (2 becomes "2"
    // and then 2), so getResponse writes it with writeInt instead of as a string.
    Message resp = getResponse(4, 
      new Object[] {serviceID, url, Integer.valueOf(String.valueOf(resType))});
    if (!"appsagent.ResourceStream".equals(resp.getType())) {
      debug("[ERROR] Bad response from the server!");
      throw new ApplicationManagementException(
          8203, BAD_RESPONSE);
    }
  
    DataInputStream din = resp.getInput();
    try {
      boolean receiveRes = din.readBoolean();
      debug("received resource : " + receiveRes);
      // A false flag means no resource: the stream is closed and null is returned.
      if (!receiveRes) {
        try {
          din.close();
        } catch (Exception e) { }
        return null;
      }
      // On success the still-open stream is returned, positioned just after the flag. From here on
      // the caller owns it and must close it.
      return din;
    } catch (IOException io) {
      try {
        din.close();
      } catch (Exception e) { }
      throw new ApplicationManagementException(
          8203, io);
    }
  }
  
  /**
   * The wire format is int msgType, then each argument as writeInt if it is an Integer and
   * writeString otherwise. For example, getStream("s1", null, 2) writes 4, true and "s1", false,
   * then 2.
   */
  protected Message getResponse(int msgType, Object[] obj)
      throws ApplicationManagementException {
    if ((connection == null) || connection.isClosed()) {
      debug("[ERROR] No connection to Control Center!");
      throw new ApplicationManagementException(
          8201,
          "No connection to Control Center!");
    }
    
    try {
      Packet packet = connection.createPacket(true);
      Message message = packet.beginMessage("appsagent.Request");
      DataOutputStream dout = message.getOutput();
      
      // Prepare for sending request
      dout.writeInt(msgType);
      if (obj != null) {
        for (int i = 0; i < obj.length; i++) {
          if (obj[i] instanceof Integer) {
            dout.writeInt(((Integer)obj[i]).intValue());
          } else {
            writeString(dout, (String) obj[i]);
          }
        }
      }
      
      // Send request
      Packet response = packet.sendPacket();
      // A null reply packet and a packet without a message both become error 8202.
      if (response == null) {
        debug("[ERROR] No response from the server!");
        throw new ApplicationManagementException(
            8202,
            "No response from the server!");
      }
      
      // Check for the reply
      Message resp = response.getNextMessage();
      if (resp == null) {
        debug("[ERROR] No message from the server!");
        throw new ApplicationManagementException(
            8202,
            "No message from the server!");
      }
      // An ApplicationError reply always becomes an 8203 exception, and the finally block closes
      // its stream first. A null application id uses the bare error text as the message.
      if ("appsagent.ApplicationError".equals(resp.getType())) {
        // Get error
        DataInputStream din = resp.getInput();
        try {
          String appID = readString(din);
          String error = readString(din);
          if (appID == null) {
            throw new ApplicationManagementException(
                8203,
                error);
          }
          throw new ApplicationManagementException(
                  8203, 
                  "Error occures about " + appID + " application : " + error);
        } finally {
          try {
            din.close();
          } catch (Exception e) { }
        }
      }
      
      return resp;
    } catch (IOException io) {
      // An IOException while writing, sending or reading an error reply's payload becomes error
      // 8201.
      throw new ApplicationManagementException(
          8201, io);
    }
  }
  
  protected void debug(Throwable exception) {
    // Boolean.getBoolean reads the system property on every call, so debug output can be switched
    // on or off at runtime.
    if (Boolean.getBoolean("msg.comm.debug")) {
      System.out.println("[msg.comm.debug] ");
      exception.printStackTrace(System.err);
    }
  }
  
  protected void debug(String str) {
    if (Boolean.getBoolean("msg.comm.debug")) {
      System.out.println("\n[msg.comm.debug] " + str);
    }
  }
  
  protected void debugError(String str) {
    if (Boolean.getBoolean("msg.comm.debug")) {
      System.out.println("\n[msg.comm.debug] [ERROR] " + str);
    }
  }
  
  private void writeString(DataOutputStream dout, String str)
      throws IOException {
    // Null is written as a single false; otherwise true is followed by writeUTF's length-prefixed
    // string. readString reads the same layout.
    if (str == null) {
      dout.writeBoolean(false);
    } else {
      dout.writeBoolean(true);
      dout.writeUTF(str);
    }
  }
  
  private String readString(DataInputStream din)
      throws IOException {
    String result = null;
    if (din.readBoolean()) {
      result = din.readUTF();
    }
    return result;
  }
  
}
