package com.zalnoren.mprm.net.impl.event;

import com.zalnoren.mprm.backend.event.Event;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Dictionary;

/**
 * The internal implementation of the remote event.
 */
public class EventImpl implements Event {

    /**
     * While the data is externalized, eventData holds the serialized bytes rather than the object.
     */
    private String eventType;
    private Object eventData;
    private String sourceHostId;
    private boolean localEvent;
    private boolean externalized;
    private Dictionary props;
    private String targetUserRole;

    /**
     * Constructor.
     * 
     * @param type The type of the event.
     * @param eventData The event object data.
     * @param hostIdentifier It should be the host identifier of the source host
     *            if the event is remote or <code>null</code> if the event is
     *            local.
     * @param isLocal <code>true</code> if the event is local and
     *            <code>false</code> otherwise.
     * @param props The Dictionary object with event properties.
     * @param targetUserRole The target user roles.
     */
    public EventImpl(String type, Object eventData, String hostIdentifier, boolean isLocal, Dictionary props,
            String targetUserRole) {
        this.eventType = type;
        this.eventData = eventData;
        this.sourceHostId = hostIdentifier;
        this.localEvent = isLocal;
        this.props = props;
        this.targetUserRole = targetUserRole;
    }

    /**
     * Constructor.
     * 
     * @param type The type of the event.
     * @param eventData The event object data.
     * @param hostIdentifier It should be the host identifier of the source host
     *            if the event is remote or <code>null</code> if the event is
     *            local.
     * @param isLocal <code>true</code> if the event is local and
     *            <code>false</code> otherwise.
     * @param props The Dictionary object with event properties.
     * @param targetUserRole The target user roles.
     * @param exernalized Specifies whether or not the eventData is
     *            externalized.
     */
    public EventImpl(String type, Object eventData, String hostIdentifier, boolean isLocal, Dictionary props,
            String targetUserRole, boolean exernalized) {
        this(type, eventData, hostIdentifier, isLocal, props, targetUserRole);
        // Only this constructor sets the externalized flag. The six-argument one leaves it false.
        this.externalized = exernalized;
    }

    /**
     * Returns the event data
     * 
     * @return The event data.
     * 
     * @see Event#getEventData()
     */
    public Object getEventData() {
        return eventData;
    }

    /**
     * Returns the event type.
     * 
     * @return The event type.
     * 
     * @see Event#getEventType()
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * Returns the source host identifier.
     * 
     * @return The source host identifier.
     * 
     * @see Event#getSourceHostId()
     */
    public String getSourceHostId() {
        return sourceHostId;
    }

    /**
     * Returns whether the event is local or not.
     * 
     * @return true if the event is local
     * 
     * @see Event#isSourceLocal()
     */
    public boolean isSourceLocal() {
        return localEvent;
    }

    /**
     * Returns whether the event is externalized or not.
     * 
     * @return <code>true</code> if the event data is externalized and
     *         <code>false</code> otherwise.
     * @see Event#isExternalized()
     */
    public boolean isExternalized() {
        return externalized;
    }

    /**
     * Returns the Dictionary object with event properties.
     * 
     * @return The Dictionary object with event properties.
     * 
     * @see Event#getEventProperties()
     */
    public Dictionary getEventProperties() {
        // The Dictionary given to the constructor is stored and returned as is, so changes made
        // through either reference are visible through both.
        return props;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalnoren.mprm.backend.event.Event#getTargetUserRole()
     */
    public String getTargetUserRole() {
        return targetUserRole;
    }

    /**
     * Deexternalize the event data.
     * 
     * @param reader The event marshaller.
     * @param cl The class loader.
     * @throws Exception if an unexpected exception occurs.
     */
    public synchronized void deexternalize(EventMarshaller reader, ClassLoader cl) throws Exception {
        // Any byte array is decoded, whatever the externalized flag says. Other data returns at
        // once and leaves the flag unchanged, so a repeated call does nothing once the data has
        // been decoded, unless the decoded object is itself a byte array. The method is
        // synchronized, so concurrent callers cannot decode the same bytes twice.
        if (!(eventData instanceof byte[])) {
            return;
        }
        // Classes are resolved through the given class loader. If readObject throws, eventData and
        // the externalized flag keep their previous values.
        eventData = EventMarshaller.readObject(new DataInputStream(new ByteArrayInputStream((byte[]) eventData)), cl);
        externalized = false;
    }
}
