/*
 * Holds MQTT topic strings: each device/ topic is a template whose three %s slots are filled by
 * String.format, so format(LOGIN_ACK, "a", "b", "c") gives "device/a/b/c/login", while the
 * backend/ topics are fixed paths.
 */
package com.zalnoren.mprm.mqtt.simulator.data;

/**
 * MQTT topic constants and structures.
 */
public class Constants {

    public static final String LOGIN_ACK = "device/%s/%s/%s/login";

    public static final String OPEN_SESSION_ACK = "device/%s/%s/%s/opensession";

    public static final String GET_SESSION_ACK = "device/%s/%s/%s/getsession";

    public static final String ACTIONS = "device/%s/%s/%s/invoke";

    public static final String LOGIN = "backend/weather.station/weather.station - 01/login";

    public static final String LOGOUT = "backend/weather.station/weather.station - 01/logout";

    public static final String SET_TYPES = "backend/weather.station/weather.station - 01/settypes";

    public static final String SET_DATA = "backend/weather.station/weather.station - 01/setdata";

    /**
     * Same prefix as SET_DATA, followed by three more formatted path segments.
     */
    public static final String STATE_VAR = "backend/weather.station/weather.station - 01/setdata/%s/%s/%s";

    public static final String ACTION_RESPONSE = "backend/weather.station/weather.station - 01/invoke";
}
