/*
 * Constants for the event net service: its name, the listener type flags and the operation codes.
 * Each listener type is a distinct power of two from 1 to 32, so types can be combined in a bit
 * mask, e.g. UNICAST_HOST | SYNC = 1 | 8 = 9. The operation codes are plain sequential values from
 * 1 to 4.
 */
package com.zalnoren.mprm.net.impl.event;

/**
 * The Event Manager internal constants.
 */
public class EventConstants {

    /**
     * The net service name.
     */
    public final static String NET_SERVICE_NAME = "event";

    /**
     * The listener types.
     */
    public static final int LISTENER_TYPE_UNICAST_HOST = 1;

    public static final int LISTENER_TYPE_UNICAST_CLUSTER = 2;

    public static final int LISTENER_TYPE_MULTICAST = 4;

    public static final int LISTENER_TYPE_SYNC = 8;

    public static final int LISTENER_TYPE_RAC = 16;

    public static final int LISTENER_TYPE_UNI_RAC = 32;

    /**
     * The Event Manager operations.
     */
    public static final int OP_EVENT = 1;

    public static final int OP_REGISTER_EVENT_LISTENER = 2;

    public static final int OP_UNREGISTER_EVENT_LISTENER = 3;

    public static final int OP_EVENT_DISTRIBUTION_INFO = 4;

}
