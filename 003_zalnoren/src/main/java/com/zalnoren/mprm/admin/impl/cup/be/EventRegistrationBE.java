package com.zalnoren.mprm.admin.impl.cup.be;

import com.zalnoren.mprm.admin.impl.cup.EventRegistration;

import org.osgi.framework.ServiceRegistration;

/**
 * Backend implementation of the <code>EventRegistration</code> interface. 
 * Uses <code>ServiceRegistration</code> object internaly.
 */
public class EventRegistrationBE implements EventRegistration {

    private CUProxyBE control;

    private ServiceRegistration reg;

    public EventRegistrationBE( CUProxyBE control, ServiceRegistration reg ) {
        this.control = control;
        this.reg = reg;
    }

    /**
     * Remove a event listener specified by this Event Registration.
     */
    public void removeEventListener()
    {
        // Unregister comes first. If it throws, the entry stays in the proxy's list and the
        // exception is swallowed, so this method never fails.
        try {
            reg.unregister();
            control.removeEventRegistration(this);
        }catch( Exception e ) {

        }
    }

    /**
     * down() uses this to unregister every listener still listed.
     */
    public ServiceRegistration getServiceRegistration() {
        return reg;
    }
}
