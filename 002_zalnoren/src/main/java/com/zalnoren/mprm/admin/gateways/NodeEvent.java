/*
 * Carries a type and a source Node; each type is a distinct bit (1, 2, 4, 8, 16), so types can be
 * OR-ed together.
 */
package com.zalnoren.mprm.admin.gateways;

public interface NodeEvent {
  
  public static final int NODE_REMOVED      = 0x00000001;
  public static final int NODE_CHANGED      = 0x00000002;
  public static final int SUB_NODE_CREATED  = 0x00000004;
  public static final int SUB_NODE_CHANGED  = 0x00000008;
  public static final int SUB_NODE_REMOVED  = 0x00000010;
   
  public int getType();

  public Node getSource();

}
