/*
 * Turns a reflected method into strings (name, return type name and parameter type names) and
 * writes or reads them in a fixed order: name, return type, a one-byte argument count, then each
 * argument type, all as PMPData ASCII strings. readObject must read the fields in the same order
 * that writeObject writes them.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.backend.rpc.AsyncEnumeratorResultCallback;
import com.zalnoren.mprm.backend.rpc.AsyncResultCallback;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Represents the externalaization facet of the Method class.
 */
public class ExternalizableMethod implements Externalizable {
	String methodName;
	String returnType;
	String[] argumentTypes;
	
	/**
	 * Lets a reader create an empty instance and then fill it through readObject.
	 */
	public ExternalizableMethod() {
	}
	
	public ExternalizableMethod(Method method) {
		methodName = method.getName();
		returnType = method.getReturnType().getName();
		
		Class[] args = method.getParameterTypes();
		// A last parameter of AsyncResultCallback or AsyncEnumeratorResultCallback is left out;
		// e.g. (String, int, AsyncResultCallback) gives argLen 2.
		int argLen = (args.length > 0 && 
			(args[args.length -1].equals(AsyncResultCallback.class) ||
			args[args.length - 1].equals(AsyncEnumeratorResultCallback.class))) ?
			args.length - 1 : 
			args.length;
		argumentTypes = new String[argLen];
		for (int i = 0; i < argLen; i++) {
			argumentTypes[i] = args[i].getName();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.util.io.Externalizable#writeObject(java.io.OutputStream)
	 */
	public void writeObject(OutputStream os) throws Exception {
		DataOutputStream out = (os instanceof DataOutputStream) ?
			(DataOutputStream)os : new DataOutputStream(os);
		PMPData.writeAsciiString(out, methodName);
		PMPData.writeAsciiString(out, returnType);
		// DataOutputStream.write(int) keeps only the low eight bits, so readObject's single-byte
		// read gets back counts 0 to 255.
		out.write(argumentTypes.length);
		for (int i = 0; i < argumentTypes.length; i++) {
			PMPData.writeAsciiString(out, argumentTypes[i]);
		}
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.util.io.Externalizable#readObject(java.io.InputStream)
	 */
	public void readObject(InputStream is) throws Exception {
		DataInputStream in = (is instanceof DataInputStream) ?
			(DataInputStream)is : new DataInputStream(is);
		methodName = PMPData.readAsciiString(in);
		returnType = PMPData.readAsciiString(in);
		int num = in.read();
		argumentTypes = new String[num];
		for (int i = 0; i < num; i++) {
			argumentTypes[i] = PMPData.readAsciiString(in);
		}
	}
}
