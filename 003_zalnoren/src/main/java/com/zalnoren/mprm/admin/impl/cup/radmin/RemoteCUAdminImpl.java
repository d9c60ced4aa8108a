package com.zalnoren.mprm.admin.impl.cup.radmin;

import com.zalnoren.mprm.debug.Log;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.HierarchyListener;
import org.welnetra.services.cu.StateVariableListener;
import org.welnetra.services.cup.data.CUEventSubscription;
import org.welnetra.services.cup.data.ControlUnitInfo;
import org.welnetra.services.cup.data.HEventSubscription;
import org.welnetra.services.cup.data.SVEventSubscription;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;
import org.osgi.service.metatype.MetaTypeProvider;

/**
 * Forwards control unit operations to AdminProxy. Keeps listener subscriptions keyed by ids from
 * proxy.mkId, so that incoming events can be routed back to the right listener. Type and metadata
 * queries go to MetaDataManipulator.
 */
public class RemoteCUAdminImpl implements RemoteCUAdmin {

	/** default logger */
	Log log = new Log("SYSTEM.CU.ADMIN");
	
	/** Provides the control protocol */ 
	AdminProxy proxy;
	
	/** cache providing object */
	private CUCache cache;
	
	/** metadata providing object */
	private MetaDataManipulator md;
	/** stores the active control unit listeners */
	private Hashtable cuListeners = new Hashtable();
	/** stores the active state variable listeners */
	private Hashtable svListeners = new Hashtable();
	/** stores the active hierarchy listeners */
	private Hashtable hListeners = new Hashtable();

	/**
	 * Method used by the Control unit administrator factory.
	 * Initializes the administrator 
	 * @param proxy
	 */
	protected void init(AdminProxy proxy){
		// md needs this admin, so it is created before setCUAdmin hands the admin to the proxy.
		this.proxy = proxy;
		md = new MetaDataManipulator(this);
		proxy.setCUAdmin(this);
	}
	
	/**
	 * Closes the cache before the proxy.
	 */
	public void close(){
		if (cache != null){
			cache.close();
		}
		
		proxy.close();
	}
	
	public String createControlUnit(String controlUnitType, String constructorId, Object arguments) throws Exception {
		return proxy.createControlUnit(controlUnitType, constructorId, arguments);
	}

	public void destroyControlUnit(String controlUnitType, String controlUnitId) throws Exception {
		proxy.destroyControlUnit(controlUnitType, controlUnitId);
	}
	
	public String[] findControlUnits(String cuType, String finderId, Object arguments) throws Exception {
		return proxy.findControlUnits(cuType, finderId, arguments);
	}

	/**
	 * When a cache exists, only the cached state interface and parent info are requested. A null
	 * answer removes the unit from the cache. Otherwise a new handle is returned on each call.
	 */
	public ControlUnit getControlUnit(String controlUnitType, String controlUnitId){
		
		String [] stateInterface = null;
		boolean reqParentInfo = false;
		if (cache != null){
			stateInterface = cache.getInterface(controlUnitType);
			reqParentInfo = cache.reqParentInfo(controlUnitType); 
		}
		
		ControlUnitInfo cu = requestCU(controlUnitType, controlUnitId, stateInterface, reqParentInfo);
		
		if (cu == null ){
			if (cache != null) cache.removeCU(controlUnitType, controlUnitId);
			return null;
		}
		
		if (cache != null) cache.addCU(cu);
		//return control unit;
		return new ControlUnitImpl(this, controlUnitType, controlUnitId);
	}

	/**
	 * Requests the control unit from the remote owner.
	 * @param controlUnitType Type of the control unit 
	 * @param controlUnitId Id of the control unit
	 * @param stateInterface State interface to be provided for the control unit.
	 * @param parentInfo if true also the parent control units are provided along with they state interface 
	 * @return Information about the control unit.
	 */
	ControlUnitInfo requestCU(String controlUnitType, String controlUnitId, String[] stateInterface, boolean parentInfo){
		return proxy.getControlUnit(controlUnitType, controlUnitId, stateInterface, parentInfo);
	}
	
	/**
	 * Used from the control unit impl. when cache is not active.
	 * @param cuType Type of the control unit
	 * @param cuId Id of the control unit
	 * @param varId
	 * @return Value of the state variable
	 */
	Object requestSV(String cuType, String cuId, String varId){
		// Requests only the one variable, without parent info. An unknown unit and a missing
		// variable both raise IllegalArgumentException. The "<<NULL>>" marker lets a stored null
		// be told apart from a missing variable.
		ControlUnitInfo info = proxy.getControlUnit(cuType, cuId, new String[]{varId}, false);
		if (info == null){
			throw new IllegalArgumentException("Control unit type:"+cuType+" id:"+cuId+" not found.");
		}
		
		Object result = null;
		if (info.getStateVaraibles() != null){
			result = info.getStateVaraibles().get(varId);
		}
		if (result == null){
			throw new IllegalArgumentException(
					"Control unit type:"+cuType + " id:"+cuId + " has no state variable:" +varId);
		}
		// marker used by the remote side for a null value
		if (result.equals("<<NULL>>")){
			result = null;
		}
		return result;
	}

	/**
	 * Method used by the MetaDataManipulator.
	 * @return List with control unit types and their versions
	 */
	String[][] requestCUTypes(){
		return proxy.getControlUnitTypes();
	}
	
	/**
	 * Requests the metadatas corresponding to 
	 * cuTypes to be retrieved from the remote owner.
	 * @param cuTypes Types of interested control units.
	 * @return Hashtable with MetaTypeProvider's corresponding to list of cuTypes.
	 * @throws Exception
	 */
	Hashtable requestMetadatas(String[] cuTypes) throws Exception {
		return proxy.getMetadatas(cuTypes);
	}

	/**
	 * retrieves metadata for only the one type.
	 * @param cuType Type of control unit for which the metadatas will be requested.
	 * @return MetaTypeProvider corresponding to type.
	 */
	MetaTypeProvider requestMetadata(String cuType) throws Exception {
		return proxy.getMetadata(cuType);
	}
	
	/**
	 * Method for the remote owner to administer metadata
	 * @param cuType
	 * @return Metadata for the control unit 
	 */
	public MetaTypeProvider getMetadata(String cuType) throws Exception {
		// Only cuType is checked here.
		nullCheck(cuType, "cuType");	
		return md.getMetadata(cuType);
	}

	/**
	 * Method for the remote owner to administer metadata
	 * @return Array containing all control unit types.
	 */
	public String[] getControlUnitTypes(){
		return md.getControlUnitTypes();
	}
	
	/**
	 * Method for the remote owner to administer metadata
	 * @param controlUnitType
	 * @return Returns control unit type version
	 */
	public String getControlUnitTypeVersion(String controlUnitType) {
		return md.getControlUnitTypeVersion(controlUnitType);
	}
	
	/**
	 * Method for the remote owner to administer metadata.
	 * @param subCUType Sub control unit type.
	 * @param subCUId Sub control unit id.
	 * @param parentType Type of the control units parents. 
	 * @return Parent control units ID's where the control unit is linked.
	 */
	public String[] getParentControlUnits(String subCUType, String subCUId, String parentType){
		if (cache != null){
			return cache.getParentControlUnits(subCUType, subCUId, parentType);
		}
		
		// Without a cache, the unit is fetched with parent info. Its parents are then filtered by
		// parentType.
		CUInfo cuInfo = new CUInfo(requestCU(subCUType, subCUId, null, true));
		
		ControlUnitInfo[] parents = cuInfo.getParentsInfo(); 
		return CUCache.getCuIds(parents, parentType);
	}
	
	/**
	 * Method for the remote owner to administer metadata.
	 * @param subCUType Sub control unit type.
	 * @return Parent control units type for a certain type.
	 */
	public String[] getParentControlUnitTypes(String subCUType){
		return md.getParentControlUnitTypes(subCUType);
	}
	
	/**
	 * Method for the remote owner to administer metadata.
	 * @param parentControlUnitType Parent control unit type.
	 * @return Type of the sub control units of the parent.
	 */
	public String[] getSubControlUnitTypes(String parentControlUnitType){
		return md.getSubControlUnitTypes(parentControlUnitType);
	}
	
	/**
	 * Method for the remote owner to administer hierarchy.
	 * @param parentCUType Parent control unit type.
	 * @param parentCUId Parent control unit id.
	 * @param subCUType Sub control units type.
	 * @return Sub control units ID's linked to a certain parent.
	 */
	public String[] getSubControlUnits(String parentCUType, String parentCUId, String subCUType){
		return proxy.getSubControlUnits(parentCUType, parentCUId, subCUType);
	}

	/**
	 * Method for the remote owner to invoke control unit actions.
	 * @param cuType Type of the control unit.
	 * @param cuId Id of the control unit.
	 * @param actionId Id of the action to be invoked
	 * @param arguments Arguments for the action. Should follow the action specification. 
	 * @return Result from the action invocation 
	 * @throws Exception
	 */
	public Object invokeAction(String cuType, String cuId, String actionId, Object arguments) throws Exception {	
		return proxy.invokeAction(cuType, cuId, actionId, arguments);
	}

	public Object queryStateVariable(String cuType, String cuId, String varId){
		if (cache != null){
			return cache.getSV(cuType, cuId, varId);
		}
		
		// Raises IllegalArgumentException when the unit or the variable is not found.
		return requestSV(cuType, cuId, varId);
	}
	
	/**
	 * Cache definition is not supported; the call does nothing.
	 * @param cacheSize the size of the cache to be created
	 * @param cuTypesFilter the interface to be held by the cache
	 * @param svListenerProps properties to be included in state var listener
	 * @throws Exception
	 */
	public void defineCache(int cacheSize, String cuTypesFilter, Dictionary svListenerProps) throws Exception{
	}
	
	/**
	 * shallow copy of dictionary 
	 */
	private Dictionary cloneDict(Dictionary dict){
		// A copy, so the removes done during registration never touch the caller's dictionary.
		// Keys and values are shared, not copied.
		if ( dict == null) return null;
		Hashtable res = new Hashtable();
		Enumeration e = dict.keys();
		while(e.hasMoreElements()){
			Object key = e.nextElement();
			res.put(key, dict.get(key));
		}
		return res;
	}

	/**
	 * Registering the same listener again first drops its earlier subscriptions, so each listener
	 * holds at most one. Listeners are matched with equals.
	 */
	public void registerControlUnitListener(ControlUnitListener l, Dictionary listenerProps) throws Exception {		
		nullCheck(l, "ControlUnitListener");
		unregisterControlUnitListener(l);
		
		Dictionary props = cloneDict(listenerProps);
		
		String subscriptionId = proxy.mkId();
		cuListeners.put(subscriptionId, l);
		String expiredFilter = null;
		long timeout = 0;
		
		if (props != null){
			// The two remote-only keys are taken out before the remaining properties go into the
			// subscription. The timeout stays 0 when the key is absent or not a Long, because the
			// resulting exception is ignored.
			expiredFilter = (String)props.remove("mbs.control.remote.event.expired");
			try{
				Long t = (Long)props.remove("mbs.control.remote.event.timeout");
				timeout = t.longValue();
			}catch (Exception ignore) {}
		}
		
		CUEventSubscription cuSubscription = 
			new CUEventSubscription(props, expiredFilter, timeout, false, false);
		
		proxy.subscribe(subscriptionId, cuSubscription, null, null);
	}

	/**
	 * Follows the same rules as registerControlUnitListener, for state variable events.
	 */
	public void registerStateVariableListener(StateVariableListener l, Dictionary listenerProps) throws Exception {
		nullCheck(l, "StateVariableListener");
		unregisterStateVariableListener(l);
		
		Dictionary props = cloneDict(listenerProps);
		
		// The listener is stored under the new id so that processStateVariableChanged can find it.
		String subscriptionId = proxy.mkId();
		svListeners.put(subscriptionId, l);
		String expiredFilter = null;
		long timeout = 0;
		
		if (props != null){
			expiredFilter = (String)props.remove("mbs.control.remote.event.expired");
			try{
				Long t = (Long)props.remove("mbs.control.remote.event.timeout");
				timeout = t.longValue();
			}catch (Exception ignore) {}
		}
		
		SVEventSubscription svSubscription = 
			new SVEventSubscription(props, expiredFilter, timeout);
		
		proxy.subscribe(subscriptionId, null, svSubscription, null);
	}

	/**
	 * Subscribing an id with all three subscriptions null is the call used here to cancel it on
	 * the proxy. Every id whose listener equals l is cancelled.
	 */
	public void unregisterControlUnitListener(ControlUnitListener l) throws Exception {
		Enumeration e = cuListeners.keys();
		String subsciprtionId;
		while(e.hasMoreElements()){
			subsciprtionId =(String)e.nextElement(); 
			if (cuListeners.get(subsciprtionId).equals(l)){
				proxy.subscribe(subsciprtionId, null, null, null);
				cuListeners.remove(subsciprtionId);
			}
		}
	}

	public void unregisterStateVariableListener(StateVariableListener l) throws Exception {
		Enumeration e = svListeners.keys();
		String subsciprtionId;
		while(e.hasMoreElements()){
			subsciprtionId =(String)e.nextElement(); 
			if (svListeners.get(subsciprtionId).equals(l)){
				proxy.subscribe(subsciprtionId, null, null, null);
				svListeners.remove(subsciprtionId);
			}
		}
	}

	/**
	 * Follows the same rules as registerControlUnitListener, for hierarchy events.
	 */
	public void registerHierarchyListener(HierarchyListener l, Dictionary listenerProps) throws Exception {
		nullCheck(l, "HierarchyListener");
		unregisterHierarchyListener(l);
		
		Dictionary props = cloneDict(listenerProps);
		
		String subscriptionId = proxy.mkId();
		hListeners.put(subscriptionId, l);
		String expiredFilter = null;
		long timeout = 0;
		
		if (props != null){
			expiredFilter = (String)props.remove("mbs.control.remote.event.expired");
			try{
				Long t = (Long)props.remove("mbs.control.remote.event.timeout");
				timeout = t.longValue();
			}catch (Exception ignore) {}
		}
		
		HEventSubscription hSubscription = 
			new HEventSubscription(props, expiredFilter, timeout);
		
		proxy.subscribe(subscriptionId, null, null, hSubscription);
	}

	public void unregisterHierarchyListener(HierarchyListener l) throws Exception {
		Enumeration e = hListeners.keys();
		String subsciprtionId;
		while(e.hasMoreElements()){
			subsciprtionId =(String)e.nextElement(); 
			if (hListeners.get(subsciprtionId).equals(l)){
				proxy.subscribe(subsciprtionId, null, null, null);
				hListeners.remove(subsciprtionId);
			}
		}
	}

	/**
	 * Method for the proxy to pass state variable changed event.
	 */
	public void processStateVariableChanged(String subscriptionId, String controlUnitType, String controlUnitId, String varId, 
										  Object value){
														
		// This reserved id carries the cache's own events. They go straight to the cache and never
		// to svListeners.
		if ("cu.admin.cache.events".equals(subscriptionId)){
			cache.processStateVarEvent(controlUnitType, controlUnitId, varId, value);
			return;
		}
		
		// Events for an id with no listener registered here are dropped.
		StateVariableListener l = (StateVariableListener) svListeners.get(subscriptionId);
		if (l != null) l.stateVariableChanged(controlUnitType, controlUnitId, varId, value);
	}

	/**
	 * Method for the proxy to pass control unit event.
	 */
	public void processControlUnitEvent(String subscriptionId, int eventType, ControlUnitInfo  cuInfo){

		ControlUnitListener l = (ControlUnitListener) cuListeners.get(subscriptionId);
		if (l != null) l.controlUnitEvent(eventType, cuInfo.getType(), cuInfo.getId());
	}

	/**
	 * Method for the proxy to pass hierarchy changed event.
	 */
	public void processHierarchyChanged(String subscriptionId, int eventType, 
										String subCuType, String subCuId,
										String parentCuType, String parentCuId)
	{
		
		HierarchyListener l = (HierarchyListener) hListeners.get(subscriptionId);
		if (l != null) l.hierarchyChanged(eventType, subCuType, subCuId, parentCuType, parentCuId);
	}
	
	/**
	 * if obj == null throws IllegalArgumentException 
	 */
	private void nullCheck(Object obj, String paramName){
		if (obj == null){
			throw new IllegalArgumentException("Null passed as value of: "+paramName);
		}
	}
	
	/**
	 * Logs error message
	 */
	protected void log(Exception e){
		log.error(e);
	}

	/**
	 * Logs warning message
	 */
	protected void logWarning (String msg){
		// Warnings are written at debug level, with a marker prefix.
		log.debug(" {WARNING} " + msg);
	}

}
