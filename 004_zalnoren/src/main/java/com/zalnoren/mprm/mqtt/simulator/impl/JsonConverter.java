/*
 * Converts between Java objects and JSON text with Jackson, wrapping Jackson failures in
 * MqttSimulatorException. One static mapper, configured once when the class loads, serves both
 * directions.
 */
package com.zalnoren.mprm.mqtt.simulator.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalnoren.mprm.mqtt.simulator.MqttSimulatorException;

import java.io.IOException;

public final class JsonConverter {

    private static final ObjectMapper CONVERTER = new ObjectMapper();

    static {
        // Fields whose value is null are left out of the JSON rather than written as null, so a
        // resource with an unset token serializes without that key.
        CONVERTER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    public static String toJson(Object src) throws MqttSimulatorException {
        String json = null;
        try {
            json = CONVERTER.writerWithDefaultPrettyPrinter().writeValueAsString(src);
        } catch (JsonProcessingException e) {
            throw new MqttSimulatorException(e);
        }
        return json;
    }

    /**
     * readValue's IOException also covers JsonProcessingException, so both malformed and
     * unmappable JSON surface as MqttSimulatorException.
     */
    public static <T> T fromJson(String json, Class<T> destClass) throws MqttSimulatorException {
        T value = null;
        try {
            value = CONVERTER.readValue(json, destClass);
        } catch (IOException e) {
            throw new MqttSimulatorException(e);
        }
        return value;
    }

}
