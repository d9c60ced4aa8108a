package com.zalnoren.mprm.admin.impl.cu2java;

/**
 * Base of the events of the Java listeners: the device, the unit that is the source, the event
 * type and, for a change, the attribute that changed.
 */
public abstract class EventBaseImpl {

    protected String deviceId;
    protected String sourceId;
    protected Object source;
    private int eventType;
    private String changedAttribute;

    protected EventBaseImpl(String deviceId, String sourceId, Object source, int eventType,
            String changedAttribute) {
        this.deviceId = deviceId;
        this.sourceId = sourceId;
        this.source = source;
        this.eventType = eventType;
        this.changedAttribute = changedAttribute;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * @return the changed state variable, null unless the event type is changed (3)
     */
    public String getChangedAttribute() {
        return changedAttribute;
    }
}
