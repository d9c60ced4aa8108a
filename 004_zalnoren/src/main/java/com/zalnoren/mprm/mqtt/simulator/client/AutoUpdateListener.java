package com.zalnoren.mprm.mqtt.simulator.client;

public interface AutoUpdateListener {

    /**
     * Model has changed and the listeners should be notified.
     * 
     * @param sendCUData true if data should be send to the platform
     * @param type type of the control unit whose state var has changed
     * @param component name of the component whose state var has changed
     * @param stateVar name of the changed state var
     */
    public void actionArrived(boolean sendCUData, Type type, String component, String stateVar);

}
