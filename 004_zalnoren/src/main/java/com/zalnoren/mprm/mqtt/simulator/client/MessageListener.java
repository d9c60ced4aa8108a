package com.zalnoren.mprm.mqtt.simulator.client;

/**
 * Interface for notifying listeners whether a message was successfully delivered to the MQTT broker or a message to a
 * certain topic was received from it. Also provides final constants for some of the messages sent on different actions
 * to the broker.
 */
public interface MessageListener {

    public static final String OPEN_SESSION = "opensession";
    public static final String GET_SESSION = "getsession";
    public static final String CLOSE_SESSION = "closesession";
    public static final String SET_TYPES = "settypes";
    public static final String GET_TYPES = "gettypes";
    public static final String METADATA = "metadata";
    public static final String ICON = "icon";
    public static final String GET_SETTINGS = "getsettings";
    public static final String SET_DATA = "setdata";
    public static final String GET_DATA = "getdata";
    public static final String DELETE_DATA = "deldata";
    public static final String INVOKE = "invoke";
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String PING = "ping";

    /**
     * Message was successfully published to the broker for given topic.
     * 
     * @param topic on which topic was published
     * @param message which message was published
     */
    public void messageDelivered(String topic, String message);

    /**
     * Message was received from the broker for given topic.
     * 
     * @param topic from which topic was received
     * @param message which message was received
     */
    public void messageArrived(String topic, String message);

}
