package com.zalnoren.mprm.gateway.impl.application.agent.activator;

import com.zalnoren.mbs.services.platform.PlatformStateListener;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePluginListener;
import com.zalnoren.mprm.gateway.impl.application.agent.ApplicationManagementAgentImpl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator of the application management agent bundle - it creates the
 * ApplicationManagementAgentImpl and registers it as ApplicationManagementAgent
 * service once the platform reaches custom state 1.
 */
public class Activator implements BundleActivator, PlatformStateListener {

	private BundleContext bc;
	private PlatformStateTracker platformStateTracker;
	private ServiceRegistration maRegistration; 
	private ServiceRegistration pStateListenerReg;
	private ApplicationManagementAgentImpl agent;
	
	/**
	 * Activation point of the bundle.
	 * @param context 
	 * 		- {@link BundleContext}
	 * @throws Exception 
	 * @see BundleActivator#start(BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		bc = context;
		// The agent is created before the listener is registered, so stateChanged never finds it
		// null.
		this.agent = new ApplicationManagementAgentImpl(bc);
        registerPStateListener();
	}
	
	/** 
	 * Deactivate point of the bundle.
	 * @throws Exception 
	 * @see BundleActivator#stop(BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The agent service is withdrawn first and the agent is stopped last, so the registry no
		// longer hands out the agent once it is stopped.
		if(maRegistration != null) {
			try {
				maRegistration.unregister();
			} catch (Exception ex) {
			}
			maRegistration = null;
		}
		
        unregisterPStateListener();
        
		this.agent.stop(bc);
	}
	
	public long getTimeout(int requestedState) {
		ApplicationManagementAgentImpl.debug("getTimeout ; " + requestedState);
		return 0; //default
	}
	
	public void stateChanged(int state) {
		ApplicationManagementAgentImpl.debug("stateChanged : " + state);
		
		// Only custom state 1 registers the agent. Other states are ignored, and leaving state 1
		// does not unregister it.
		if(state == 1) {
			
			// The guard stops a second registration if state 1 is reported more than once.
			if(this.maRegistration == null) {
				//register the agent as app management agent and bundle type plugin listener
				this.maRegistration = this.bc.registerService(new String[] {  
																			ApplicationManagementAgent.class.getName(),
																			BundleTypePluginListener.class.getName()
																		}, 
															  agent, 
															  null);
			}
		}

	}

	private void registerPStateListener() {
		if(this.pStateListenerReg == null) {
			
			ApplicationManagementAgentImpl.debug("registerPStateListener and request custom satte 1 !!!");
			
			// The listener is registered before the tracker opens. The tracker requests state 1
			// when it finds PlatformState, so the listener is already there to see the change.
			this.pStateListenerReg = this.bc.registerService(PlatformStateListener.class.getName(), this, null);
			this.platformStateTracker = new PlatformStateTracker(this.bc);
			this.platformStateTracker.open();
		}
	}
	
	private void unregisterPStateListener() {
		//release the listener
		if(this.platformStateTracker != null) {
			// The tracker is closed before the listener is unregistered, the reverse of the order
			// used when registering.
			this.platformStateTracker.close();
			this.platformStateTracker = null;
		}
		
		//unregister listener
		if(this.pStateListenerReg != null) {
			this.pStateListenerReg.unregister();
			this.pStateListenerReg = null;
		}
	}

}
