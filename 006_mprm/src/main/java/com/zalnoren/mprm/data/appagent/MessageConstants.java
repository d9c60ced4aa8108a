package com.zalnoren.mprm.data.appagent;

/**
 * Applications agent messages types.
 */
public class MessageConstants {
    /**
     * Every message type name shares the "appsagent." prefix and must be unique among these
     * constants.
     */
    public static final String REQUEST = "appsagent.Request";
    public static final String APP_INFO = "appsagent.ApplicationInfo";
    public static final String APP_REMOVED = "appsagent.ApplicationRemoved";
    public static final String ERROR = "appsagent.ApplicationError";

    /** aggregated application catalog. */
    public static final String APP_CATALOG = "appsagent.AggregatorCatalog";
    /** application resource stream message. */
    public static final String APP_R_STREAM = "appsagent.ResourceStream";
    /**
     * Returns a list with all the application descriptors.
     */
    public static final String APP_INFOS = "appsagent.ApplicationInfos";

    /**
     * A request for catalog.
     */
    public static final int CATALOG       = 3;

    /**
     * A request for resource stream.
     */
    public static final int RESOURCE_STREAM = 4;

    /**
     * Returns a list with all application descriptors.
     */
    public static final int GET_INFOS     = 5;

    /**
     * Returns an application descriptor.
     */
    public static final int GET_INFO      = 6;

    /**
     * Notification of an application state change.
     */
    public static final int APP_STATE_CHANGED = 7;
}
