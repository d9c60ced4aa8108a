/*
 * A checked exception for PMP failures that can carry an underlying Exception.
 */
package com.zalnoren.mbs.services.pmp;

public class PMPException extends Exception{
  private Exception basicException;
  public PMPException(String errMsg){
    super(errMsg);
  }
  /**
   * The wrapped exception goes only into basicException and is not passed to super, so getCause()
   * stays null; read it through getBasicException.
   */
  public PMPException(String errMsg, Exception exc){
    super(errMsg);
    basicException = exc;
  }
  public Exception getBasicException(){
    return basicException;
  }
}
