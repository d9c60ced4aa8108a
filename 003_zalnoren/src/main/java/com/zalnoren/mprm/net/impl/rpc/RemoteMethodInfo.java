/*
 * One resolved remote method signature, whose package-private fields RemoteMethodImpl and
 * RemoteReferenceImpl read directly. toString gives, for example, "RemoteMethodInfo - find(int,
 * java.lang.String)".
 */
package com.zalnoren.mprm.net.impl.rpc;

public class RemoteMethodInfo {
	String      name;
	Class[]     argumentTypes;
	Class       returnType;
	
	public RemoteMethodInfo(String methodName, 
	                        Class[] methodArguments, Class methodReturnType) 
	{
		name = methodName;
		argumentTypes = methodArguments; 
		returnType = methodReturnType;
	}
	
	public String toString() {
	    String res = "RemoteMethodInfo - " + name + "(";
	    for (int i = 0; i < argumentTypes.length; i++) {
	        res += argumentTypes[i].getName();
	        if (i < argumentTypes.length - 1) {
	            res += ", ";
            }
        }
	    return res + ")";
    }
}
