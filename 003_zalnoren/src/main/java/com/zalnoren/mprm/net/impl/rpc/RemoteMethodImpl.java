/*
 * Client-side handle for one method of a remote object. RemoteReferenceImpl builds it from a
 * RemoteMethodInfo and an id equal to the method's position in the class's method array. Signature
 * queries read that info directly, and invoke hands the call back to the owning reference, which
 * checks itself and retries once if the remote object is gone.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mbs.services.pmp.RemoteMethod;
import com.zalnoren.mprm.backend.rpc.RPCException;

public class RemoteMethodImpl implements RemoteMethod {
    private RemoteReferenceImpl ref;
    private int methodId;
    private RemoteMethodInfo methodInfo;

    public RemoteMethodImpl(RemoteReferenceImpl ref, int methodId, RemoteMethodInfo methodInfo) {
        this.ref = ref;
        this.methodId = methodId;
        this.methodInfo = methodInfo;
    }

    public void changeReturnType(Class clazz) {
        throw new UnsupportedOperationException("Change return type is not supported.");
    }

    public void changeReturnType(String className) {
        throw new UnsupportedOperationException("Change return type is not supported.");
    }

    /**
     * Uses Class.getName, so array types come out in JVM form such as "[I" rather than "int[]".
     * The equals(String, String[]) overload expects that same form.
     */
    public String[] getArgTypes() {
        Class[] argumentsClasses = getArgumentClasses();
        String[] result = new String[argumentsClasses.length];
        for (int i = 0; i < argumentsClasses.length; i++) {
            result[i] = argumentsClasses[i].getName();
        }
        return result;
    }

    public Class[] getArgumentClasses() {
        return methodInfo.argumentTypes;
    }

    public Class getReturnClass() {
        return methodInfo.returnType;
    }

    public String getName() {
        return methodInfo.name;
    }

    /**
     * The serialize flag is not used; the owning reference carries out the call.
     */
    public Object invoke(Object[] arguments, boolean serialize) throws RPCException {
        return ref.invoke(this, arguments);
    }

    public Object invoke(Object[] arguments, boolean serialize, Class classLoader) throws RPCException {
        return invoke(arguments, serialize);
    }

    public String toString() {
        return "Remote Method " + getName();
    }

    protected int getMethodId() {
        return methodId;
    }

    /**
     * Overloads rather than overrides Object.equals. It matches on the name, the argument count
     * and each argument's class name, in order.
     */
    public boolean equals(String methodName, String[] arguments) {
        if (!methodName.equals(getName())) return false;
        Class[] argumentClasses = getArgumentClasses();
        if (argumentClasses.length != arguments.length) return false;
        for (int i = 0; i < arguments.length; i++) {
            if (!argumentClasses[i].getName().equals(arguments[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as above, but it compares Class objects, so a same-named class from a different
     * loader does not match.
     */
    public boolean equals(String methodName, Class[] arguments) {
        if (!methodName.equals(getName())) return false;
        Class[] argumentClasses = getArgumentClasses();
        if (argumentClasses.length != arguments.length) return false;
        for (int i = 0; i < arguments.length; i++) {
            if (!arguments[i].equals(argumentClasses[i])) {
                return false;
            }
        }
        return true;
    }
}
