package com.zalnoren.mprm.admin.softrepository;

/**
 * Composition component operation event is fired when a change in the composition 
 * is made.
 */
public interface CompositionEvent extends ClientBundleEvent {
  
  /**
   * The type of this event used when a component client bundle is  added in the composition.
   */
  static final int MEMBER_ADDED = 20;

  /**
   * The type of this event when a component of the composition is removed from it.
   */
  static final int MEMBER_DELETED = 21;
  
  /**
   * The type of this event used when a component of the composition is changed.
   */
  static final int MEMBER_CHANGED = 22;
  
  /**
   * Returns the member to which this event relates. 
   * @return the member to which this event relates. 
   */
  Component getMember();
  
  /**
   * Returns the content id of the member to which this event relates.
   * @return the content id of the member to which this event relates.
   */
  String getMemberContentId();  
}
