/*
 * Receives notices from the communication layer about an application error, an updated application
 * description, or a removed application.
 */
package com.zalnoren.mprm.gateway.appagent.communication;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;

public interface CommunicationCallback {
    public void applicationError(String serviceId, String sideId);
    public void applicationUpdated(ApplicationInfo ai);
    public void applicationRemoved(String serviceId);
}
