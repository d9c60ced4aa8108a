/*
 * Listens to an MqttClient's inbound and outbound messages and acts on arrivals according to the
 * topic's fifth level. A "login" reply is decoded into a LoginResource, reported to the simulator
 * by request id, and turned into a login result on the client. An "invoke" message is handed on to
 * MqttSimulator.
 */
package com.zalnoren.mprm.mqtt.simulator.impl;

import com.zalnoren.mprm.mqtt.simulator.Log;
import com.zalnoren.mprm.mqtt.simulator.MqttSimulatorException;
import com.zalnoren.mprm.mqtt.simulator.client.MessageListener;
import com.zalnoren.mprm.mqtt.simulator.client.data.LoginResource;

class MessageConnector implements MessageListener {

    private MqttClient client;

    public MessageConnector(MqttClient client) {
        this.client = client;
        // The constructor registers itself, so building the connector is enough to start receiving
        // the client's message events.
        this.client.addMessageListener(this);
    }

    @Override
    public void messageArrived(String topic, String message) {
        // Conversion errors from processAction are logged here rather than rethrown, so one bad
        // payload does not reach the MQTT callback thread.
        Log.debug("mqtt.simulator", "MESSAGE ARRIVED: \n" + message);
        try {
            processAction(topic, message);
        } catch (MqttSimulatorException e) {
            Log.debug("mqtt.simulator", e);
        }
    }

    @Override
    public void messageDelivered(String topic, String message) {
        Log.debug("mqtt.simulator", "MESSAGE DELIVERED: \n" + message);
    }

    private void processAction(String topic, String message) throws MqttSimulatorException {
        // The action is the fifth slash-separated level: for "a/b/c/d/login" levels[4] is "login".
        // A topic with fewer than five levels throws ArrayIndexOutOfBoundsException, which the
        // catch above does not handle.
        String[] levels = topic.split("/");
        String action = levels[4];
        switch (action) {
        case "login":
            login(JsonConverter.fromJson(message, LoginResource.class));
            break;
        case "invoke":
            MqttSimulator.messageArrived(topic, message);
        default:

        }
    }

    /**
     * The simulator is notified of the request id before the login result is passed on. A null
     * error means success.
     */
    private void login(LoginResource resource) {
        client.getSimulator().messageReceived(resource.getRequestId());
        if (resource.getError() == null) {
            client.loggedIn(false);
        } else {
            client.loggedIn(true);
            Log.debug("mqtt.simulator", "Could not Login - " + resource.getError());
        }
    }

}
