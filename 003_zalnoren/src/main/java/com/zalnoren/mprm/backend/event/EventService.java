package com.zalnoren.mprm.backend.event;

import java.util.Dictionary;

/**
 * This service allows customizers or bundles to be notified for various types of
 * events that occurred in different places and send some data to another server.
 *
 */
public interface EventService {

  /**
   * This is to be used for general purpose events.
   */
  public void event(String eventType, Object obj) throws EventListenerException;

  /**
   * This is to be used for events that use a specific filter and should work only
   * in cluster mode.
   */
  public void event(String eventType, Object obj, Dictionary filter, String toId)
                                                            throws EventListenerException;

  /**
   * This is to be used for general purpose events with raw byte data source.
   */
  public void event(String eventType, byte[] data) throws EventListenerException;

  /**
   * This is to be used for events that use a specific filter, e.g. cluster specific
   * filter, and should work only in cluster mode.
   */
  public boolean existsListener(String eventType, Dictionary filter, String toId);
}
