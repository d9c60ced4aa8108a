package com.zalnoren.mprm.backend.event;

/**
 * The backend server can register to be notified for various events that occurred
 * in the management services or in different places.
 *
 */
public interface EventListener {

  /**
   * This <code>EventListener</code> property holds the name of the listener.
   */
  public static final String EVENT_LISTENER_NAME = "event.listener.name";

  /**
   * This <code>EventListener</code> property indicates whether the listening should be
   * synchronous or asynchronous.
   */
  public static final String EVENT_LISTENER_SYNC = "event.listener.sync";

  /**
   * This <code>EventListener</code> property holds the type of the listened for
   * events. It is specified as filter and depends on the type of the listened for
   * event.
   */
  public static final String EVENT_TYPE_FILTER = "event.type.filter";

  /**
   * This <code>EventListener</code> property holds a custom filter for listening
   * for events. It is specified as map with key-value data. The consistency of
   * the data is on the containing filter - hosts that don't define the same filter
   * will not deliver the event to the listener's notify method.
   */
  public static final String EVENT_CUSTOM_FILTER = "event.custom.filter";

  /**
   * This <code>EventListener</code> property holds the id of the host from which
   * the event were generated. It is specified as a filter and as for the listened
   * event type depends on it.
   */
  public static final String HOST_FILTER = "event.host.filter";

  /**
   * This <code>EventListener</code> property indicates that the listened for event
   * happened locally i.e. originated from the local host. It is specified as string
   * with value <code>event.local</code>.
   */
  public static final String LOCAL_HOST = "event.local";

  /**
   * This <code>EventListener</code> property indicates that the listened for event
   * happened remotely i.e. originated from another host. It is specified as string
   * with value <code>event.remote</code>.
   */
  public static final String REMOTE_HOST = "event.remote";

  /**
   * This <code>EventListener</code> property indicates whether the listened for event
   * should be filtered depending on the CMS state.
   */
  public static final String MS_FILTER = "event.ms.filter";

  /**
   * This <code>EventListener</code> property indicates that the listened for event
   * should be always delivered to the listener if the CMS is the program on the host
   * currently handling this context, but not "this" host. It is specified as string
   * with value <code>event.ms.internal</code>.
   */
  public static final String MS_INTERNAL = "event.ms.internal";

  /**
   * This <code>EventListener</code> property indicates that the listened for event
   * should be delivered to the listener if the CMS is not the program this host
   * context is currently handled by. It is specified as string with value
   * <code>event.ms.external</code>.
   */
  public static final String MS_EXTERNAL = "event.ms.external";

  /**
   * This <code>EventListener</code> property indicates whether the listened for event
   * should only be broadcast to the connected hosts.
   */
  public static final String BROADCAST_FILTER = "event.broadcast.filter";

  /**
   * This <code>EventListener</code> property indicates that the message of the specific
   * type should be delivered only once to this listener. It is specified as boolean, read
   * only by the CMS and overrides the host or ms filters.
   */
  public static final String UNICAST_LISTENER = "event.unicast.listener";

  /**
   * This <code>EventListener</code> property indicates that the message of the specific
   * type should be delivered only once to this listener from an in-cluster node. It is
   * specified as boolean, read only by the CMS and overrides the host or ms filters.
   */
  public static final String CLUSTER_UNICAST_LISTENER = "event.cluster.unicast.listener";

  /**
   * Called for each event that passes this listener's filters, which are given as the properties
   * above. Throwing EventListenerException signals a failure during notification. The
   * EventService.event overloads declare the same exception, so senders must handle it.
   */
  public void event(Event event) throws EventListenerException;
}
