/*
 * Implements the client side of a one-shot request/response protocol over multiplexed connections
 * from a NetService. Each invoke opens its own connection and writes the service name, the method
 * and a type byte (NULL_ARG, STRING_ARG or EXTERN_ARG) followed by its payload. It closes the
 * output stream, then reads one response through readResult. readResult decodes the result type
 * byte into null, a string, an Externalizable rebuilt by class name, or a remote exception that it
 * rethrows locally.
 */
package com.zalnoren.mprm.net.impl.sysrpc;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.NetService;
import com.zalnoren.mprm.net.sysrpc.SystemRPCConnection;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * RPC client side implementation.
 *
 */
public class SystemRPCConnectionImpl implements SystemRPCConnection, RPCConstants {
  private SystemRPCServer server;
  private NetService netService;
  private boolean closed;
  private int ver;

  public SystemRPCConnectionImpl(SystemRPCServer rpcServer, NetService ns) throws IOException {
    server = rpcServer;
    netService = ns;
  }

  public Object invoke(String svcName, String method, ClassLoader cl) throws Exception {
    // The cast selects the String overload, so the request carries NULL_ARG.
    return invoke(svcName, method, (String)null, cl);
  }

  public Object invoke(String svcName, String method, String arg, ClassLoader cl) throws Exception {
    MultiplexedConnection conn = netService.openConnection();
    DataOutputStream out = conn.openDataOutputStream();
    DataInputStream in = conn.openDataInputStream();
    try {
      try {
        out.writeUTF(svcName);
        out.writeUTF(method);
        if (arg == null) {
          out.write(NULL_ARG);
        } else {
          Log.debug("SYSTEM.NET.SYS-RPC", "SYS RPC: String arg: " + arg);
          out.write(STRING_ARG);
          out.writeUTF(arg);
        }
      } finally {
        // The output is closed even if writing fails, and the reply is read only after the whole
        // request is written.
        out.close();
      }

      return readResult(in, cl);
    } finally {
      // The input and connection are released whether the result is returned or thrown, so no
      // connection outlives a call.
      in.close();
      conn.close();
    }
  }

  public Object invoke(String svcName, String method, Externalizable arg, ClassLoader cl) throws Exception {
    MultiplexedConnection conn = netService.openConnection();

    DataOutputStream out = conn.openDataOutputStream();
    DataInputStream in = conn.openDataInputStream();
    try {
      try {
        out.writeUTF(svcName);
        out.writeUTF(method);
        if (arg == null) {
          out.write(NULL_ARG);
        } else {
          out.write(EXTERN_ARG);
          // Sends the class name before the object's own bytes so the receiver can instantiate the
          // class and call readObject.
          out.writeUTF(arg.getClass().getName());
          arg.writeObject(out);
        }
      } finally {
        out.close();
      }
      return readResult(in, cl);
    } finally {
      in.close();
      conn.close();
    }
  }

  private Object readResult(DataInputStream in, ClassLoader cl) throws Exception {
    int returnType = in.read();
    // read() returns -1 at end of stream, meaning the peer closed without sending any result byte.
    if (returnType == -1) {
      throw new IOException("Connection closed.");
    }
    switch (returnType) {
      case NULL_RESULT:
        return null;
      case STRING_RESULT:
        return in.readUTF();
      case EXTERN_RESULT:
        String clazzZ = in.readUTF();
        // A null loader falls back to this class's loader, and false defers static initialization
        // until newInstance.
        Class clazz = cl == null ? Class.forName(clazzZ, false, SystemRPCConnectionImpl.class.getClassLoader()) : cl.loadClass(clazzZ);
        if (!Externalizable.class.isAssignableFrom(clazz)) {
          throw new IOException("Not externalizable: " + clazzZ);
        }
        // The class needs an accessible no-argument constructor, or newInstance throws.
        Externalizable result = (Externalizable) clazz.newInstance();
        result.readObject(in);
        return result;
      case ERROR_RESULT:
        String cls = in.readUTF();
        String msg = in.readUTF();
        Log.debug("SYSTEM.NET.SYS-RPC", "Exception:" + cls + " " + msg);
        Exception e;
        try {
          Class exClass = cl == null ? Class.forName(cls, false, SystemRPCConnectionImpl.class.getClassLoader()) : cl.loadClass(cls);
          if (!Exception.class.isAssignableFrom(exClass)) {
            throw new ClassCastException(cls);
          }
          // Rebuilds the remote exception through its String constructor, so sending
          // "java.io.IOException" and "x" throws IOException("x") here. An unloadable class, a
          // non-Exception class or a missing constructor is logged instead, and a plain Exception
          // with the message is thrown.
          Constructor ctor = exClass.getConstructor(new Class[] {String.class});
          e = (Exception) ctor.newInstance(new Object[] {msg});
        } catch (Exception ex) {
          Log.error("SYSTEM.NET.SYS-RPC", ex);
          e = new Exception(msg);
        }
        throw e;
      default:
        // Any other type byte, such as 5, is treated as a protocol error.
        throw new IOException("Invalid return type!");
    }
  }
}
