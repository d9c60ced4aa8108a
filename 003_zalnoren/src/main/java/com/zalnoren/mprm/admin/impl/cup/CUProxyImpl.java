package com.zalnoren.mprm.admin.impl.cup;

import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.event.EventListenerException;
import com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.cup.ControlUnitProxy;
import org.welnetra.services.cup.RemoteControlUnitAdminApplication;
import org.welnetra.services.cup.data.CUEventSubscription;
import org.welnetra.services.cup.data.HEventSubscription;
import org.welnetra.services.cup.data.SVEventSubscription;
import org.osgi.service.metatype.MetaTypeProvider;

/**
 * Internal representation of a control unit proxy. The object is used as mediator between the 
 * uplevel control unit proxy and the data sender that is responsible for passing requests to 
 * the remote back-end. This implementation is also responsible for converting subscriptions 
 * to eventListener registrations.
 *   
 */
public abstract class CUProxyImpl implements ControlUnitProxy, EventListener {
	
	/**
	 * Reference to the application that owns this proxy object 
	 */
	private RemoteControlUnitAdminApplication cuApplication;
	
	/**
	 * Back-end object used as a transmitter of requests to the remote control unit agent. 
	 */
	private ControlUnitAgent dataProxy;
	
	/**
	 * Currently opened subscriptions tied to the instance of this proxy object.
	 * Subscription ids are kept as keys.
	 */
	private Hashtable subscriptions;
	
	/*
	 * Pending requests buffer used to keep pending event requests. 
	 */
	private final Vector messages = new Vector();
	
	/**
	 * Meta types received from the remote back-end as XML, cached by control unit type.
	 */
	private final Hashtable xmlProvidedMetas = new Hashtable();
	
	/**
	 * Meta types received from the remote back-end as meta type providers, cached by control unit type.
	 */
	private final Hashtable mtpProvidedMetas = new Hashtable();
	
	Log log = new Log("SYSTEM.CU");
	
	/**
	 * Used as the instance id of the proxy's own meta type requests, so that
	 * processControlUnitMetaType can tell their replies apart and cache them without passing them
	 * to the application.
	 */
	private static final String privateMTPRequest = "privateProxyMTPRequest";
	
	/**
	 * Logs the proxy creation and sets application object information. 
	 * @param dataProxy the back-end specific data connector  
	 * @param cuApplication the application that holds this proxy 
	 */
	protected void init(ControlUnitAgent dataProxy, RemoteControlUnitAdminApplication cuApplication){
		dumpReq("Creating proxy: " + this);
		this.cuApplication = cuApplication;
		this.dataProxy = dataProxy;
		dumpReq("Proxy created: " + this);
	}
	
	/**
	 * The method should be used for converting back-end subscriptions to event listener 
	 * registrations.
	 * @param userName the registration id of the event listener
	 * @param eventListener the listener object receiving the subscription events
	 * @param filter registration flag passed by the subscription handling
	 * @return the registration object that is used as connection base for the events mediation 
	 * @throws ManagementException if any error occurs during the registering of the event listener
	 */
	public abstract EventRegistration addEventListener(final String userName, EventListener eventListener, boolean filter) throws ManagementException ;
	
	/**
	 * {@inheritDoc}
	 */
	public void close(){
		dumpReq("=========== CUPROXY.CLOSE ============");
		closeSubscriptions();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void createControlUnit(String instanceId, String cuType, String constructorId, Object constructorArgs){
		dumpReq("createControlUnit cuType->" + cuType + ", constructorId->" + constructorId + ", constructorArgs->" + constructorArgs);
		try {
				// If the message cannot be built, the error is only logged, nothing is queued, and
				// the caller is not told.
				Message m = DataSerialization.createCreateControlUnitMessage(instanceId, cuType, constructorId, constructorArgs);
				addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void destroyControlUnit(String instanceId, String cuType, String cuId) {
		dumpReq("destroyControlUnit cuType->" + cuType + ", cuId->" + cuId);
		try {
			Message m = DataSerialization.createDestroyControlUnitMessage(instanceId, cuType, cuId);
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void findControlUnits(String instanceId, String cuType, String finderId, Object finderArgs, int cuMode, String[] svNamesList, boolean parentInfo) {
		dumpReq("findControlUnits cuType->" + cuType + ", finderId->" + finderId + ", finderArgs->" + finderArgs + ", cuMode->" + cuMode + ", svNamesList->" + svNamesList + ", parentInfo->" + parentInfo);
		try {
			Message m = DataSerialization.createFindControlUnitsMessage(instanceId, cuType, finderId, finderArgs, cuMode, svNamesList, parentInfo);
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void getControlUnits(String instanceId, String cuType, String[] cuIds, int cuMode, String[] svNamesList, boolean parentInfo) {
		// Only the number of ids is logged, and null counts as 0.
		dumpReq("getControlUnits cuType->" + cuType + ", cuIds->" + (cuIds == null ? 0 : cuIds.length) + ", cuMode->" + cuMode + ", svNamesList->" + svNamesList + ", parentInfo->" + parentInfo);
		try {
			Message m = DataSerialization.createGetControlUnitsMessage(instanceId, cuType, cuIds, cuMode, svNamesList, parentInfo);
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void getSubControlUnits(String instanceId, String cuType, String parentType, String parentId, int cuMode, String[] svNamesList, boolean parentInfo) {
		dumpReq("getSubControlUnits cuType->" + cuType + ", parentType->" + parentType + ", parentId->" + parentId + ", cuMode->" + cuMode + ", svNamesList->" + svNamesList + ", parentInfo->" + parentInfo);
		try {
			Message m = DataSerialization.createGetSubControlUnitsMessage(instanceId, cuType, parentType, parentId, cuMode, svNamesList, parentInfo);
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void getControlUnitTypes(String instanceId) {
		dumpReq("getControlUnitTypes");
		try {
			Message m = DataSerialization.createGetControlUnitTypesMessage(instanceId);
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void getMetaType(String instanceId, String cuType) {
		dumpReq("getMetaType cuType->" + cuType);
		try {
			Message m = DataSerialization.createGetMetaTypeMessage(instanceId, cuType);
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void getMetaType(String instanceId, String cuType, boolean locale) {
		// The locale flag is ignored.
		getMetaType(instanceId, cuType);
	}

	/**
	 * {@inheritDoc}
	 */
	public void getIcon(String instanceId, String cuType, String ocdId, int size) {
		dumpReq("getIcon: cuType->" + cuType + " ocdId->" + ocdId);
		try {
			// Fetches and parses the meta type right away, outside the pending queue, so that the
			// cache lookup below can see whatever the reply stored.
			loadMTP(cuType);
			
			Message m = null;
			Object bufferedMetaData = null;
			// Only XML-provided meta types are resolved to an icon URL. Provider-based or missing
			// meta types fall back to a request by ocdId and size.
			if((bufferedMetaData = xmlProvidedMetas.get(cuType)) == null){
				m = DataSerialization.createGetIconMessage(instanceId, cuType, ocdId, size);
			} else {
				MTPProxy mtp = (MTPProxy)bufferedMetaData;
				OCDProxy ocd = (OCDProxy)mtp.getObjectClassDefinition(ocdId, null);
				ocd = getSubOCD(ocd, ocd, ocdId);
				String url = ocd.getIconURL(size);
				dumpReq("getIcon: found ocd->" + ocd.getID());
				dumpReq("getIcon: url->" + url);
				m = DataSerialization.createGetIconMessage(instanceId, cuType, url);
			}
			
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * Depth-first search of the nested definitions for ocdId. On a miss it returns defaultOCD, so
	 * the caller gets the top-level definition rather than null.
	 */
	private OCDProxy getSubOCD(OCDProxy defaultOCD, OCDProxy rootOCD, String ocdId){
		if(rootOCD.getID().equals(ocdId)){
			return rootOCD;
		}
		OCDProxy[] ocds = (OCDProxy[]) rootOCD.getObjectClassDefinitions();
		if(ocds == null){
			return defaultOCD;
		}
		for (int i = 0; i < ocds.length; i++) {
			OCDProxy nextOCD = getSubOCD(defaultOCD, ocds[i], ocdId);
			// A recursive call returns defaultOCD on a miss, so the id has to be checked again
			// before the search can stop.
			if(nextOCD.getID().equals(ocdId)){
				return nextOCD;
			}
		}
		return defaultOCD;
	}
	
	/**
	 * Loads the meta type definition for the provided control unit type id unless it is
	 * already cached locally.
	 * @param cuType the type of the control unit to fetch the MTP for
	 * @throws IOException if the meta type request cannot be created
	 */
	private void loadMTP(String cuType) throws IOException{
		// A hit in either cache skips the request. If a fetch fails, nothing is cached, so the
		// next call asks again.
		if(xmlProvidedMetas.containsKey(cuType) || mtpProvidedMetas.containsKey(cuType)){
			return;
		}
		String requsetId  = privateMTPRequest;
		Message msg = DataSerialization.createGetMetaTypeMessage(requsetId, cuType);
		Vector packet = new Vector(1);
		packet.addElement(msg);
		// Sent on its own rather than through addMessage, so messages already queued by the caller
		// stay pending.
		send(packet, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void invokeAction(String instanceId, String cuType, String cuId, String actionId, Object actionArgs) {
		dumpReq("invokeAction cuType->" + cuType + ", cuId->" + cuId + ", actionArgs->" + actionArgs);
		try {
			Message m = DataSerialization.createInvokeActionMessage(instanceId, cuType, cuId, actionId, actionArgs);
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void resetMessages(){
		dumpReq("=========== RESET MESSAGES ============");
		synchronized(messages){
			messages.clear();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void send() throws IOException{
		// Differs from sendSync only in the flag, which send only logs. Both return after every
		// reply has been read.
		send(false);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void sendSync() throws IOException{
		send(true);
	}
	
	/**
	 * Internal method that sends the pending messages to the remote back-end.
	 * The method should parse all messages from remote endpoint and 
	 * dispatch the arrived responses.
	 * @param sync behavior control parameter; it is only logged.
	 */
	private void send(boolean sync){
		Vector packet = fillMessages();
		send(packet, sync);
	}
	
	private void send(Vector packet, boolean sync){
		dumpReq("=========== SEND ============ sync: " + sync);
		if(packet == null){
			return;
		}
		
		// Each message is a separate request. If one fails or returns null, it is logged and the
		// rest are still sent.
		for (int i = 0; i < packet.size(); i++) {
			Message m = (Message)packet.elementAt(i);
			byte[] data = m.getData();
			InputStream result = null;
			try {
				result = dataProxy.processRequest(data);
			}catch(Exception e){
				log.error(e);
			}
			if(result != null){
				try{
					DataSerialization.readMessage(new DataInputStream(result), this);
				}catch (Exception e) {
					log.error(e);
				}
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void subscribe(String instanceId, String subscriptionId, CUEventSubscription cuSubscription, SVEventSubscription svSubscription, HEventSubscription hSubscription, Dictionary stateInterfaces){
		// Hashtable rejects null keys, so a missing id is stored and sent as "".
		if(subscriptionId == null){
			subscriptionId = "";
		}
		if(Boolean.getBoolean("cup.debug.req")){
			System.out.println("=========== NEW SUBSCRIPTION:" + subscriptionId + "  ===============");			
			System.out.println("cuSubscription->" + (cuSubscription != null) + ", svSubscription->" + (svSubscription != null) + ", stateInterfaces -> " + stateInterfaces);
			if(svSubscription != null){
				System.out.println("===> svSubscription.getTimeout() -> " + svSubscription.getTimeout());
				System.out.println("===> svSubscription.getListenerRegProps() -> " + svSubscription.getListenerRegProps());
				System.out.println("===> svSubscription.getExpiredEventsFilter() -> " + svSubscription.getExpiredEventsFilter());
			}
			if(cuSubscription != null){
				System.out.println("===> cuSubscription.getTimeout() -> " + cuSubscription.getTimeout());
				System.out.println("===> cuSubscription.getListenerRegProps() -> " + cuSubscription.getListenerRegProps());
				System.out.println("===> cuSubscription.getExpiredEventsFilter() -> " + cuSubscription.getExpiredEventsFilter());
				System.out.println("===> cuSubscription.receiveCUStates() -> " + cuSubscription.receiveCUStates());
				System.out.println("===> cuSubscription.receiveParentsInfo() -> " + cuSubscription.receiveParentsInfo());
			}
			if(hSubscription != null){
				System.out.println("===> hSubscription.getTimeout() -> " + hSubscription.getTimeout());
				System.out.println("===> hSubscription.getListenerRegProps() -> " + hSubscription.getListenerRegProps());
				System.out.println("===> hSubscription.getExpiredEventsFilter() -> " + hSubscription.getExpiredEventsFilter());
			}
			System.out.println("===================================================================");
		}
		
		// The table is created lazily because closeSubscriptions resets it to null, and a later
		// subscribe must be able to start over.
		synchronized(this){
			if(subscriptions == null){
				subscriptions = new Hashtable();
			}
			// no subscription data at all means the subscription is being closed
			if(cuSubscription == null && svSubscription == null && hSubscription == null){
				removeSubscription(subscriptionId);
			} else {
				// Hashtable.put replaces any entry with the same id.
				Subscription subscription = new Subscription(cuSubscription, svSubscription, hSubscription, stateInterfaces);
				addSubscription(subscriptionId, subscription);
				// the listener could not be registered, so no subscribe message is sent
				if(subscriptions.get(subscriptionId) != subscription){
					return;
				}
			}
		}
		
		try {
			Message m = DataSerialization.createSubscribeMessage(instanceId, subscriptionId, cuSubscription, svSubscription, hSubscription, stateInterfaces);
			addMessage(m);
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	/**
	 * Internal method that closes opened subscriptions when this proxy shall be 
	 * removed/abandoned but still has some persistent subscriptions.
	 */
	private synchronized void closeSubscriptions(){
		if(subscriptions == null || subscriptions.isEmpty()){
			return;
		}
		
		// Each open subscription is closed by the all-null form of subscribe. That removes its
		// listener and queues an unsubscribe message, using the subscription id as the instance id
		// as well.
		for(Enumeration e = subscriptions.keys(); e.hasMoreElements();) {
            String subscrId = (String)e.nextElement();
            subscribe(subscrId, subscrId, null, null, null, null);
		}
		// Set to null only after the loop, because subscribe removes entries from this table while
		// it runs.
		subscriptions = null;
		
		try {
			// Flushes every pending message, including requests queued before close, not only the
			// unsubscribe messages.
			send();
		} catch(Exception e) {
			log.error(e);
			dumpReq(e);
		}
	}
	
	private void addSubscription(String subscriptionId, Subscription subscription){
		try{
			// This proxy is the listener, so events for every subscription arrive through event().
			EventRegistration reg = addEventListener("mprm.systemcu.listener." + subscriptionId, this, true);
			subscription.reg = reg;
			// The entry is stored only after the listener registration succeeds, so every stored
			// subscription has a non-null reg.
			subscriptions.put(subscriptionId, subscription);
	    } catch(Exception e){
	    	log.error(e);
	    }
	}
	
	private void removeSubscription(String subscriptionId){
		try{
			Subscription subscription = (Subscription)subscriptions.remove(subscriptionId);
			if(subscription != null){
				subscription.reg.removeEventListener();
			}
	    } catch(Exception e){
	    	log.error(e);
	    }
	}
	
	/**
	 * Base implementation of the remote events processing. In fact it should be able to receive a 
	 * call from back-end responsible for arrived events regardless the subscriptions are related
	 * to SV events or CUs lifecycle changes.
	 * Event data is expected to be serialized response message 
	 */
	public void event(Event event) throws EventListenerException {
		
		// Event data must be a byte array holding a serialized response message. Any other type
		// makes this cast throw outside the try block.
		byte[] eventData = (byte[]) event.getEventData();
		try{
			DataSerialization.readMessage(new DataInputStream(new ByteArrayInputStream(eventData)), this);
		}catch (Exception e) {
			log.error(e);
		}
	}
	
	private void addMessage(Message m){
		synchronized(messages){
			messages.addElement(m);
		}
	}
	
	private Vector fillMessages(){
		Vector v = null;
		synchronized(messages){
			// Takes a copy and clears the queue under one lock. Messages added while the batch is
			// being sent go into the next batch and are not lost.
			v = (Vector) messages.clone();
			messages.clear();
		}
		// An empty batch becomes null, which makes send do nothing.
		if(v.isEmpty()){
			return null;
		}
		return v;
	}

	RemoteControlUnitAdminApplication getCuApplication() {
		return cuApplication;
	}
	
	/**
	 * XML takes precedence over metaTypeProvider. If both are null, nothing is cached and a null
	 * proxy is reported.
	 */
	void processControlUnitMetaType(String instanceId, String cuType, MetaTypeProvider metaTypeProvider, byte[] xml, Exception error){
		log.debug("------------> processControlUnitMetaType: " + cuType);
		MTPProxy mtpProxy = null;
		if(xml != null){
			log.debug("------------> processControlUnitMetaType: 1");
			ByteArrayInputStream bIn = new ByteArrayInputStream(xml);
			try {
				log.debug("------------> processControlUnitMetaType: 3");
				mtpProxy = new MTPProxy(this, cuType, true, new MetaTypeProviderInfo(bIn, false));
				log.debug("------------> processControlUnitMetaType: 4 " + mtpProxy);
				xmlProvidedMetas.put(cuType, mtpProxy);
			} catch(Exception ioe) {
				log.error(ioe);
				// A parse failure is reported only when no error came with the reply. Otherwise
				// the reply's own error is kept and the parse failure is just logged.
				if(error == null){
					error = ioe;
				}else {
					dumpReq(ioe);
				}
			}
		}else if(metaTypeProvider != null){
			log.debug("------------> processControlUnitMetaType: 2");
			// The provider must be a MetaTypeProviderInfo, or the cast throws.
			mtpProxy = new MTPProxy(this, cuType, false, (MetaTypeProviderInfo)metaTypeProvider);
			mtpProvidedMetas.put(cuType, mtpProxy);
		}
		// responses to the proxy's own meta type requests are only cached
		if(!privateMTPRequest.equals(instanceId)){
			getCuApplication().processControlUnitMetaType(instanceId, mtpProxy, error);
		}
	}
	
	
	/**
	 * Sent immediately, outside the pending queue, with an empty instance id. A failed request
	 * returns null instead of throwing.
	 */
	InputStream requestIcon(String cuType, String url) throws IOException{
		Message iconMessage = DataSerialization.createGetIconMessage("", cuType, url);
		InputStream in = null;
		try {
			in = dataProxy.processRequest(iconMessage.getData());
		}catch(Exception e){}
		return in == null ? null : DataSerialization.readIconMessage(new DataInputStream(in));
	}
	
	/**
	 * Same as the URL variant, but the icon is addressed by ocdId and size.
	 */
	InputStream requestIcon(String cuType, String ocdId, int size) throws IOException{
		Message iconMessage = DataSerialization.createGetIconMessage("", cuType, ocdId, size);
		InputStream in = null;
		try {
			in = dataProxy.processRequest(iconMessage.getData());
		}catch(Exception e){}
		return in == null ? null : DataSerialization.readIconMessage(new DataInputStream(in));
	}
	
	private static void dumpReq(String s){
		Log.debug("SYSTEM.CU.Req", s);
	}
	
	private static void dumpReq(Throwable t){
		Log.error("SYSTEM.CU.Req", t);
	}

	/**
	 * Always returns 1, whatever the agent's real state is.
	 */
	public int getRemoteAgentState() {
		return 1;
	}
}
