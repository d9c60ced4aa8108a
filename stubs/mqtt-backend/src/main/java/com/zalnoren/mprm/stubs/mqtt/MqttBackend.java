/*
 * STAND-IN: the management server's MQTT side is not part of this code. This program stands in for it so that
 * the MQTT device simulator (folder 004) can be run: it starts the served Moquette broker, answers device logins,
 * prints what the devices send and publishes the invoke actions its user types.
 */
package com.zalnoren.mprm.stubs.mqtt;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

/**
 * Stand-in backend: broker plus the server's answers. Devices publish on {@code backend/<type>/<id>/<action>}
 * and listen on {@code device/<type>/<id>/<token>/<action>}. Settings come from {@code ./settings.properties}
 * (the simulator's file): {@code broker_host}, {@code broker_port}, and the login that devices must present,
 * {@code device_username} and {@code device_password} (all default to the simulator's defaults).
 */
public class MqttBackend extends AbstractInterceptHandler {

    private final ObjectMapper mapper = new ObjectMapper();
    private final Properties settings = new Properties();
    private final Server broker = new Server();

    /** Topic prefix {@code device/<type>/<id>/<token>/} of the device that spoke last; invokes go there. */
    private volatile String devicePrefix;

    public static void main(String[] args) throws IOException {
        MqttBackend backend = new MqttBackend();
        backend.start();
        backend.readInvokes(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private void start() throws IOException {
        File file = new File("settings.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        Properties config = new Properties();
        config.setProperty("host", settings.getProperty("broker_host", "localhost"));
        config.setProperty("port", settings.getProperty("broker_port", "1883"));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(config), Collections.singletonList(this));
        System.out.println("Broker listening on " + config.getProperty("host") + ":" + config.getProperty("port")
                + ". Type invokes as: actionId,cuType,cuId,instructionId");
    }

    /** Publishes each typed line as an invoke action to the device that spoke last. */
    private void readInvokes(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null;) {
            String[] fields = line.split(",");
            String prefix = devicePrefix;
            if (fields.length != 4 || prefix == null) {
                System.out.println("Needs a device that has spoken, and: actionId,cuType,cuId,instructionId");
                continue;
            }
            ObjectNode invoke = mapper.createObjectNode();
            invoke.put("actionId", fields[0].trim());
            invoke.put("cuType", fields[1].trim());
            invoke.put("cuId", fields[2].trim());
            invoke.put("instructionId", fields[3].trim());
            publish(prefix + "invoke", invoke);
        }
    }

    @Override
    public void onPublish(InterceptPublishMessage message) {
        try {
            String[] levels = message.getTopicName().split("/");
            if (levels[0].equals("backend") && levels.length > 3) {
                JsonNode json = mapper.readTree(message.getPayload().toString(StandardCharsets.UTF_8));
                System.out.println(message.getTopicName() + " " + json);
                if (json.hasNonNull("token")) {
                    devicePrefix = "device/" + levels[1] + "/" + levels[2] + "/" + json.get("token").asText() + "/";
                    if (levels.length == 4 && levels[3].equals("login")) {
                        answerLogin(devicePrefix, json);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            super.onPublish(message);
        }
    }

    /** Replies with the request's id, and an error when the login properties are not the configured ones. */
    private void answerLogin(String prefix, JsonNode request) {
        ObjectNode reply = mapper.createObjectNode();
        reply.put("requestId", request.path("requestId").asText());
        JsonNode properties = request.path("loginProperties");
        if (!settings.getProperty("device_username", "admin").equals(properties.path("mqtt.device.username").asText())
                || !settings.getProperty("device_password", "admin").equals(properties.path("mqtt.device.password").asText())) {
            reply.put("error", "Wrong device user name or password");
        }
        publish(prefix + "login", reply);
    }

    private void publish(String topic, JsonNode json) {
        System.out.println("> " + topic + " " + json);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(json.toString(), StandardCharsets.UTF_8)).build(), getID());
    }

    @Override
    public String getID() {
        return "mqtt-backend";
    }

    @Override
    public void onSessionLoopError(Throwable error) {
        error.printStackTrace();
    }
}
