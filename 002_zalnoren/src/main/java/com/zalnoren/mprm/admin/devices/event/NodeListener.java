package com.zalnoren.mprm.admin.devices.event;

/**
 * Receives the events of the node it was added to with Node.addListener.
 */
public interface NodeListener {

    public void nodeEvent(NodeEvent event);
}
