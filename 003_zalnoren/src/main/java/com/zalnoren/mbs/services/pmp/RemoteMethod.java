/*
 * Declares a handle to one remote method. It reports its name and argument type names, can change
 * its expected return type by class or class name, and is invoked with an argument array.
 */
package com.zalnoren.mbs.services.pmp;

public interface RemoteMethod {
  public Object invoke(Object[] args, boolean codebasesDef, Class retClazz)
      throws PMPException;
  public Object invoke(Object[] args, boolean codebasesDef) throws PMPException;
  public void changeReturnType(String className);
  public void changeReturnType(Class clazz);
  public String getName();
  public String[] getArgTypes();
  public String toString();
}
