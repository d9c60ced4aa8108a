package com.zalnoren.mprm.alert;

/**
 * The supervisable object is a service used for connecting a supervisable object
 * to the Management system so that it will be able to publish certain information. 
 * This information will be shown in the usual Management system Gateway Supervisor tab
 * for the respective gateway where this service is available. 
 *
 * Note: implement this interface in case that you, for example, want to use 
 * the {@link AlertUtil alert utility} to publish alerts. In this case you have to 
 * register this supervisable object, so that it can publish the available Alerts 
 * through the getAlerts method.
 */
public interface Supervisable {

    /**
     * Return active Alerts
     * 
     * @return array of active alerts.
     */
    Alert[] getAlerts();
}
