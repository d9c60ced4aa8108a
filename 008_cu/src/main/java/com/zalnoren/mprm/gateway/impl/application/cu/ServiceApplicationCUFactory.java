package com.zalnoren.mprm.gateway.impl.application.cu;

import com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementEvent;
import com.zalnoren.mprm.gateway.appagent.ApplicationManagementListener;
import com.zalnoren.mprm.gateway.appagent.ServiceApplication;
import com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.StateVariableListener;
import org.welnetra.services.cu.spi.CUAdminCallback;
import org.welnetra.services.cu.spi.ControlUnitFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * This is an implementation of the ControlUnitFactory interface.
 * It retrieves information about managed-service applications and provides
 * functionality, querying and modifying the information.
 */
public class ServiceApplicationCUFactory implements ControlUnitFactory, ApplicationManagementListener {

    /**
     * managed-service control unit type name
     */
    public static final String CU_TYPE = "mprm.gwcu.service.application";

    /**
     * managed-service control unit version
     */
    public static final String CU_VERSION = "1.1.0";

    ////////////////////////////////
	//	  State Variables
	////////////////////////////////

    /**
     * identifier of the state variable of Integer type, containing the Application state
     */
    private static final String SV_STATE = "state";

    /**
     * identifier of the state variable of String type, containing the Application name
     */
    private static final String SV_NAME = "name";

    /**
     * identifier of the state variable of String type, containing the Service ID
     */
    private static final String SV_ID = "id";

    /**
     * identifier of the state variable of String type, containing the Application version
     */
    private static final String SV_VERSION = "version";

    /**
     * identifier of the state variable of String type, containing the Application description
     */
    private static final String SV_DESCRIPTION = "description";

    /**
     * identifier of the state variable, containing the Application properties
     */
    private static final String SV_PROPERTIES = "properties";

    /**
     * identifier of the state variable, containing the Application resources
     */
    private static final String SV_RESOURCES = "resources";

    /**
     * the valid 'stopped' state value
     */
    private static final Integer STATE_STOPPED = Integer.valueOf(String.valueOf(2));

    /**
     * the valid 'started' state value
     */
    private static final Integer STATE_STARTED = Integer.valueOf(String.valueOf(3));

    ////////////////////////////////
	//	  Actions
	////////////////////////////////

    /**
     * identifier of the action, starting the Service Application
     */
    private static final String ACTION_START = "start";

    /**
     * identifier of the action, stopping the Service Application
     */
    private static final String ACTION_STOP = "stop";

    /**
     * identifier of the action, installing new Service Application
     */
    private static final String ACTION_INSTALL = "$create.install";

    /**
     * identifier of the action, updating the Service Application
     */
    private static final String ACTION_UPDATE = "update";


    // callback to the ControlUnitAdmin
    private CUAdminCallback cuAdminCallback;

    // reference to the Application Management Service
    private ApplicationManagementAgent managementAgent;

    /**
     * the registration of the ApplicationManagementListener service,
     * which is required for getting events about application installations
     */
    private ServiceRegistration maListenerReg;


	/**
	 *	Starts the factory and registers it as an application management listener.
     *
     *  @param context the BundleContext
     *  @param mAgent the ApplicationManagementAgent service
	 */
	protected void start(BundleContext context, ApplicationManagementAgent mAgent) {
		// start and stop must alternate. A second start would overwrite the listener registration
		// kept for stop.
		this.managementAgent = mAgent;

        // start listening for changes in services
        this.maListenerReg = context.registerService(
                ApplicationManagementListener.class.getName(), this, null);
    }

    /**
     *  Cleans resources and stops receiving changes in application services
     */
	protected void stop() {
        // stop listening for changes in services
        maListenerReg.unregister();
        // Cleared, so stop must not run again before the next start.
        maListenerReg = null;

        // clear services reference
        this.managementAgent = null;
    }

    /////////////////////////////////
    // ControlUnitFactory support
    /////////////////////////////////

    /**
     * registers the Control Unit administration callback
     * This method is called before full service registration
     * @param cuAdminCallback the callback object
     */
    public void setControlUnitCallback(CUAdminCallback cuAdminCallback) {
        // event() casts this callback to ControlUnitListener and StateVariableListener, so the
        // object given here must implement both.
        this.cuAdminCallback = cuAdminCallback;
    }

	/**
	 *	Returns the Control Unit object for the given Control Unit id.
	 *
	 *	@param controlUnitID	the ID of the Control Unit
	 *	@return			the Control Unit object.
	 */
	public ControlUnit getControlUnit(String controlUnitID) {
		// check if there is such service
        // an exception will be thrown if not
        getService(controlUnitID);

        // Existence is checked only here. A FactoryCU that outlives its application gets
        // IllegalStateException from later queries and actions.
        return new FactoryCU(CU_TYPE, controlUnitID, this);
	}

	/**
	 *	Returns a list of Control Units IDs for the CU specified by given CU Type and ID.
	 *	In our case there aren't any parent control units.
	 */
    public String[] getControlUnits(String parentCUType, String parentCUID) {
        // Only the top-level query, with both arguments null, lists units. Because these units
        // have no parents, any parent filter yields null rather than an empty array.
        if (parentCUType == null && parentCUID == null) {
            return listControlUnits();
        } else {
            return null;
        }
    }

	/**
	 *	Returns a list of all Service Application IDs, existing on this gateway.
	 */
	public String[] listControlUnits() {
        // Null when the agent reports no application list.
        return getServiceIDs();
	}

	/**
	 *  The Service Application Control Unit has no 'finder' methods.
     *
     *  @param finderID The finder method identifier
     *  @param arguments The finder algorithm specification.
	 *
	 *  @return never returns normally.
	 *
     *  @throws Exception always, as there are no finder methods.
     *
	 *  @see ControlUnitFactory
     */
    public String[] findControlUnits(String finderID, Object arguments) throws Exception {
        // Thrown for every finder ID, including null.
        throw new IllegalArgumentException(CU_TYPE + " control units have no finder methods!");
    }

    /**
	 *	The Service Application Control Units are free-standing.
	 *      Thus, they has no parent control units.
	 */
    public String[] getParents(String childCUID, String parentCUType) {
        return null;
    }

	/**
	 *	Returns the State Variable with specified ID for Service Application, identified by given ID.
	 *  Throws an IllegalArgumentException if the state ID is unknown.
     *
     *  @param controlUnitID The Service ID of the service, which state is queried.
     *  The agent supports the following state variables:
     *
     *  <li> {@link #SV_STATE "state"}<br> - {@link Integer}, containing the service
     *  application state. Possible values are: 2 (stopped) and 3 (started).
     *
     *  @param stateVariableID The ID of the State Variable, which is queried
     *
	 *	@return	the state variable object
     *
     *  @throws IllegalArgumentException if given state variable is not supported
     *  by this control unit factory.
	 */
    public Object queryStateVariable(String controlUnitID, String stateVariableID) {
        // The lookup comes first, so an unknown unit ID gives IllegalStateException even when the
        // variable ID is also unknown. Even "id", which needs no application data, requires the
        // application to exist.
        ServiceApplication service = getService(controlUnitID);

        // Every branch except "id" and "state" casts to ServiceApplicationInfo, so the agent's
        // ServiceApplication objects must also implement that interface.
        if (SV_ID.equals(stateVariableID)) {
            // service ID
            return controlUnitID;

        } else if (SV_NAME.equals(stateVariableID)) {
            // name of the service
            return (((ServiceApplicationInfo)service).getName());

        } else if (SV_VERSION.equals(stateVariableID)) {
            // version of the service
            return (((ServiceApplicationInfo)service).getVersion());

        } else if (SV_DESCRIPTION.equals(stateVariableID)) {
            // description of the service
            return (((ServiceApplicationInfo)service).getDescription());
        } else if (SV_PROPERTIES.equals(stateVariableID)) {
            // properties of the Application
            return (((ServiceApplicationInfo)service).getProperties());

        } else if (SV_RESOURCES.equals(stateVariableID)) {
            // resources of the Application
            return (((ServiceApplicationInfo)service).getResources());

        } else if (SV_STATE.equals(stateVariableID)) {
            // start/stop status of the service
            return getServiceState(service);

        } else {
            // unknown state variable ID
            throw new IllegalArgumentException("Unknow state variable id: '" + stateVariableID + "'!");
        }
    }

	/**
	 *	Invokes operation on Application, identified by the specified ID, passing the argument(s).
     *
     *  The Service Application Control Unit supports following operations (actionIDs):
     *
     *  <li> {@link #ACTION_START "start"} - recieves no argument.
     *  (Starts the service).
     *
     *  <li> {@link #ACTION_STOP "stop"} - recieves no argument.
     *  (Stops the service).
     *
     *  <li> {@link #ACTION_UPDATE "update"} - recieves no argument.
     *  (Updates the specified service).
     *
     *  @param controlUnitID The Service ID of the service.
     *  @param actionID The ID of the operation, which is invoked
     *  @param argument The argument of the operation.
     *
	 *	@return	the result of the operation.
     *
     *  @throws Exception if invocation of remote action failed.
	 */
    public Object invokeAction(String controlUnitID, String actionID, Object argument) throws Exception {
        // An unknown unit ID fails with IllegalStateException before the action ID is examined.
        ServiceApplication service = getService(controlUnitID);

        if (ACTION_START.equals(actionID)) {
            // All three actions take no argument. Any non-null argument is rejected before the
            // application is touched.
            Utils.checkArguments(ACTION_START, argument);
            // start the service
            service.start(true);
        } else if (ACTION_STOP.equals(actionID)) {
            Utils.checkArguments(ACTION_STOP, argument);
            // stop the service
            service.stop(true);
        } else if (ACTION_UPDATE.equals(actionID)) {
            Utils.checkArguments(ACTION_UPDATE, argument);
            // update the control unit
            service.update(true);
        } else {
            throw new IllegalArgumentException("Unknown action id: '" + actionID + "'!");
        }
        // Actions report success only by not throwing; the result is always null.
        return null;
    }

    /**
     * Creates new service application, according to provided service ID,
     * and optionally starts the newly created control unit, if the specified flag is set.
     * Returns the service ID of the created control unit.
     *
     * @param constructorID The constructor ID, in this case "$create.install" is expected as operation ID
     * @param argument  Either the service ID (String), or an Object array, containing the service ID (String) on position 0 and auto-start flag (Boolean) on position 1.
     *
     * @return  the created control unit ID.
     *
     * @throws Exception if the execution of this method failed.
     */
	public String createControlUnit(String constructorID, Object argument) throws Exception {
		String serviceID;
		boolean autoStart;

        // "$create.install" is the only constructor; any other ID is rejected before anything is
        // installed.
        if (ACTION_INSTALL.equals(constructorID)) {

            // check if the required arguments are present
            if (argument == null || (argument instanceof Object[] &&
				((((Object[])(Object[])argument).length == 0) || ((Object[])(Object[])argument)[0] == null))) {
                
                throw new IllegalArgumentException("Missing serviceID argument!");
            }

            // Auto-start stays off for a plain String argument. For example, {"svc", Boolean.TRUE}
            // installs "svc" and then starts it.
            autoStart = false;

            // check if we have only service ID as argument
            if (argument instanceof String) {
                serviceID = (String)argument;
            } else {
                // we have additional arguments - create array with
                // argumants, located on specified positions
                Object[] arguments = ((Object[])(Object[])argument);
                serviceID = (String)arguments[0];

                if (arguments.length > 1 && arguments[1] != null) {
                    // boolean marking if app will be started after install
                    autoStart = (Boolean)arguments[1];
                }
            }

            // install the new service
            ServiceApplication serviceApp = managementAgent.install(serviceID, true);

            // When install returns null, no start is attempted and the requested ID is still
            // returned.
            if (serviceApp != null) {
                // start the service if enabled
                if (autoStart) {
                    serviceApp.start(true);
                }
            }

        } else {
            throw new IllegalArgumentException("Unknown constructor ID: '" + constructorID + "'!");
        }

        // The caller's ID is returned as given, not read back from the installed application.
        return serviceID;
    }

    /**
     * Uninstalls the existing service application, according to specified service ID.
     *
     * @param controlUnitID The service ID of the application
     *
     * @throws Exception if the execution of this method failed.
     */
	public void destroyControlUnit(String controlUnitID) throws Exception {
        // check if there is such service
        // an exception will be thrown if not
		ServiceApplication service = getService(controlUnitID);

        // uninstall the service
        service.uninstall(true);
    }

    /////////////////////////////////
	// Application Management Listener support
	/////////////////////////////////
    /**
     * This method is called when information about installed application is
     * received
     * 
     * @param event
     *            event object with required information
     */
	public void event(ApplicationManagementEvent event) {
		// The application info is read once and used by whichever event is forwarded.
		ServiceApplicationInfo serviceInfo = event.getApplication();
        int eventType = event.getEventType();
		// Only event types 3, 4, 5, 6 and 8 are forwarded; all others are ignored. Install and
		// uninstall become control unit events, while start, stop and update become state variable
		// changes. An update reports the application's new version under "version".
		if (eventType == 3){
            // application installed -> control unit created

            ((ControlUnitListener)cuAdminCallback).controlUnitEvent(
                    1,
                    CU_TYPE,
                    serviceInfo.getServiceID()
                    );

        } else if(eventType == 6) {
            // application uninstalled -> control unit destroyed

            ((ControlUnitListener)cuAdminCallback).controlUnitEvent(
                    2,
                    CU_TYPE,
                    serviceInfo.getServiceID()
                    );

        } else if(eventType == 4) {
            // application started

            ((StateVariableListener)cuAdminCallback).stateVariableChanged(CU_TYPE,
                    serviceInfo.getServiceID(), SV_STATE, STATE_STARTED);

        } else if(eventType == 5) {
            // application stopped

            ((StateVariableListener)cuAdminCallback).stateVariableChanged(CU_TYPE,
                    serviceInfo.getServiceID(), SV_STATE, STATE_STOPPED);

        } else if(eventType == 8) {
            // application updated

            ((StateVariableListener)cuAdminCallback).stateVariableChanged(CU_TYPE,
                    serviceInfo.getServiceID(), SV_VERSION, event.getApplication().getVersion());

        }
	}

	/**
	 * This method is called when an exception occurs during service application
	 * event processing.
	 * @param event	the serviceInfo for which processing failed
	 */
    public void handleException(ServiceApplicationInfo event, Exception e){
	}

	
    /////////////////////////////////
    // Utilities methods
    /////////////////////////////////

    /**
     * Returns the IDs of all applications installed in the
     * ApplicationManagementAgent.
     * 
     * @return the String array containing all available service IDs, or null
     * if the agent returns no application list.
     */
    private String[] getServiceIDs() {
        // Read from the agent on each call; no list is cached here.
        ServiceApplicationInfo[] services = managementAgent.getInstalledApplications();

        // A null list from the agent is passed on as null, not as an empty array.
        if (services == null) {
            return null;
        }

        // One ID per application, in the agent's order and with the agent's length.
        String[] result = new String[services.length];

        for (int i = 0; i < services.length; i++) {
            result[i] = services[i].getServiceID();
        }

        return result;
    }

    /**
     * Returns ServiceApplication object for application with the specified ID.
     * If there is no application with the given ID an exception is thrown.
     * 
     * @param serviceID the service identifier
     * @return the service application object
     * @throws IllegalStateException in case there is no application with
     * the given service ID
     */
    private ServiceApplication getService(String serviceID) {
        // Looked up on every call, so a unit is found only while the agent reports the application
        // as installed.
        ServiceApplication serviceApp =  managementAgent.getInstalledApplication(serviceID);

        // check if there is such service installed
        if (serviceApp == null) {
            // The same exception is used for an unknown unit by every query, action, destroy and
            // getControlUnit.
            throw new IllegalStateException("There is no service application with ID '"
                    + serviceID + "' installed!");
        }
        return serviceApp;
    }

    /**
     * Returns the service state
     * @param service the service application object
     * @return  the service state
     */
    private Integer getServiceState(ServiceApplication service) {

        // Boxed as an Integer, so a queried state has the same type as the STATE_STARTED and
        // STATE_STOPPED values sent with state change events.
        return Integer.valueOf(String.valueOf(service.getState()));
    }
}
