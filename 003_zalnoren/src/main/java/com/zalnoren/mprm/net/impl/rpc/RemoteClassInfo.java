/*
 * Holds a remote class's name, hash and method signatures as received, with types given as name
 * strings, and resolves those signatures into RemoteMethodInfo arrays of real Class objects.
 * Resolution is lazy and cached per ClassLoader. A null loader has its own field; other loaders go
 * into a WeakHashMap so that the cache does not keep a loader reachable. getMethods returns null
 * until setMethods has supplied signatures, and RemoteReferenceImpl relies on that null to fetch
 * them and ask again.
 */
package com.zalnoren.mprm.net.impl.rpc;

import com.zalnoren.mprm.debug.Log;

import java.util.WeakHashMap;

public class RemoteClassInfo {
    private String className;
    private int hashCode;
    private ExternalizableMethod[] externalizableMethods;
    private RemoteMethodInfo[] nullMethodsInfo;
    /**
     * Resolved arrays keyed by ClassLoader; weak keys let an unused loader's entry be collected.
     * Null loaders are kept in nullMethodsInfo instead.
     */
    private WeakHashMap map = new WeakHashMap(5);
    /**
     * Once set it stays set. RemoteReferenceImpl.checkReference reacts to it by fetching a new
     * reference and rebuilding its method handles.
     */
    private boolean invalidated;

    public RemoteClassInfo(String className, int classHashCode, ExternalizableMethod[] externalizableMethods) {
        this.className = className;
        this.hashCode = classHashCode;
        this.externalizableMethods = externalizableMethods;
    }

    public String getClassName() {
        return className;
    }

    public RemoteMethodInfo[] getMethods(ClassLoader loader) {
        if (loader == null) {
            if (nullMethodsInfo == null) {
                if (externalizableMethods == null) {
                    return null;
                }
                nullMethodsInfo = toRemoteMethodsInfo(loader);
            }
            return nullMethodsInfo;
        }
        RemoteMethodInfo[] result = (RemoteMethodInfo[])map.get(loader);
        if (result == null) {
            if (externalizableMethods == null) {
                return null;
            }
            result = toRemoteMethodsInfo(loader);
            map.put(loader, result);
        }
        return result;
    }

    public int getClassHash() {
        return hashCode;
    }

    public void setMethods(ExternalizableMethod[] externalizableMethods) {
        this.externalizableMethods = externalizableMethods;
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    public void invalidate() {
        invalidated = true;
    }

    /**
     * Builds one RemoteMethodInfo per signature in the same order, so index i here becomes the
     * method id that RemoteReferenceImpl assigns.
     */
    private RemoteMethodInfo[] toRemoteMethodsInfo(ClassLoader loader) {
        RemoteMethodInfo[] result = new RemoteMethodInfo[externalizableMethods.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new RemoteMethodInfo(
                    externalizableMethods[i].methodName,
                    toClass(externalizableMethods[i].argumentTypes, loader),
                    toClass(externalizableMethods[i].returnType, loader));
        }
        return result;
    }

    private Class[] toClass(String[] classNames, ClassLoader loader) {
        Class[] result = new Class[classNames.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = toClass(classNames[i], loader);
        }
        return result;
    }

    /**
     * Primitive names are matched first because Class.forName does not resolve names such as
     * "int". For example, {"int", "java.lang.String"} becomes {Integer.TYPE, String.class}. Other
     * names are loaded and initialized through the given loader; a failure is logged and leaves
     * null in that slot.
     */
    private Class toClass(String className, ClassLoader loader) {
        if ("void"  .equals(className)) return Void   .TYPE;
        if ("int"   .equals(className)) return Integer.TYPE;
        if ("boolean".equals(className)) return Boolean.TYPE;
        if ("long"  .equals(className)) return Long   .TYPE;
        if ("byte"  .equals(className)) return Byte   .TYPE;
        if ("short" .equals(className)) return Short  .TYPE;
        if ("char"  .equals(className)) return Character.TYPE;
        if ("double".equals(className)) return Double .TYPE;
        if ("float" .equals(className)) return Float  .TYPE;
        try {
            return (loader != null) ? Class.forName(className, true, loader)
                                    : Class.forName(className);

        } catch (Exception e) {
            Log.error("SYSTEM.NET.RPC", e);
            return null;
        }
    }
}
