package com.zalnoren.mprm.admin.softrepository;

/**
 * Event that is sent whenever a defined type is added, changed or removed.
 */
public interface DefinedTypeEvent {

  /**
   * The type of this event used when a defined type is added.
   */
  static final int DEFINED_TYPE_ADDED = 1;

  /**
   * The type of this event used when a defined type is changed.
   */
  static final int DEFINED_TYPE_CHANGED = 2;
 
  /**
   * The type of this event used when a defined type is removed.
   */
  static final int DEFINED_TYPE_REMOVED = 3;
  
  /**
   * Returns the type of this event.
   */  
  int getEventType();
  
  /**
   * Returns the name of the concrete type to which this event relates.
   */
  String getConcreteTypeName();

  /**
   * Returns the DefinedConcreteBundleType instance only for an event of type 
   * DefinedTypeEvent.DEFINED_TYPE_ADDED or DefinedTypeEvent.DEFINED_TYPE_CHANGED. 
   * For a bundle type that was deleted, this function will return null, and only 
   * the name of the bundle type can be retrieved through 
   * the DefinedTypeEvent.getConcreteTypeName().
   */
  DefinedConcreteBundleType getConcreteBundleType();
}
