/*
 * Wraps a Paho MQTT client and fans its events out to two listener lists: message listeners hear
 * arrivals and deliveries, connection listeners hear connect, disconnect, loss and login outcomes.
 * Broker callbacks reach this object because the constructor registers it as the Paho callback.
 * connect builds options that fetch a fresh token from the simulator and set a will message
 * carrying it. Configuration supplies the broker address, credentials and QoS.
 */
package com.zalnoren.mprm.mqtt.simulator.impl;

import com.zalnoren.mprm.mqtt.simulator.Log;
import com.zalnoren.mprm.mqtt.simulator.MqttSimulatorException;
import com.zalnoren.mprm.mqtt.simulator.client.Configuration;
import com.zalnoren.mprm.mqtt.simulator.client.ConnectionListener;
import com.zalnoren.mprm.mqtt.simulator.client.MessageListener;
import com.zalnoren.mprm.mqtt.simulator.client.data.BasicResource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class MqttClient implements MqttCallback {

    private String clientId = UUID.randomUUID().toString();

    private org.eclipse.paho.client.mqttv3.MqttClient client;

    private List<String> subscriptions;
    private List<MessageListener> messageListeners;
    private List<ConnectionListener> connectionListeners = new ArrayList<>();

    private MqttSimulator simulator;

    /**
     * Static, so every instance shares one token; each connect overwrites it, and logoutMessage
     * reads whatever was stored last.
     */
    public static String token;

    MqttClient(MqttSimulator simulator) throws MqttException {
        Log.debug("mqtt.simulator", "Initializing client: " + clientId);
        // Properties are loaded before buildUrl reads the scheme, host and port from
        // Configuration.
        Configuration.loadProperties();

        this.subscriptions = new ArrayList<>();
        this.messageListeners = new ArrayList<>();
        this.simulator = simulator;
        this.client = new org.eclipse.paho.client.mqttv3.MqttClient(buildUrl(), clientId);
        // From here on Paho calls connectionLost, deliveryComplete and messageArrived on this
        // object.
        this.client.setCallback(this);
    }

    public void connect() throws MqttSecurityException, MqttException, MqttSimulatorException {
        Log.debug("mqtt.simulator", "Will Connect to: " + buildUrl());
        this.client.connect(getMqttConnectionOptions());
        // Listeners are told only after the broker connect returns without throwing. The flag true
        // marks a transport-level event; loggedIn passes false for login-level ones.
        this.connectionListeners.forEach(listener -> listener.connected(true));
    }

    public void disconnect() throws MqttException {
        Log.debug("mqtt.simulator", "Will Disconnect from: " + buildUrl());
        this.client.disconnect();
        this.connectionListeners.forEach(listener -> listener.disconnected(true));
        Log.debug("mqtt.simulator", "Disconnected");
    }

    @Override
    public void connectionLost(Throwable e) {
        Log.debug("mqtt.simulator", e);
        this.connectionListeners.forEach(listener -> listener.connectionLost(true));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

        // Delivery events carry an empty topic, and an empty message when the token has no
        // message.
        try {
            MqttMessage message = token.getMessage();
            sendMessageEvent("", message == null ? "" : new String(message.getPayload(), StandardCharsets.UTF_8), false);
        } catch (MqttException e) {
            Log.debug("mqtt.simulator", e);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.debug("mqtt.simulator", ">>> Message Arrived: ");
        Log.debug("mqtt.simulator", topic);
        Log.debug("mqtt.simulator", message);

        sendMessageEvent(topic, new String(message.getPayload(), StandardCharsets.UTF_8), true);
    }

    public void publish(String topic, String message) throws MqttSimulatorException {
        Log.debug("mqtt.simulator", "<<< Publishing Message");

        Log.debug("mqtt.simulator", topic);
        Log.debug("mqtt.simulator", message);
        try {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message.getBytes(StandardCharsets.UTF_8));
            mqttMessage.setQos(Configuration.getQoS());
            client.publish(topic, mqttMessage);
        } catch (MqttException e) {
            throw new MqttSimulatorException(e);
        }
    }

    /**
     * The topic is recorded only after the broker subscribe succeeds, so a failure leaves the list
     * unchanged. Subscribing twice records the topic twice, and unsubscribe removes one entry.
     */
    public void subscribe(String topic) throws MqttException {
        client.subscribe(topic, Configuration.getQoS());
        subscriptions.add(topic);
        Log.debug("mqtt.simulator", "Subscription made [qos: " + Configuration.getQoS() + ", topic: " + topic);
    }

    public void unsubscribe(String topic) throws MqttException {
        client.unsubscribe(topic);
        subscriptions.remove(topic);
        Log.debug("mqtt.simulator", "Subscription removed: " + topic);
    }

    /**
     * Returns the live list, so callers see later changes and can alter it.
     */
    public List<String> getSubscriptions() {
        return subscriptions;
    }

    public void addMessageListener(MessageListener listener) {
        Log.debug("mqtt.simulator", "Adding subscriber for Messages");

        this.messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        Log.debug("mqtt.simulator", "Removing subscriber for Messages");

        this.messageListeners.remove(listener);
    }

    /**
     * A successful login reaches listeners as connected(false), a failed one as
     * disconnected(false).
     */
    public void loggedIn(boolean error) {
        Log.debug("mqtt.simulator", "Successfully logged in!");
        this.connectionListeners.forEach(listener -> {
            if (error) {
                listener.disconnected(false);
            } else {
                listener.connected(false);
            }
        });
    }

    public void addConnectionListener(ConnectionListener listener) {
        this.connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        this.connectionListeners.remove(listener);
    }

    public MqttSimulator getSimulator() {
        return this.simulator;
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * The list is iterated directly, so a listener that adds or removes message listeners during
     * dispatch causes ConcurrentModificationException.
     */
    private void sendMessageEvent(String topic, String message, boolean isArrived) {
        for (MessageListener listener : messageListeners) {
            if (isArrived) {
                listener.messageArrived(topic, message);
            } else {
                listener.messageDelivered(topic, message);
            }
        }
    }

    private MqttConnectOptions getMqttConnectionOptions() throws MqttSimulatorException {
        // The token must be stored before logoutMessage runs below, since that message is built
        // from the static field.
        token = this.simulator.generateToken();

        MqttConnectOptions connOpts = new MqttConnectOptions();
        // Clean session drops broker-side state for this client id on each connect. Timeout and
        // keep-alive are in seconds, and up to 500 messages may be in flight at once.
        connOpts.setCleanSession(true);
        connOpts.setConnectionTimeout(60);
        connOpts.setMaxInflight(500);
        connOpts.setAutomaticReconnect(true);
        connOpts.setKeepAliveInterval(60);
        connOpts.setUserName(Configuration.getUsername());
        connOpts.setPassword(Configuration.getPassword());
        connOpts.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        // The broker publishes this will, at QoS 0 and not retained, if the client goes away
        // without a clean disconnect.
        connOpts.setWill("backend/weather.station/weather.station - 01/logout",
                logoutMessage().getBytes(), 0, false);
        return connOpts;
    }

    /**
     * With a null token the mapper's NON_NULL rule leaves the token key out of the JSON.
     */
    String logoutMessage() throws MqttSimulatorException {
        BasicResource resource = new BasicResource();
        resource.setToken(token);
        return JsonConverter.toJson(resource);
    }

    private String buildUrl() {
        return Configuration.getScheme() + "://" + Configuration.getBrokerHost() + ":" + Configuration.getBrokerPort();
    }

}
