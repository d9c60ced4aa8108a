package com.zalnoren.mprm.gateway.impl.application.cu;

import com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent;

import java.util.Hashtable;

import org.welnetra.services.cu.spi.ControlUnitFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Bundle activator that also customizes the agent tracker. The control unit factory service is
 * registered only while one ApplicationManagementAgent is bound. It is moved to another tracked
 * agent when the bound one goes away.
 */
public class Activator implements BundleActivator, ServiceTrackerCustomizer {

    // ServiceTracker listening for the ApplicationManagementAgent service
    private ServiceTracker agentTracker;

    // the bundle context
	private BundleContext context;

    // the referenced application management agent
    private ApplicationManagementAgent managementAgent;

    // the ControlUnitFactory implementation for Service Application objects
    private ServiceApplicationCUFactory serviceCUFactory;

    // the registration of the Service Application Control Unit Factory
    private ServiceRegistration cuFactoryReg;

	public void start(BundleContext context) {
		// Stored before the tracker opens, because open() may call addingService on this thread
		// and that method needs the context.
		this.context = context;

        // Track the ApplicationManagementAgent service
        agentTracker = new ServiceTracker(context, ApplicationManagementAgent.class.getName(), this);
        // Agents that are already registered may be delivered to addingService before open()
        // returns.
        agentTracker.open();
    }

	public void stop(BundleContext context) {
        // remove the ControlUnitFactory service
        agentTracker.close();
        // Closing the tracker reports each tracked agent to removedService, which unregisters the
        // factory service of the bound agent.
        agentTracker = null;
        // Dropping the factory means the next start builds a new one.
        serviceCUFactory = null;
	}


    /////////////////////////////////
    // ServiceTrackerCustomizer support
    /////////////////////////////////
	public Object addingService(ServiceReference reference) {
		// Every agent is fetched and returned so the tracker keeps it. Only the first one is
		// bound; the others wait as replacements for removedService.
		ApplicationManagementAgent service = (ApplicationManagementAgent)
			context.getService(reference);

        if (managementAgent == null) {
            managementAgent = service;
            registerControlUnitFactories();
        }
        return service;
    }

    /**
     * This method is called from ServiceTracker when the service is modified
     *
     * @param reference The referenced ApplicationManagementAgent
     * @param   service   The ApplicationManagementAgent, returned by addingService()-method
     */
    public void modifiedService(ServiceReference reference, Object service) {
        // there is nothing to do in this case, as our service remains the same
    }

    /**
     * This method is called from ServiceTracker when the service is removed
     *
     * @param ref The referenced ApplicationManagementAgent
     * @param   service   The ApplicationManagementAgent
     */
    public void removedService(ServiceReference ref, Object service) {
        // Reference comparison: the removal of a spare agent only releases it.
        if (managementAgent != service) {
            // this is not the service that we use
            context.ungetService(ref);
            return;
        }

        //unregister the ControlUnitFactory service, because it might use our agent
        unregisterControlUnitFactories();
        context.ungetService(ref);

        //get another available ApplicationManagementAgent
        managementAgent = (ApplicationManagementAgent)agentTracker.getService();

        // With no other agent tracked, the factory stays unregistered until addingService binds a
        // new one.
        if (managementAgent != null) {

            //register again
            registerControlUnitFactories();
        }
    }

    /**
     * The ServiceApplicationCUFactory must be registered,
     * for instance when the ApplicationManagementAgent service
     * is available, and unregistered when the service is lost.
     */
    private void registerControlUnitFactories() {
        // The factory object is reused across agent switches; only its agent reference and
        // listener registration are renewed.
        if (serviceCUFactory == null) {
            serviceCUFactory = new ServiceApplicationCUFactory();
        }

        //start the control unit factory and register the application listener
        serviceCUFactory.start(context, managementAgent);

        //register the ControlUnitFactory service
        cuFactoryReg = registerControlUnitFactory(
                serviceCUFactory, ServiceApplicationCUFactory.CU_TYPE, ServiceApplicationCUFactory.CU_VERSION);

    }

    /**
     * This method unregisters the service application control unit stuff
     */
    private void unregisterControlUnitFactories() {
        //unregister the ControlUnitFactory service
        cuFactoryReg.unregister();
        // The ControlUnitFactory service is withdrawn before the factory drops its agent, so the
        // service is never exposed without one.
        serviceCUFactory.stop();
    }


    private ServiceRegistration registerControlUnitFactory(ControlUnitFactory factory,
                                                            String controlUnitType,
                                                            String version) {

        @SuppressWarnings("unchecked")
		Hashtable properties= new Hashtable(2, (float) 1.0);
        properties.put("mbs.control.type", controlUnitType);
        properties.put("mbs.control.version", version);

        // The returned registration is kept so unregisterControlUnitFactories can withdraw exactly
        // this service.
        return context.registerService(ControlUnitFactory.class.getName(), factory, properties);
    }
}
