package com.zalnoren.mprm.admin.softrepository;

/**
 * Represents an event reporting additional external resources added or
 * removed.
 */
public interface ResourceEvent {

    /** Signifies external resource addition. */
    public static final int RESOURCE_ADDED = 1;
    /** Signifies external resource removal. */
    public static final int RESOURCE_REMOVED = 2;

    /**
     * Gets the type of the event: RESOURCE_ADDED or RESOURCE_REMOVED.
     *
     * @return the type of the event: RESOURCE_ADDED or RESOURCE_REMOVED.
     */
    public int getEventType();

    /**
     * Gets the name of the external resource (file).
     *
     * @return the name of the external resource (file).
     */
    public String getResourceName();


    /**
     * Gets the ID of the external resource (file).
     *
     * @return the ID of the external resource (file).
     */
    public long getFileId();

}
