/*
 * Holds one resource event's resource name, file id and integer event type, all set in the
 * constructor and returned unchanged by the getters.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ResourceEvent;

/**
 * Implementation of the ResourceEvent that contains information about
 * resource event.
 *
 */
public class ResourceEventImpl implements ResourceEvent {
    
    private final String rName;
    private final long fileId;
    private final int eType;
    
    public ResourceEventImpl(final String rName, final long fileId, final int eType) {
        this.rName = rName;
        this.fileId = fileId;
        this.eType = eType;
    }

    public int getEventType() {
        return eType;
    }

    public String getResourceName() {
        return rName;
    }

    public long getFileId() {
        return fileId;
    }
}
