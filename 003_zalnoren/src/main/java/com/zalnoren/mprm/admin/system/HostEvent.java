package com.zalnoren.mprm.admin.system;

/**
 * Stores information for changes in the state of particular Backend Server
 * Host.
 */
public class HostEvent {

    /**
     * The associated Host id.
     */
    protected String hostId;

    /**
     * The state of the HOST
     */
    protected int state;

    /**
     * Leaves hostId null and state 0, and 0 equals BackendServerHost.STATE_STARTING.
     */
    public HostEvent() {
    }

    /**
     * Constructs an HostEvent with particular hostId and state.
     * @param $hostId associated with this HostEvent.
     * @param $state associated with this HostEvent.
     */
    public HostEvent(String $hostId, int $state) {
        this.hostId = $hostId;
        this.state = $state;
    }

    /**
     * Obtains the state field.
     * @return state associated with this HostEvent.
     */
    public int getState() {
        return this.state;
    }

    /**
     * Obtains the host Id connected to this particular event.
     * @return hostId field.
     */
    public String getHostId() {
        return hostId;
    }

    /**
     * @return string representation
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(50);
        // The identity hash code tells apart events with equal host and state, for example
        // HostEvent[123]{hostId=h1, state=8}.
        sb.append("HostEvent[").append(this.hashCode());
        sb.append("]{hostId=").append(this.getHostId());
        sb.append(", state=").append(this.getState()).append('}');
        return sb.toString();
    }

}
