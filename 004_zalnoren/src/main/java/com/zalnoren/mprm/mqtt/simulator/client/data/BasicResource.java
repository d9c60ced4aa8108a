package com.zalnoren.mprm.mqtt.simulator.client.data;

/**
 * Common part of the messages exchanged between the device and the backend
 */
public class BasicResource {

    private String token;
    private String requestId;
    private boolean needAck;
    private String error;

    /**
     * Get the token of the device connection
     * 
     * @return token sent with every message of the device
     */
    public String getToken() {
        return token;
    }

    /**
     * Set the token of the device connection
     * 
     * @param token token of the current connection
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Get request identifier
     * 
     * @return identifier that the response to this request carries
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Set request identifier
     * 
     * @param requestId unique identifier of the request
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Get whether the request needs an acknowledgement
     * 
     * @return true if the backend should answer the request
     */
    public boolean isNeedAck() {
        return needAck;
    }

    /**
     * Set whether the request needs an acknowledgement
     * 
     * @param needAck true if the backend should answer the request
     */
    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }

    /**
     * Get error of a response
     * 
     * @return error sent by the backend, null on success
     */
    public String getError() {
        return error;
    }
}
