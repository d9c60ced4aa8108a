/*
 * Callback receiving each NodeEvent, registered through Node.addListener.
 */
package com.zalnoren.mprm.admin.gateways;

public interface NodeListener {
  
  public void nodeEvent(NodeEvent event);

}
