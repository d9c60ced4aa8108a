package com.zalnoren.mprm.admin.softrepository;

/**
 * This event is fired when a a client bundle has been added, changed, deleted 
 * or published/unpublished.
 */
public interface ClientBundleEvent {
  
  /**
   * This event is raised when a client bundle is added and published. It will 
   * be also raised when the published state of a client bundle is changed.
   */
  static final int CLIENT_BUNDLE_PUBLISHED = 1;

  /**
   * This event is raised when a client bundle is added, but NOT published. It 
   * will be also raised when the published state of a client bundle is changed.
   */
  static final int CLIENT_BUNDLE_IMPORTED = 2;

  /**
   * This event is raised when a published client bundle is modified.
   */
  static final int CLIENT_BUNDLE_CHANGED = 3;
  
  /**
   * This event is raised when a client bundle is deleted.
   */
  static final int CLIENT_BUNDLE_REMOVED = 4;
  
  /**
   * This event is raised when a client bundle is unpublished.
   */
  static final int CLIENT_BUNDLE_UNPUBLISHED = 5;

  /**
   * This event is raised when a client bundle is not imported.
   */
  static final int CLIENT_BUNDLE_NOT_IMPORTED = 6;
  
  /**
   * This event will be sent when a client bundle has set custom client bundle 
   * type or it has been removed.
   */
  static final int CLIENT_BUNDLE_TYPE_CHANGED = 7;

  /** 
   * Returns the type of this event.
   * @return the type of this event.
   */
  int getEventType();

  /**
   * Returns the id of the client bundle for which this event is sent.
   * @return the id of the client bundle.
   */
  String getBundleId();

	/**
   * Returns the client bundle for which this event is sent. 
   * @return the ClientBundle entity for this event.
	 */
  ClientBundle getBundle();
  
  /**
   * Returns true if this event is sent from the same RC.
   * @return true if this event is sent from the same RC, o/w returns false.
   */
  boolean isSourceLocal();
}
