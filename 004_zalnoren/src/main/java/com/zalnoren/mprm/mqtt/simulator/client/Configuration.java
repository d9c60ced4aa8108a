package com.zalnoren.mprm.mqtt.simulator.client;

import com.zalnoren.mprm.mqtt.simulator.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility for loading and obtaining settings for the MQTT simulator. If nothing is provided all the settings will be set
 * to default.
 */
public class Configuration {

    private static Properties settings = new Properties();

    private static String brokerHost;
    private static String brokerPort;
    private static String scheme;
    private static String username;
    private static String password;
    private static String qos;

    /**
     * Load all the settings from the provided properties file.
     */
    public static void loadProperties() {
        Log.debug("mqtt.simulator", "Loading settings .. ");
        InputStream settingsStream = null;
        try {
            File settingsFile = new File("settings.properties");

            settingsStream = new FileInputStream(settingsFile);
            settings.load(settingsStream);

            brokerHost = getSetting("broker_host");
            brokerPort = getSetting("broker_port");
            scheme = getSetting("scheme");
            username = getSetting("broker_username");
            password = getSetting("broker_password");
            qos = getSetting("qos");
        } catch (IOException e) {
            Log.debug("mqtt.simulator", e);
        }
        finally
        {
            if (settingsStream != null)
            {
                try
                {
                    settingsStream.close();
                }
                catch (IOException e)
                {
                    Log.debug("mqtt.simulator", e);
                }
            }
        }
    }

    /**
     * Get the host of the MQTT broker. If not found, default will be returned.
     * 
     * @return host of the MQTT broker
     */
    public static String getBrokerHost() {
        return brokerHost != null ? brokerHost : "localhost";
    }

    /**
     * Get the port of the MQTT broker. If not found, default will be returned.
     * 
     * @return port of the MQTT broker
     */
    public static String getBrokerPort() {
        return brokerPort != null ? brokerPort : "1883";
    }

    /**
     * Get the scheme of the MQTT broker. If not found, default will be returned.
     * 
     * @return scheme of the MQTT broker
     */
    public static String getScheme() {
        return scheme != null ? scheme : "tcp";
    }

    /**
     * Get the username used for connecting to the MQTT broker. If not found, default will be returned.
     * 
     * @return username for connecting to the broker
     */
    public static String getUsername() {
        return username != null ? username : "admin";
    }

    /**
     * Get the password used for connecting to the MQTT broker. If not found, default will be returned.
     * 
     * @return password for connecting to the broker
     */
    public static char[] getPassword() {
        return password != null ? password.toCharArray() : "admin".toCharArray();
    }

    /**
     * Get the QoS of the MQTT broker. If not found, default will be returned.
     * 
     * @return maximum level of QoS
     */
    public static int getQoS() {
        return qos != null ? Integer.parseInt(qos) : 0;
    }

    /**
     * Get property value by key.
     * 
     * @param key identifier of the property
     * @return value of the property
     */
    private static String getSetting(String key) {
        String setting = null;
        if (settings != null) {
            setting = settings.getProperty(key);
        }
        return setting;
    }

}
