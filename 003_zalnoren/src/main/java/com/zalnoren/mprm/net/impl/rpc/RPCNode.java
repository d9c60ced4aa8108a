/*
 * Serves remote calls that arrive on multiplexed peer connections: acceptConnection reads an
 * opcode, and processUnicastCall reads the session, object id and method id, looks up the target,
 * unmarshals arguments, invokes the method and writes a tagged reply. Object id 0 reaches the node
 * itself through ProtocolControl; other objects are exported under their identity hash when a
 * reference to them is sent. Tracked exports are reference-counted per peer connection and dropped
 * when disposeReference or connectionClosed releases the last reference. The call context is
 * attached to the worker thread's RequestContext, so the invoked code and disposeReference can
 * find the caller's session and peer.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.AsyncEnumeratorResultCallback;
import com.zalnoren.mprm.backend.rpc.AsyncResultCallback;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteCallContext;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.P2PConnectionListener;
import com.zalnoren.mprm.net.connection.RequestContext;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;
import com.zalnoren.util.hash.HashIntObjS;
import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.io.Remote;
import com.zalnoren.util.threadpool.ThreadContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

public abstract class RPCNode implements ProtocolControl, ServiceConnectionAcceptor, P2PConnectionListener {
  /**
   * Class name to ExportedClassInfo; an entry is rebuilt when classEquals rejects the cached one,
   * for example for a same-named class from another loader.
   */
  private Hashtable exportedClasses = new Hashtable();
  /**
   * Keyed by System.identityHashCode, which is not unique, so exportObject checks the stored
   * object and replaces an entry that belongs to a different object.
   */
  private HashIntObjS exportedObjects = new HashIntObjS();
  /**
   * Class name to RemoteClassInfo for the peer's classes; getRemoteClassInfo and validate replace
   * an entry whose hash changes.
   */
  private Hashtable remoteClasses = new Hashtable();
  /**
   * P2PConnection to a Vector of ExportedObjectInfo, holding one entry per reference sent to that
   * peer; the same info can appear several times, each entry matching one incRef.
   */
  private Hashtable gcTracker = new Hashtable();
  private ExportedObjectInfo protocolObjectInfo;
  private RemoteClassInfo protocolRemoteClassInfo;
  /**
   * P2PConnection to RPCConnection; filled lazily by getRPCConnection and emptied by
   * connectionClosed.
   */
  private Hashtable connections = new Hashtable();
  
  public RPCNode() {
    // The node exports itself only through ProtocolControl, with id 0 and no tracking, so it is
    // never placed in exportedObjects and cannot be unexported.
    ExportedClassInfo classInfo = new ExportedClassInfo(getClass(), new Class[] {ProtocolControl.class});
    protocolObjectInfo = new ExportedObjectInfo(this, classInfo, 0, false);
    protocolRemoteClassInfo = new RemoteClassInfo(ProtocolControl.class.getName(), 0,
                                                  toExternalizableMethods(classInfo.getMethods()));
  }
  
  /**
   * An existing entry is reused only if it holds this exact object. Tracking follows the stored
   * info's flag, not the gcTrack argument, and it happens outside the lock. Each tracked call adds
   * one more reference for the peer.
   */
  public ExportedObjectInfo exportObject(MultiplexedConnection connection, Remote obj, boolean gcTrack) {
    int id = System.identityHashCode(obj);
    ExportedObjectInfo info;
    synchronized(exportedObjects) {
      info = (ExportedObjectInfo)exportedObjects.get(id);
      if (info == null || info.getObject() != obj) {
        info = newExportedObjectInfo(obj, getExportedClassInfo(obj), id, gcTrack);
        exportedObjects.put(id, info);
      }
    }
    if (info.gcTrack()) {
      trackObject(connection.getNetService().getPoint2PointConnection(), info);
    }
    return info;
  }
  
  /**
   * The node registers as a listener only when a connection gets its first tracked entry.
   * Returning the same object twice to one peer adds two entries and two references.
   */
  private void trackObject(P2PConnection connection, ExportedObjectInfo info) {
    synchronized (gcTracker) {
      Vector trackedObjects = (Vector) gcTracker.get(connection);
      if (trackedObjects == null) {
        trackedObjects = new Vector();
        gcTracker.put(connection, trackedObjects);
        connection.addConnectionListener(this);
      }
      trackedObjects.addElement(info);
      info.incRef();
    }   
  }
  
  /**
   * Each tracked entry for the closed peer is released once, so an object shared with other peers
   * stays exported while their references remain.
   */
  public void connectionClosed(int streamType, int reason, P2PConnection connection) {
    RPCConnection rpcConnection = (RPCConnection) connections.remove(connection);
    if (rpcConnection != null) {
      rpcConnection.closed();
    }
    synchronized(gcTracker) {
      Vector trackedObjects = (Vector) gcTracker.remove(connection);
      if (trackedObjects != null) {
        for (int i = 0; i < trackedObjects.size(); i++) {
          ExportedObjectInfo info = (ExportedObjectInfo) trackedObjects.elementAt(i);
          if (info.decRef()) {
            unexportObject(info);
          }
        }
      }
    }
  }
  
  public void propertiesChanged(P2PConnection c) {
    // do not support it now
  }

  /**
   * Removes by id alone, whichever object that id slot currently holds.
   */
  public void unexportObject(ExportedObjectInfo info) {
    Log.debug("SYSTEM.NET.RPC", "Unexport object " + info.getObject());
    exportedObjects.remove(info.getObjectId());
  }
  
  public ExportedObjectInfo getExportedObject(int id) {
    return (ExportedObjectInfo) exportedObjects.get(id);
  }
  
  public ExportedClassInfo getExportedClassInfo(Remote obj) {
    Class clazz = obj.getClass();
    String className = clazz.getName();
    // Lookup and rebuild happen under one lock, so concurrent callers get the same cached info for
    // a class.
    synchronized(exportedClasses) {
      ExportedClassInfo result = (ExportedClassInfo)exportedClasses.get(className);
      if ((result == null) || !result.classEquals(clazz)) {
        result = new ExportedClassInfo(clazz, obj.remoteInterfaces());
        exportedClasses.put(className, result);
      }
      return result; 
    }
  }
  
  /**
   * Reached remotely through ProtocolControl; an unknown id raises NoSuchObjectException, which
   * marshallErrorResult turns into the single reply byte 7.
   */
  public ExternalizableMethod[] getMethods(int objectId) throws RPCException {
    ExportedObjectInfo info = getExportedObject(objectId);
    if (info == null) {
      throw new NoSuchObjectException();
    }
    return toExternalizableMethods(info.getMethods());
  }

  /**
   * The peer is taken from the current call context, so this works only on a thread that is
   * running a dispatched call. Each call releases one matching entry, and a dispose for an object
   * not tracked for this peer is ignored.
   */
  public void disposeReference(int objectId) {
    P2PConnection connection = getRemoteCallContext().getP2PConnection();
    synchronized(gcTracker) {
      Vector trackedObjects = (Vector) gcTracker.get(connection);
      ExportedObjectInfo info = (ExportedObjectInfo)exportedObjects.get(objectId);
      if ((trackedObjects == null) || (info == null)) {
        Log.debug("SYSTEM.NET.RPC", "WARNING: Missing reference for disposal !!!");
        return;
      }
      if (trackedObjects.contains(info)) {
        trackedObjects.removeElement(info);
        if (info.decRef()) {
          unexportObject(info);
        }
      }
    }
  }
  
  protected RemoteCallContextImpl newRemoteCallContextImpl(byte[] sessionId) {
    return new RemoteCallContextImpl(sessionId);
  }
  
  protected void setRemoteCallContext(RemoteCallContextImpl context, int objectId) throws RPCException {
    // The current thread must be a ThreadContext whose runnable is a RequestContext; the context
    // and request are linked both ways so getRemoteCallContext can find the context later.
    RequestContext requestContext = (RequestContext)((ThreadContext)Thread.currentThread()).getRunnable();
    context.setRequestContext(requestContext);
    requestContext.setContext(context);
  }
  
  /**
   * Returns null on any thread that is not running a dispatched call with a context attached.
   */
  public RemoteCallContext getRemoteCallContext() {
    Object thread = Thread.currentThread();
    if (thread instanceof ThreadContext) {
      Object context = ((ThreadContext)thread).getRunnable();
      if (context instanceof RequestContext) {
        RequestContext request = (RequestContext)context;
        Object obj = request.getContext();
        if (obj instanceof RemoteCallContext) {
          return (RemoteCallContext)obj;
        }
      }
    }
    return null;
  }
  
  public void acceptConnection(MultiplexedConnection connection)  {
    Log.debug("SYSTEM.NET.RPC", "Accept PMP connection !!!!");
    try {
      DataInputStream in = connection.openDataInputStream();
      DataOutputStream out = connection.openDataOutputStream();
      // Only opcode 3 is dispatched; any other value does nothing. Any exception, including one
      // from a malformed request, is logged and closes the connection.
      int opCode = in.read();
      switch (opCode) {
      case 3: // unicast call
        processUnicastCall(connection, in, out);
        break;
      }
    } catch (Exception e) {
      Log.error("SYSTEM.NET.RPC", e);
      try {
        connection.close();
      } catch (Exception e1) {
      }
    }
  }
  
  /**
   * Subclasses can wrap the reflective call; an InvocationTargetException reaches
   * processUnicastCall, which reports its cause.
   */
  protected Object invoke(Object object,  final Method method, Object[] arguments) throws Exception {
    return method.invoke(object, arguments);
  }
  
  /**
   * The reply is written later by the callback placed in the last argument slot, and that callback
   * also closes out; processUnicastCall leaves out open for async calls.
   */
  protected void invokeAsync(Object object,  final Method method, 
                             final Object[] arguments, 
                             final MultiplexedConnection connection,  
                             final DataOutputStream out,
                             final boolean enumerator) throws Exception
  {
    Log.debug("SYSTEM.NET.RPC", "Invoking asynchrnously.");
    prepareAsyncCallArguments(method, arguments, connection, out, enumerator);    
    invoke(object, method, arguments);    
  } 

  private void prepareAsyncCallArguments(final Method method, final Object[] arguments, 
      final MultiplexedConnection connection, final DataOutputStream out, final boolean enumerator) {
    // The enumerator callback writes a 9-tagged element for each nextResultElement, then 10 on
    // finish. Both variants write an error reply on error and close out once the final reply is
    // written.
    arguments[arguments.length-1] = (enumerator) ? 
    new AsyncEnumeratorResultCallback() {
      public void nextResultElement(Object element) {
        try {
          marshallAsyncEnumElementResult(connection, out, element);
        } catch (Exception e) {
          Log.error("SYSTEM.NET.RPC", "Error invoking remote method: " + method, e);
        }
      }
      public void resultFinished() {
        // A stream argument in the slot before the callback is consumed before the final reply, so
        // unread request bytes are drained first.
        if (arguments.length > 1 && arguments[arguments.length - 2] instanceof InputStreamWrapper) {
          ((InputStreamWrapper)arguments[arguments.length - 2]).consume();
        }
        try {
          marshallAsyncEnumFinished(connection, out);
        } catch (Exception e) {
          Log.error("SYSTEM.NET.RPC", "Error invoking remote method: " + method, e);
        } finally {
          try { out.close(); } catch (Exception e) {}
        }
      }
      public void error(RPCException exception) {
        if (arguments.length > 1 && arguments[arguments.length - 2] instanceof InputStreamWrapper) {
          ((InputStreamWrapper)arguments[arguments.length - 2]).consume();
        }
        try {
          marshallErrorResult(out, exception.getMessage(), exception);
        } catch (Exception e) {
          Log.error("SYSTEM.NET.RPC", "Error invoking remote method: " + method, e);
        } finally {
          try { out.close(); } catch (Exception e) {}
        }
      }
    } :
    new AsyncResultCallback() {
          public void result(Object result) {
            if (arguments.length > 1 && arguments[arguments.length - 2] instanceof InputStreamWrapper) {
              ((InputStreamWrapper)arguments[arguments.length - 2]).consume();
            }
            try {
              marshallResult(connection, out, result, method.getReturnType());
            } catch (Exception e) {
              Log.error("SYSTEM.NET.RPC", "Error invoking remote method: " + method, e);
            } finally {
              try { out.close(); } catch (Exception e) {}
            }
          }
          public void error(RPCException exception) {
            if (arguments.length > 1 && arguments[arguments.length - 2] instanceof InputStreamWrapper) {
              ((InputStreamWrapper)arguments[arguments.length - 2]).consume();
            }
            try {
              marshallErrorResult(out, exception.getMessage(),exception);
            } catch (Exception e) {
              Log.error("SYSTEM.NET.RPC", "Error invoking remote method: " + method, e);
            } finally {
              try { out.close(); } catch (Exception e) {}
            }
          }
        };
  }
  
  protected void processUnicastCall(MultiplexedConnection connection, DataInputStream in, 
                                    DataOutputStream out) throws Exception{
    // Wire layout: session length byte, session bytes, int object id, method id byte. For example,
    // 02 'a' 'b' 00 00 00 05 01 means session "ab", object 5, method 1. A read past the end makes
    // the length -1, and the array allocation then throws.
    int sessionSize = in.read();
    byte[] sessionId = new byte[sessionSize];
    in.readFully(sessionId);
    int objectId = in.readInt();
    int methodId = in.read();

    if (Log.debug) {
      Log.debug("SYSTEM.NET.RPC",
              "Dispatching remote call - Session:" + new String(sessionId) + " objectId: " + objectId + "" +
                      "methodId: " + methodId);
    }

    Method method = null;
    boolean asyncCall = false;
    try {
      ExportedObjectInfo objectInfo = (objectId == 0) ? protocolObjectInfo : getExportedObject(objectId);
      if (objectInfo == null) {
        // The rest of the request is drained before the bare 7 reply, so the peer is not left
        // blocked writing.
        consumeStream(in);
        out.write(7); // no such object
        return;
      }

      method = objectInfo.getMethod(methodId);

      if (method == null) {
        marshallErrorResult(out, "No method with such Id: " + methodId, null);
        return;
      }

      logMethodCall(method);

      Object object = objectInfo.getObject();
      Class[] argTypes = method.getParameterTypes();
      // Async is detected by an exact match of the last parameter type with one of the two
      // callback interfaces; subtypes do not count.
      asyncCall = argTypes.length > 0 && (argTypes[argTypes.length-1] == AsyncResultCallback.class ||
            argTypes[argTypes.length-1] == AsyncEnumeratorResultCallback.class);
      Object[] arguments;
      Object result;

      try {
        arguments = unmarshallArguments(connection, in, argTypes, asyncCall, object.getClass().getClassLoader());
        result = null;
      } catch (Throwable e) {
        // Resetting the flag makes the finally block close out, because no callback will reply.
        asyncCall = false;
        marshallErrorResult(out, "Error unmarshaling arguments", e);
        return;
      }

      try {
        // Set before invoking so the target method sees the session and peer through
        // getRemoteCallContext.
        setRemoteCallContext(newRemoteCallContextImpl(sessionId), objectId);
        if(asyncCall) {
          invokeAsync(object, method, arguments, connection, out, 
                      argTypes[argTypes.length-1] == AsyncEnumeratorResultCallback.class);
        } else {
          try {
            result = invoke(object, method, arguments);
          } finally {
            // For a synchronous call, a trailing stream argument is drained even when the method
            // throws.
            if (arguments.length > 0 && arguments[arguments.length-1] instanceof InputStreamWrapper) {
              ((InputStreamWrapper)arguments[arguments.length-1]).consume();
            }
          }
        }
      } catch (InvocationTargetException e) {
        // The peer gets the exception thrown inside the method rather than the reflection wrapper.
        Throwable cause = e.getCause();
        asyncCall = false;
        marshallErrorResult(out, cause != null ? cause.getMessage() : e.toString(), cause);
        return;
      } catch (Throwable e) {
        asyncCall = false;
        marshallErrorResult(out, "Error invoking method", e);
        return;
      }

      if(!asyncCall) {
        Log.debug("SYSTEM.NET.RPC", "Remote call result: " + result);
        marshallResult(connection, out, result, method.getReturnType());
      }
    } catch (Exception e) {
      // Errors are logged only while the peer link is still open.
      if (!connection.getPoint2PointConnection().isClosed())
        Log.error("SYSTEM.NET.RPC", "Error invoking remote method: " + method, e);
    } finally {
      // For async calls the callback owns out and closes it.
      if (!asyncCall) {
        out.close();
      }
    }
  }
  
  static void marshallErrorResult(DataOutputStream out, String message, Throwable e) throws Exception {
    // Codes 7 and 8 are one byte with no payload. Anything else is 6, then either 1 with a class
    // name and the externalizable fields, or 2 with the message and a flag byte, which is 1
    // followed by the throwable or 0. For example, a null message with no throwable writes 6, 2,
    // an empty UTF string, 0.
    if (e instanceof NoSuchObjectException) {
      out.write(7);
      return;
    }
    if (e instanceof InvalidSessionException) {
      out.write(8);
      return;
    }

    out.write(6); // exception result
    // An RPCException with a cause is replaced by that cause.
    if (e instanceof RPCException) {
      Throwable cause = e.getCause();
      if (cause != null) {
        e = cause;
      }
    }
    if (e instanceof Externalizable) {
      out.write(1);
      out.writeUTF(e.getClass().getName());
      ((Externalizable)e).writeObject(out);
    } else {
      out.write(2);
      if (message == null) message = "";
      out.writeUTF(message);
      if (e != null) {
        out.write(1);
        PMPData.writeObject(out, e, Throwable.class); 
      } else {
        out.write(0);
      }
    }
  }
  
  private void marshallResult(MultiplexedConnection connection, DataOutputStream out, 
                                         Object result, Class returnType) throws Exception {
    Log.debug("SYSTEM.NET.RPC", "Marshalling result: " + result + " for return type: " + returnType);
    // 5 marks success, and a void method sends nothing after it. The checks run in order: stream
    // (3), non-externalizable Remote sent as reference (4), Enumerator, then PMPData by the
    // declared return type. An Enumerator that is also Remote is therefore sent as a plain
    // reference.
    out.write(5); // successful call
    if (returnType == void.class) return;
    if (result instanceof InputStream) {
      out.write(3);
      PMPData.writeInputStream(out, (InputStream)result);
    } else if (result instanceof Remote && !(result instanceof Externalizable)) {
      marshallReference(connection, out, (Remote)result);
    } else if (result instanceof Enumerator) {
      marshallEnumerator(connection, out, (Enumerator)result);
    } else {
      PMPData.writeObject(out, result, returnType);
    }
  }

  private void marshallAsyncEnumElementResult(MultiplexedConnection connection, DataOutputStream out,
      Object result) throws Exception {
    Log.debug("SYSTEM.NET.RPC", "Marshalling Enumerator element: " + result);
    // Elements carry tag 9 and are written with Object as the declared type, since the callback
    // does not know an element type.
    out.write(9);
    if (result instanceof Remote && !(result instanceof Externalizable)) {
      marshallReference(connection, out, (Remote)result);
    } else {
      PMPData.writeObject(out, result, Object.class);
    }
  }

  private void marshallAsyncEnumFinished(MultiplexedConnection connection, DataOutputStream out) throws IOException {
    Log.debug("SYSTEM.NET.RPC", "Marshalling Enumerator finished. ");
    out.write(10);
  }

  private Object[] unmarshallArguments(MultiplexedConnection connection, DataInputStream in, Class[] argTypes, 
                                      boolean asyncCallMethod, 
                                      ClassLoader classLoader) throws Exception {
    // Primitives are read raw without a tag. Object arguments start with a tag byte: 0 null, 1
    // read as the declared type, 2 an explicit class name that must be assignable to the
    // parameter, 3 stream, 4 reference. For async methods the last slot stays null for the
    // callback. End of input reads as -1 and falls to the unknown-code error.
    Object[] args = new Object[argTypes.length];
    for (int i = 0; i < (asyncCallMethod ? argTypes.length-1 : argTypes.length); i++) {
      if (argTypes[i].isPrimitive()) {
        args[i] = PMPData.readPrimitive(in, argTypes[i]);
        Log.debug("SYSTEM.NET.RPC", "Argument[" + i + "] = " + args[i]);
      } else {
        int objectType = in.read();
        Log.debug("SYSTEM.NET.RPC", "Argument type:" + objectType);
        switch (objectType) {
          case 0: {
            Log.debug("SYSTEM.NET.RPC", "Null argument");
            args[i] = null;
            break;
          }
          case 1: {
            Log.debug("SYSTEM.NET.RPC", "Implicit type argument");
            args[i] = PMPData.readGenericObject(in, argTypes[i], classLoader);
            break;
          }
          case 2: {
            Log.debug("SYSTEM.NET.RPC", "Explicit type argument");
            String className = PMPData.readAsciiString(in);
            Class clazz = PMPData.loadClass(classLoader, className);
            if (clazz == null || !argTypes[i].isAssignableFrom(clazz)) {
              throw new IOException("Protocol error: Argument type " + className
                                    + " does not match parameter type " + argTypes[i].getName() + ".");
            }
            args[i] = PMPData.readGenericObject(in, clazz, classLoader);
            break;
          }
          case 3: {
            Log.debug("SYSTEM.NET.RPC", "Stream type argument");
            // The stream must be the last data argument. For example, an async method with three
            // parameters allows a stream only at index 1.
            if (i < (asyncCallMethod ? args.length - 2 : args.length - 1)) {
              throw new RPCException("Only the last argument of a remote call can be InputStream.");
            }
            // The wrapper reads directly from the request stream, which is why nothing may follow
            // it.
            args[i] = new InputStreamWrapper(in);
            break;
          }
          case 4: {
            Log.debug("SYSTEM.NET.RPC", "Reference type argument");
            // The reference is bound to this peer's RPCConnection, which is created if needed.
            args[i] = unmarshallReference(
                    getRPCConnection(connection.getNetService().getPoint2PointConnection()), classLoader, in);
            break;
          }
          default: {
            Log.debug("SYSTEM.NET.RPC", "Unknown type argument");
            throw new IOException("Protocol error: Unrecognized argument code.");
          }
        }
        Log.debug("SYSTEM.NET.RPC", "Argument[" + i + "] = " + args[i]);
      }
    }
    return args;
  }

  private void consumeStream(InputStream in) {
    try {
      byte[] buff = new byte[1024];
      while (in.read(buff) != -1) ;
    } catch (IOException e) {
      Log.error("SYSTEM.NET.RPC", e);
    }
  }
  
  protected void marshallReference(MultiplexedConnection connection, 
                                   DataOutputStream out, Remote object) throws IOException {
    // Exported with tracking, so every reference sent adds one reference for the peer. Layout: 4,
    // int object id, UTF class name, int class hash.
    ExportedObjectInfo objectInfo = exportObject(connection, object, true);
    out.write(4); // remote reference
    out.writeInt(objectInfo.getObjectId());
    ExportedClassInfo classInfo = objectInfo.getClassInfo();
    out.writeUTF(classInfo.getClassName());
    out.writeInt(classInfo.getClassHash());
  }
   
  
  protected void marshallReference(MultiplexedConnection connection, 
                                   DataOutputStream out, RemoteReferenceImpl ref) throws IOException {
    // A reference to the peer's own object is sent back with the peer's id and class info, without
    // exporting anything.
    out.write(4); // remote reference
    RemoteObjectInfo objectInfo = ref.getObjectInfo();
    out.writeInt(objectInfo.getObjectId());
    RemoteClassInfo classInfo = objectInfo.getRemoteClassInfo();
    out.writeUTF(classInfo.getClassName());
    out.writeInt(classInfo.getClassHash());
  }
  
  protected RemoteReferenceImpl unmarshallReference(RPCConnection connection, ClassLoader loader, 
                                                    DataInputStream in) throws IOException {
    // Reads the layout written by marshallReference and lets the RPCConnection resolve the object
    // info.
    int objectId = in.readInt();
    String className = in.readUTF();
    int classHash = in.readInt();
    RemoteObjectInfo objectInfo = connection.getRemoteObjectInfo(objectId, className, classHash);
    return new RemoteReferenceImpl(connection, objectInfo, loader, null, null);
  }

  
  private void marshallEnumerator(MultiplexedConnection connection, 
                                  DataOutputStream out, Enumerator enumerator) throws IOException {
    // Writes a second 5, then exports a RemoteEnumeratorImpl wrapper as a tracked reference.
    out.write(5);
    marshallReference(connection, out, new RemoteEnumeratorImpl(enumerator)); 
  }
  
  public ExternalizableMethod[] toExternalizableMethods(Method[] methods) {
    // One wrapper per Method, in the same order as the input array.
    ExternalizableMethod[] result = new ExternalizableMethod[methods.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = new ExternalizableMethod(methods[i]);
    }
    return result;
  }
  
  protected abstract void assignSessionId(RemoteReferenceImpl target, RemoteReferenceImpl source);

  protected abstract byte[] getSessionId(RemoteReferenceImpl reference);

  protected RemoteClassInfo getProtocolRemoteClassInfo() {
    return this.protocolRemoteClassInfo;
  }

  public RPCConnection getRPCConnection(P2PConnection connection) throws IOException, RPCException {
    // Created once per peer under the lock. The node registers as the "pmp" acceptor and as a
    // listener, so connectionClosed later removes the entry.
    synchronized (connections) {
      RPCConnection result = (RPCConnection) connections.get(connection);
      if (result == null) {
        connection.setConnectionAcceptor("pmp", this);
        result = new RPCConnection(this, connection);
        connection.addConnectionListener(this);
        connections.put(connection, result);
      }
      return result;
    }
  }

  protected RemoteClassInfo getRemoteClassInfo(String className, int classHash) {
    synchronized (remoteClasses) {
      // A class seen for the first time is stored as is; a later sighting with a different hash
      // goes through validate.
      RemoteClassInfo result = (RemoteClassInfo) remoteClasses.get(className);
      if (result == null) {
        result = new RemoteClassInfo(className, classHash, null);
        remoteClasses.put(className, result);
        return result;
      } else {
        return validate(result, classHash);
      }
    }
  }

  protected RemoteClassInfo validate(RemoteClassInfo classInfo, int hash) {
    // A hash mismatch invalidates the old info and stores a fresh one; it is called under the
    // remoteClasses lock from getRemoteClassInfo.
    if (classInfo.getClassHash() != hash) {
      classInfo.invalidate();
      classInfo = new RemoteClassInfo(classInfo.getClassName(), hash, null);
      remoteClasses.put(classInfo.getClassName(), classInfo);
    }
    return classInfo;
  }

  protected RemoteClassInfo addRemoteClassInfo(String className, int hashCode) {
    // Replaces any entry for the name without invalidating the previous one.
    RemoteClassInfo info = new RemoteClassInfo(className, hashCode, null);
    remoteClasses.put(className, info);
    return info;
  }

  protected RemoteClassInfo addRemoteMethods(String className, int hashCode) {
    // Same effect as addRemoteClassInfo: a new info with no methods replaces the entry.
    RemoteClassInfo info = new RemoteClassInfo(className, hashCode, null);
    remoteClasses.put(className, info);
    return info;
  }

  protected ExportedObjectInfo newExportedObjectInfo(Object obj, ExportedClassInfo classInfo,
                                                     int id, boolean track) {
    return new ExportedObjectInfo(obj, classInfo, id, track);
  }

  protected void logMethodCall(Method method) {
    if (Log.debug) Log.debug("SYSTEM.NET.RPC", "Method: " + method);
    return;
  }
}
