/*
 * Runs remote method calls over one peer-to-peer connection. Each call opens a fresh multiplexed
 * channel on the connection's net service and writes a unicast call frame: the session id, the
 * object id, the method id and the marshalled arguments. It then reads a one-byte result code,
 * followed by an unmarshalled result or exception. The blocking invoke, the single-result callback
 * invoke and the enumerator callback invoke all share sendRemoteCall and the unmarshalling
 * helpers. Service references are cached by interface and filter. Object infos are held weakly by
 * object id, so unreferenced objects can be disposed through the protocol control proxy.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.AsyncEnumeratorResultCallback;
import com.zalnoren.mprm.backend.rpc.AsyncResultCallback;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.DataReceiveListener;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.NetService;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.io.Externalizable;
import com.zalnoren.util.io.Remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Represents one PMP connection. It handles remote references. It also
 * includes an internal proxy {@link ProtocolControlReference} to the remote
 * protocol control instance, which contains remote methods for protocol
 * control purposes such as getting and disposing references.
 */
public class RPCConnection {
	private RPCNode rpcNode;
	private P2PConnection connection;
	private NetService netService;
	/**
	 * Caches service object infos keyed by the interface name, or by "interfaceName#filter" when a
	 * filter is given; an invalidated entry is replaced on the next lookup.
	 */
	private Hashtable remoteServices = new Hashtable();
	/**
	 * Maps object ids to WeakReferences of RemoteObjectInfo, so an info can be collected once no
	 * reference uses it; both methods that touch this map synchronize on it.
	 */
	private HashIntObjNS remoteObjects = new HashIntObjNS();
	private ProtocolControlReference protocolReference;

	public RPCConnection(RPCNode node, P2PConnection connection)
			throws IOException, RPCException {
		this.rpcNode = node;
		this.connection = connection;
		this.netService = connection.getNetService(RPCConstants.NET_SERVICE_NAME);
		this.protocolReference = new ProtocolControlReference(this,
				rpcNode.getProtocolRemoteClassInfo());
	}

	/**
	 * A cache hit only wraps the cached info in a new reference, with no remote call. On a miss or
	 * an invalidated entry, the remote protocol control is asked. If the remote side has no such
	 * service, the method returns null, unless invalidRef is true. In that case a placeholder
	 * reference with a fresh, id-less RemoteObjectInfo is built and cached. Example: interface "A"
	 * with filter "x" is cached under "A#x".
	 */
	public RemoteReferenceImpl getRemoteServiceReference(String interfaceName,
			String filter, ClassLoader loader, boolean invalidRef)
	throws RPCException {
		String key = interfaceName;
		if (filter != null)
			key += '#' + filter;

		RemoteObjectInfo objectInfo = (RemoteObjectInfo) remoteServices.get(key);
		if ((objectInfo == null) || objectInfo.isInvalidated()) {
			RemoteReferenceImpl ref = protocolReference.getRemoteServiceReference(
					interfaceName, filter, loader);
			if (ref == null) {
				if (!invalidRef)
					return null;

				objectInfo = new RemoteObjectInfo(this);
				ref = new RemoteReferenceImpl(this, objectInfo, loader,
						interfaceName, filter);
			} else {
				ref.setService(interfaceName, filter);
			}

			// Whichever branch ran, the cached info is the one owned by the returned reference, so
			// later lookups share it.
			objectInfo = ref.getObjectInfo();
			remoteServices.put(key, objectInfo);
			return ref;
		}

		return new RemoteReferenceImpl(this, objectInfo, loader,
				interfaceName, filter);
	}

	NetService getNetService() {
		return netService;
	}

	/**
	 * Returns reference to remote protocol control instance for this
	 * {@link RPCConnection}.
	 * 
	 * @return reference to remote protocol control instance for this
	 *         {@link RPCConnection}.
	 */
	public ProtocolControlReference getProtocolControlReference() {
		return protocolReference;
	}

	/**
	 * Also clears the connection field once the connection is seen closed, so unreferenced then
	 * returns early.
	 */
	public boolean isClosed() {
		if ((connection == null) || connection.isClosed()) {
			connection = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Invokes method call on remote object.
	 * 
	 * @param ref remote reference to the remote side in {@link RemoteObjectInfo}.
	 * @param method method object for the method to be invoked.
	 * @param arguments arguments for the method to be invoked.
	 * @return result of the remote method call.
	 */
	public Object invoke(RemoteReferenceImpl ref, RemoteMethodImpl method, Object[] arguments, ClassLoader loader)
	throws RPCException {
		Log.debug("SYSTEM.NET.RPC", "Invoke method: " + method.getName() + " " + method.getMethodId());
		MultiplexedConnection connection;
		try {
			// Every call gets its own multiplexed channel, so concurrent calls never share a reply
			// stream.
			connection = netService.openConnection();
		} catch (IOException e) {
			throw new RPCException(e);
		}
		try {
			sendRemoteCall(connection, ref, method, arguments);
			return receiveCallResult(connection, ref, method, loader);
		} catch (RPCException re) {
			throw re;
		} catch (Exception e) {
			Log.error("SYSTEM.NET.RPC", e);
			try {
				connection.close();
			} catch (Exception e2) {}
			throw new RPCException(e);
		}
	}

	/**
	 * Invokes asynchronous method call on remote object.
	 * 
	 * @param ref remote reference to the remote side in {@link RemoteObjectInfo}.
	 * @param method method object for the method to be invoked.
	 * @param arguments arguments for the method to be invoked.
	 * @param callback object that will be notified when result is available
	 */
	public void invoke(final RemoteReferenceImpl ref, final RemoteMethodImpl method, 
			final Object[] arguments, final ClassLoader loader,
			final AsyncResultCallback callback, final boolean retryCall) {
		Log.debug("SYSTEM.NET.RPC", "Async invoke method: " + method.getName() + " " + method.getMethodId() + " to remote host: " + (this.connection != null ? this.connection.getRemoteURL() : null));
		MultiplexedConnection connection;
		try {
			connection = netService.openConnection();
		} catch (IOException e) {
			callback.error(new RPCException(e));
			return;
		}
		try {
			sendRemoteCall(connection, ref, method, arguments);
			
			// The listener is registered only after the request is fully written. The processed
			// flag lets only the first notification be handled, because receiveCallResult reads
			// the whole reply at once.
			connection.setDataListener(new DataReceiveListener() {
				private boolean processed = false;

				public void dataAvailable(MultiplexedConnection mc) {
					Log.debug("[SYSTEM.NET.RPC]", "Notified for data available!");
					if (processed)
						return;

					processed = true;
					
					try {
						callback.result(receiveCallResult(connection, ref, method, loader));
					} catch (RPCException re) {
						// On NoSuchObjectException with retryCall set, the reference is prepared
						// and the call is reissued once with retryCall false, so a second failure
						// reaches the callback. If the retry setup throws, the callback receives
						// the original exception.
						if ((re instanceof NoSuchObjectException) && retryCall) {
							try {
								ref.prepareRetryCall();
								invoke(ref, method, arguments, loader, callback, false);
							} catch (Exception e) {
								callback.error(re);
							}
						} else {
							callback.error(re);
						}
					} catch (Exception e) {
						Log.error("SYSTEM.NET.RPC", e);
						try {
							connection.close();
						} catch (Exception e2) {}
						callback.error(new RPCException(e));
					}
				}
			});
		} catch (RPCException re) {
			callback.error(re);
		} catch (Exception e) {
			Log.error("SYSTEM.NET.RPC", e);
			try {
				connection.close();
			} catch (Exception e2) {}
			callback.error(new RPCException(e));
		}
	}

	public void invoke(final RemoteReferenceImpl ref, final RemoteMethodImpl method, 
			final Object[] arguments, final ClassLoader loader,
			final AsyncEnumeratorResultCallback callback, final boolean retryCall) {
		Log.debug("SYSTEM.NET.RPC", "Invoke method: " + method.getName() + " " + method.getMethodId());
		MultiplexedConnection connection;
		try {
			connection = netService.openConnection();
		} catch (IOException e) {
			callback.error(new RPCException(e));
			return;
		}
		try {
			sendRemoteCall(connection, ref, method, arguments);
			
			connection.setDataListener(new DataReceiveListener() {

				// A copy of retryCall that is cleared once a RESULT_OK frame arrives, so a
				// NoSuchObjectException after a reply has started is not retried.
				boolean retry = retryCall;

				// Unlike the single-result listener, this one runs on every notification and
				// drains every buffered frame. Element frames feed nextResultElement, and an end
				// frame calls resultFinished. An OK frame carries either null, which finishes the
				// result, or a whole Enumerator, which is replayed element by element before
				// finishing.
				public void dataAvailable(MultiplexedConnection mc) {
					Log.debug("SYSTEM.NET.RPC", "Asynchronous reader is notified!");
					try {
						DataInputStream in = connection.openDataInputStream();
						// The loop stops when no bytes are buffered; frames that arrive later are
						// handled on the next notification.
						while (in.available() > 0) {
							int resultCode = in.read();
							if (resultCode == RPCConstants.RESULT_OK) {
								retry = false; // Received reply is not empty!
								Object result = unmarshallResult(in, method
										.getReturnClass(), loader, ref);
								if (result == null) {
									callback.resultFinished();
								} else if (result instanceof Enumerator) {
									Enumerator elements = (Enumerator) result;
									while (elements.hasMoreElements())
										callback.nextResultElement(elements.nextElement());
									callback.resultFinished();
								} else {
									throw new RPCException(
											"The result of method call is not an enumerator!");
								}
							} else if (resultCode == RPCConstants.RESULT_ASYNC_ENUM_ELEMENT) {
								Log.debug("SYSTEM.NET.RPC", "Next Enumerator result is received!");
								callback.nextResultElement(unmarshallResult(in,
										Object.class, loader, ref));
							} else if (resultCode == RPCConstants.RESULT_ASYNC_ENUM_END) {
								Log.debug("SYSTEM.NET.RPC", "Next Enumerator result is finished!");
								callback.resultFinished();
							} else if (resultCode == RPCConstants.RESULT_ERROR) {
								throw unmarshallException(in, loader);
							} else if (resultCode == RPCConstants.RESULT_NO_SUCH_OBJECT) {
								throw new NoSuchObjectException();
							} else if (resultCode == RPCConstants.RESULT_INVALID_SESSION) {
								throw new InvalidSessionException("User Session is terminated!");	
							} else if (resultCode == -1) {
								throw new RPCException("Connection closed.");
							} else {
								throw new RPCException("Unrecognized result code.");
							}
						}
					} catch (RPCException re) {
						if ((re instanceof NoSuchObjectException) && retry) {
							try {
								ref.prepareRetryCall();
								invoke(ref, method, arguments, loader, callback, false);
							} catch (Exception e) {
								callback.error(re);
							}
						} else {
							callback.error(re);
						}
					} catch (Exception e) {
						Log.error("SYSTEM.NET.RPC", e);
						try {
							connection.close();
						} catch (Exception e2) {}
						callback.error(new RPCException(e));
					}
				}
			});
		} catch (RPCException re) {
			callback.error(re);
		} catch (Exception e) {
			Log.error("SYSTEM.NET.RPC", e);
			try {
				connection.close();
			} catch (Exception e2) {}
			callback.error(new RPCException(e));
		}
	}

	/**
	 * write keeps only the low eight bits, so the session id length and the method id each take
	 * one byte, while the object id takes four. Example: a 16-byte session id adds 1 + 16 bytes
	 * after the leading UNICAST_CALL byte.
	 */
	private void sendRemoteCall(MultiplexedConnection connection,
			RemoteReferenceImpl ref, RemoteMethodImpl method,
			Object[] arguments) throws Exception {

		DataOutputStream out = connection.openDataOutputStream();

		out.write(RPCConstants.UNICAST_CALL);

		byte[] sessionId = rpcNode.getSessionId(ref);
		out.write(sessionId.length);
		out.write(sessionId);
		out.writeInt(ref.getObjectId());
		out.write(method.getMethodId());

		marshallArguments(connection, out, arguments, method.getArgumentClasses());

		out.close();
	}

	/**
	 * Reads one result code byte and maps it to a returned value or a thrown exception. Callers
	 * rely on the thrown RPCException subclasses, such as NoSuchObjectException, to decide on a
	 * retry.
	 */
	private Object receiveCallResult(MultiplexedConnection connection, RemoteReferenceImpl ref, RemoteMethodImpl method, ClassLoader loader)
	throws Exception {
		DataInputStream in = connection.openDataInputStream();
		int resultCode = in.read();
		Log.debug("[SYSTEM.NET.RPC]", "Received Call Result code: " + resultCode);
		if (resultCode == RPCConstants.RESULT_OK) {
			return unmarshallResult(in, method.getReturnClass(), loader, ref);
		} else if (resultCode == RPCConstants.RESULT_ASYNC_ENUM_ELEMENT) {
			// The first element is decoded with the method's return class and handed, together
			// with this channel, to AsyncEnumeratorResult.
			return new AsyncEnumeratorResult(this, connection, ref, method, loader,
					unmarshallResult(in, method.getReturnClass(), loader, ref));        
		} else if (resultCode == RPCConstants.RESULT_ASYNC_ENUM_END) {
			// The end code with no elements yields an empty Enumerator, so callers expecting one
			// still get an object, and nextElement throws.
			return new Enumerator() {

				public boolean hasMoreElements() {
					return false;
				}

				public Object nextElement() {
					throw new IndexOutOfBoundsException(
						"The Enumerator is empty!");
				}

				public void close() {
					// nothing to do
				}
			};
		} else if (resultCode == RPCConstants.RESULT_ERROR) {
			throw unmarshallException(in, loader);
		} else if (resultCode == RPCConstants.RESULT_NO_SUCH_OBJECT) {
			throw new NoSuchObjectException();
		} else if (resultCode == RPCConstants.RESULT_INVALID_SESSION) {
			throw new InvalidSessionException("User Session is terminated!");	
		} else if (resultCode == -1) {
			throw new RPCException("Connection closed.");
		} else {
			throw new RPCException("Unrecognized result code.");
		}
	}

	/**
	 * An InputStream is written after marker byte 3 and is accepted only as the last argument.
	 * RemoteReferenceImpl arguments, and Remote objects that are not Externalizable, are sent by
	 * reference through the node. Everything else, including null, is written by value against the
	 * declared type. Example: (String, InputStream) passes, while (InputStream, String) throws at
	 * i = 0.
	 */
	private void marshallArguments(MultiplexedConnection c, DataOutputStream out, Object[] arguments, Class[] argTypes)
	throws Exception {

		if (arguments.length != argTypes.length)
			throw new Exception("Mismatched number of aruments");

		for (int i = 0; i < arguments.length; i++) {
			Object arg = arguments[i];
			if (arg instanceof InputStream) {
				if (i < arguments.length - 1)
					throw new Exception("InputStream is supported only as the last argument of the call");

				// stream object marker
				out.write(3);
				PMPData.writeInputStream(out, (InputStream) arg);
			} else if (arg instanceof RemoteReferenceImpl) {
				rpcNode.marshallReference(c, out, (RemoteReferenceImpl) arg);
			} else if ((arg instanceof Remote) && !(arg instanceof Externalizable)) {
				rpcNode.marshallReference(c, out, (Remote) arg);
			} else {
				PMPData.writeObject(out, arg, argTypes[i]);
			}
		}
	}

	/**
	 * Void returns null without reading, and primitives are read with no type byte. Otherwise a
	 * type byte selects the encoding. Case 3 returns the input stream itself, so the caller reads
	 * the remaining bytes.
	 */
	protected Object unmarshallResult(DataInputStream in, Class resultType, ClassLoader loader, RemoteReferenceImpl invokeRef)
	throws Exception {
		Log.debug("SYSTEM.NET.RPC", "Unmarshalling result of type " + resultType);
		if (resultType == Void.TYPE)
			return null;

		if (resultType.isPrimitive()) {
			return PMPData.readPrimitive(in, resultType);
		}

		int objectType = in.read();
		switch (objectType) {
			case 0: // null
				return null;
			case 1: // generic object of the expected type
				return PMPData.readGenericObject(in, resultType, loader);
			case 2: // object of an explicitly named class
				String className = PMPData.readAsciiString(in);
				Class clazz = PMPData.loadClass(loader, className);
				return PMPData.readGenericObject(in, clazz, loader);
			case 3: // stream
				return in;
			case 4: // remote reference
				RemoteReferenceImpl ref = rpcNode.unmarshallReference(this, loader, in);
				// A reference returned by a call inherits the session id of the reference the call
				// was made on.
				rpcNode.assignSessionId(invokeRef, ref);
				return ref;
			case 5: // remote enumerator
				// Recursive read with the same result type; the nested value must decode to a
				// RemoteReference, or the cast fails.
				RemoteReference r = (RemoteReference) unmarshallResult(in, resultType, loader, invokeRef);
				return new RemoteEnumeratorProxy(r);
			default:
				throw new IOException("Protocol error: Unrecognized result code.");
		}
	}

	/**
	 * Returns rather than throws the decoded exception, and callers throw it. Type 1 names a class
	 * that must be both Throwable and Externalizable and then reads its fields. If loading, the
	 * type check or instantiation fails, a plain RPCException naming the class is returned. Type 2
	 * carries a message, then a flag byte, where 1 means a serialized Throwable follows.
	 */
	protected RPCException unmarshallException(DataInputStream in, ClassLoader loader)
	throws Exception {
		int type = in.read();
		Throwable result;
		if (type == RPCConstants.EXTERNALIZABLE_EXCEPTION) {
			String exClassName = in.readUTF();
			try {
				Class exClass = PMPData.loadClass(loader, exClassName);
				if (!Throwable.class.isAssignableFrom(exClass) || !Externalizable.class.isAssignableFrom(exClass)) {
					throw new ClassCastException(exClassName);
				}
				result = (Throwable) exClass.newInstance();
			} catch (Exception e) {
				Log.error("SYSTEM.NET.RPC", e);
				return new RPCException(
						"Can't load externalizable exception class: "
						+ exClassName);
			}
			((Externalizable) result).readObject(in);
		} else if (type == RPCConstants.NON_EXTERNALIZABLE_EXCEPTION) {
			String message = in.readUTF();
			if (in.read() == 1) {
				try {
					result = (Throwable) PMPData.readObject(in, Throwable.class,
							loader);
				} catch (Exception e) {
					return new RPCException(message);
				}
			} else {
				return new RPCException(message);
			}
		} else {
			throw new RPCException("Unrecongnized exception type!");
		}

		// An RPCException is returned as is; any other Throwable is wrapped.
		return (result instanceof RPCException) ? (RPCException) result
				: new RPCException(result);
	}

	/**
	 * Creates the info when the id is new or its weak referent was collected. Otherwise it
	 * revalidates the existing class info against the hash through the node, keeping a single
	 * shared info per id.
	 */
	protected RemoteObjectInfo getRemoteObjectInfo(int objectId, String className, int hash) {
		RemoteObjectInfo info;
		synchronized (remoteObjects) {
			RemoteObjectInfo objectInfo = null;
			WeakReference ref = (WeakReference) remoteObjects.get(objectId);
			if (ref != null)
				objectInfo = (RemoteObjectInfo) ref.get();

			if (objectInfo == null) {
				objectInfo = new RemoteObjectInfo(this, rpcNode.getRemoteClassInfo(
						className, hash), objectId);
				remoteObjects.put(objectId, new WeakReference(objectInfo));
			} else {
				objectInfo.setRemoteClassInfo(rpcNode.validate(objectInfo
						.getRemoteClassInfo(), hash));
			}

			info = objectInfo;
		}
		return info;
	}

	/**
	 * Does nothing once the connection is null or closed. Otherwise it forgets the id locally
	 * before asking the remote side to dispose it.
	 */
	protected void unreferenced(int objectId, RemoteObjectInfo info) {
		if ((connection == null) || connection.isClosed())
			return;

		synchronized (remoteObjects) {
			remoteObjects.remove(objectId);
		}

		protocolReference.disposeReference(objectId);
	}

	/**
	 * After this call, isClosed returns true and unreferenced stops sending dispose requests.
	 */
	protected void closed() {
		connection = null;
	}
}
