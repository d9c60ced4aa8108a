/*
 * Backend control unit proxy that passes the agent and application to the inherited init. It
 * registers each event listener as an OSGi EventListener service carrying an event type filter
 * property. addEventListener records an EventRegistrationBE,
 * EventRegistrationBE.removeEventListener drops it again, and down unregisters every recorded
 * service.
 */
package com.zalnoren.mprm.admin.impl.cup.be;

import com.zalnoren.mprm.admin.impl.cup.CUProxyImpl;
import com.zalnoren.mprm.admin.impl.cup.EventRegistration;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.cup.RemoteControlUnitAdminApplication;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Backend implementation of the <code>ControlUnitProxy</code> interface.
 * Deleg calls to the <code>ControlUnitAgent<code> object.
 */
public class CUProxyBE extends CUProxyImpl {

    private BundleContext bc;

    /**
     * Holds the EventRegistrationBE objects for services registered by this proxy.
     */
    private Vector eventRegistrations = new Vector();

    public CUProxyBE( BundleContext bc, ControlUnitAgent dataProxy, RemoteControlUnitAdminApplication cuApplication ) {
        this.bc = bc;
        init( dataProxy, cuApplication );
    }

    /**
     * Close all registered event listeners.
     */
    public void down(){
        // Holding the vector's own lock blocks concurrent addElement and removeElement while the
        // loop runs.
        synchronized(eventRegistrations) {
            for( int i = 0; i< eventRegistrations.size(); i++) {
                // Exceptions are swallowed per entry, so one failing unregister does not stop the
                // rest.
                try {
                    ((EventRegistrationBE)eventRegistrations.elementAt(i)).getServiceRegistration().unregister();
                }catch(Exception e){}
            }
        } 

    }

    /**
     * Add a new event listener.
     * @param eventType
     *    Event type filter.
     * @return EventRegistration
     *    The event registration returned allows later removal of the listener.
     */
    @Override
    public EventRegistration addEventListener( String eventType,  EventListener listener,  boolean rasOnly ) throws ManagementException {
        Hashtable props = new Hashtable(3);
        props.put("event.type.filter", eventType);
        // The listener's filter travels only as the event.type.filter service property.
        ServiceRegistration reg = bc.registerService(EventListener.class.getName(), listener, props);
        EventRegistration eventReg = new EventRegistrationBE( this, reg );
        eventRegistrations.addElement( eventReg );
        return eventReg;
    }

    /**
     * Called by EventRegistrationBE after it has unregistered its service.
     */
    protected void removeEventRegistration(EventRegistration reg ) {
        eventRegistrations.removeElement(reg);
    }

}
