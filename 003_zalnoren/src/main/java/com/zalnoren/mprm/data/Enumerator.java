package com.zalnoren.mprm.data;

/**
 * An enumeration whose steps may fail, for example because its elements are fetched from a remote
 * host. close releases what it holds and never throws.
 */
public interface Enumerator {

  public boolean hasMoreElements() throws Exception;

  public Object nextElement() throws Exception;

  public void close();
}
