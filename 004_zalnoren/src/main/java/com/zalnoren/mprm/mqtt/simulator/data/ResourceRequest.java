/*
 * Pairs an untyped resource object with an Action tag, both set only in the constructor; because
 * the resource is held as Object, the tag is its only type hint.
 */
package com.zalnoren.mprm.mqtt.simulator.data;

/**
 * Request for processing.
 */
public class ResourceRequest {

    private Object resource;
    private Action action;

    public enum Action {
        BASIC,
        LOGIN,
        SESSION,
        SETTINGS,
        TYPES,
        DATA;
    }

    public ResourceRequest(Object resource, Action action) {
        this.resource = resource;
        this.action = action;
    }

    public Object getResource() {
        return resource;
    }

    public Action getAction() {
        return action;
    }
}
