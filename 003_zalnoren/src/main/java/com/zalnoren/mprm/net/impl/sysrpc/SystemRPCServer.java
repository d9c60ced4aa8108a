/*
 * Serves one reflective call per incoming multiplexed connection. acceptConnection reads the
 * service name and method name, and invoke looks the service up in the table that addService
 * fills, decodes one tagged argument and calls the first public method whose name and parameter
 * fit. The reply goes back as a tagged result or error. The services Hashtable is shared by
 * addService and every incoming call. On the client side the getSysRPCConnection overloads narrow
 * down from host and port to a URL to an open connection, and wrap its system channel together
 * with this server.
 */
package com.zalnoren.mprm.net.impl.sysrpc;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.ConnectionManager;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;
import com.zalnoren.mprm.net.sysrpc.SystemRPCConnection;
import com.zalnoren.mprm.net.sysrpc.SystemRPCService;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Both ends of the "system" net service. It hands out the client connections, and, registered as
 * the service's acceptor with the connection manager, it answers the calls of the peer: the
 * public method of the named service with the given name is called by reflection, with no
 * argument, a String, or an Externalizable. See RPCConstants for the codes of the protocol.
 */
public class SystemRPCServer implements SystemRPCService, ServiceConnectionAcceptor, RPCConstants {
  private ConnectionManager connectionManager;
  private Hashtable services = new Hashtable();

  public SystemRPCServer(ConnectionManager connectionManager) {
    this.connectionManager = connectionManager;
    // The acceptor is registered under NET_SERVICE_NAME, the same name the client overloads ask
    // for on their connections.
    connectionManager.setNetService(NET_SERVICE_NAME, this);
  }

  /**
   * Connects to socket://host:port.
   */
  public SystemRPCConnection getSysRPCConnection(String host, String port) throws IOException {
    return getSysRPCConnection("socket://" + host + ":" + port);
  }

  public SystemRPCConnection getSysRPCConnection(String url) throws IOException {
    // Each call opens a new connection through the connection manager.
    return getSysRPCConnection(connectionManager.openConnection(url));
  }

  public SystemRPCConnection getSysRPCConnection(P2PConnection connection) throws IOException {
    return new SystemRPCConnectionImpl(this, connection.getNetService(NET_SERVICE_NAME));
  }

  /**
   * A service added under a path already in use replaces the previous one.
   */
  public void addService(String path, Object service) {
    services.put(path, service);
  }

  /**
   * Reads one call and writes its result, or the class and message of the exception it threw.
   */
  public void acceptConnection(MultiplexedConnection conn) {
    // Declared outside the try so the finally block can close it; it stays null if opening the
    // streams failed.
    DataOutputStream out = null;
    try {
      DataInputStream in = conn.openDataInputStream();
      out = conn.openDataOutputStream();
      // The peer writes the service name, then the method name, then the argument tag that invoke
      // reads, in this order.
      String serviceName = in.readUTF();
      String methodName = in.readUTF();
      Log.debug("SYSTEM.NET.SYS-RPC", "SYS RPC call: ", serviceName, ".", methodName);
      Object result;
      try {
        result = invoke(serviceName, methodName, in);
      } catch (InvocationTargetException e) {
        writeError(out, e.getCause());
        return;
      } catch (Exception e) {
        // Unknown services, bad argument tags, failed argument reads and missing methods are
        // reported as errors too; the return still runs the finally block.
        writeError(out, e);
        return;
      }
      // Null gets only its tag; an Externalizable is sent as its class name and then its own data,
      // so the peer can build and fill an instance; anything else travels as its toString text,
      // for example an Integer 5 as 5.
      if (result == null) {
        out.write(NULL_RESULT);
      } else if (result instanceof Externalizable) {
        out.write(EXTERN_RESULT);
        out.writeUTF(result.getClass().getName());
        ((Externalizable) result).writeObject(out);
      } else {
        out.write(STRING_RESULT);
        out.writeUTF(result.toString());
      }
    } catch (Exception e) {
      // Only failures outside the call, such as reading the names or writing the reply, end here;
      // they are logged and the peer gets no error reply.
      Log.error("SYSTEM.NET.SYS-RPC", e);
    } finally {
      try {
        if (out != null) {
          // Closing the output ends the reply stream for this one call.
          out.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Returns whatever the matched method returns; every failure is thrown to acceptConnection,
   * which turns it into an error reply.
   */
  private Object invoke(String serviceName, String methodName, DataInputStream in) throws Exception {
    Object service = services.get(serviceName);
    if (service == null) {
      throw new IllegalArgumentException("No such service: " + serviceName);
    }
    Object arg = null;
    Class argClass = null;
    // read returns -1 at the end of the stream, which falls to the default case.
    switch (in.read()) {
      case NULL_ARG:
        break;
      case STRING_ARG:
        arg = in.readUTF();
        argClass = String.class;
        break;
      case EXTERN_ARG:
        // The class is looked up through the service's class loader without being initialised, and
        // is checked before any instance is made.
        argClass = Class.forName(in.readUTF(), false, service.getClass().getClassLoader());
        if (!Externalizable.class.isAssignableFrom(argClass)) {
          throw new IllegalArgumentException("Not externalizable: " + argClass.getName());
        }
        // newInstance needs an accessible no-argument constructor; the new object then reads its
        // own data from the rest of the stream.
        arg = argClass.newInstance();
        ((Externalizable) arg).readObject(in);
        break;
      default:
        throw new IOException("Invalid argument type!");
    }
    // getMethods gives the public methods, inherited ones included, in no particular order, and
    // the first one that matches is called.
    Method[] methods = service.getClass().getMethods();
    for (int i = 0; i < methods.length; i++) {
      Class[] params = methods[i].getParameterTypes();
      if (methods[i].getName().equals(methodName)
          && (argClass == null ? params.length == 0 : params.length == 1 && params[0].isAssignableFrom(argClass))) {
        // Makes a public method of a non-public class callable through reflection.
        methods[i].setAccessible(true);
        return methods[i].invoke(service, argClass == null ? new Object[0] : new Object[] {arg});
      }
    }
    throw new NoSuchMethodException(serviceName + "." + methodName);
  }

  /**
   * The error reply is the tag, the exception's class name and its message, with an empty string
   * for a null message because writeUTF rejects null.
   */
  private static void writeError(DataOutputStream out, Throwable e) throws IOException {
    Log.debug("SYSTEM.NET.SYS-RPC", "SYS RPC error: ", e);
    out.write(ERROR_RESULT);
    out.writeUTF(e.getClass().getName());
    out.writeUTF(e.getMessage() == null ? "" : e.getMessage());
  }
}
