/*
 * Checked exception, optionally carrying a message, declared by createOperation and the group
 * metadata lookups.
 */
package com.zalnoren.mprm.admin.gateways;

public class ArgumentException extends Exception{

  public ArgumentException(){
    super();
  }
  
  public ArgumentException(String msg){
    super(msg);
  }

}
