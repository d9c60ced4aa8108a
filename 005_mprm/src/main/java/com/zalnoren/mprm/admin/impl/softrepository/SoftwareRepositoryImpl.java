package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.ClientBundleEvent;
import com.zalnoren.mprm.admin.softrepository.ClientBundleRequirement;
import com.zalnoren.mprm.admin.softrepository.Component;
import com.zalnoren.mprm.admin.softrepository.Composition;
import com.zalnoren.mprm.admin.softrepository.ConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.DefinedTypeEvent;
import com.zalnoren.mprm.admin.softrepository.ExternalBundleInfo;
import com.zalnoren.mprm.admin.softrepository.IdentifiedBundleInfo;
import com.zalnoren.mprm.admin.softrepository.ImportFileType;
import com.zalnoren.mprm.admin.softrepository.ImportSession;
import com.zalnoren.mprm.admin.softrepository.RequirementValue;
import com.zalnoren.mprm.admin.softrepository.ResourceEvent;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepository;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryListener;
import com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult;
import com.zalnoren.mprm.admin.softrepository.task.RepositoryTask;
import com.zalnoren.mprm.admin.softrepository.task.TaskEvent;
import com.zalnoren.mprm.admin.softrepository.task.TaskListener;
import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.event.EventListenerException;
import com.zalnoren.mprm.backend.radmin.softrepository.SoftwareRepositoryServer;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.softrepository.CapabilitiesExt;
import com.zalnoren.mprm.data.softrepository.ClientBundleEventInfo;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.data.softrepository.ComponentInfo;
import com.zalnoren.mprm.data.softrepository.CompositionEventInfo;
import com.zalnoren.mprm.data.softrepository.ConcreteBundleTypeInfo;
import com.zalnoren.mprm.data.softrepository.DefinedTypeEventInfo;
import com.zalnoren.mprm.data.softrepository.FinishedTaskInfo;
import com.zalnoren.mprm.data.softrepository.IdentifiedInfo;
import com.zalnoren.mprm.data.softrepository.ImportBundleInfo;
import com.zalnoren.mprm.data.softrepository.ImportFileTypeInfo;
import com.zalnoren.mprm.data.softrepository.LocaleDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.LocaleInfo;
import com.zalnoren.mprm.data.softrepository.NewBundleInfo;
import com.zalnoren.mprm.data.softrepository.NewCompositionInfo;
import com.zalnoren.mprm.data.softrepository.NewConcreteTypeInfo;
import com.zalnoren.mprm.data.softrepository.RepositoryTaskInfo;
import com.zalnoren.mprm.data.softrepository.RequirementInfo;
import com.zalnoren.mprm.data.softrepository.RequirementValueInfo;
import com.zalnoren.mprm.data.softrepository.ResolutionResultInfo;
import com.zalnoren.mprm.data.softrepository.ResourceEventInfo;
import com.zalnoren.mprm.data.softrepository.UsersInteractionInfo;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.lru.LRUTable;

import java.io.InputStream;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.provisioning.BundleDescriptor;
import javax.provisioning.BundleType;
import javax.provisioning.Capabilities;

/**
 * Implementation of the SoftwareRepository interface. This class is base and
 * abstract. Extending classes must use init(rAdmin, backend) method.
 * 
 */
public abstract class SoftwareRepositoryImpl implements SoftwareRepository {

	/** SoftwareRepository Event */
	public final static String ETYPE = "SoftwareRepository Event";

	/** SOFTWARE.REPOSITORY.ADMIN */
	public final static String SR_DEBUG = "SOFTWARE.REPOSITORY.ADMIN";

	/** Local instance returned by the Backend SoftwareRepositoryServer */
	protected SoftwareRepositoryServer radmin;

	/** Collection of important listeners */
	protected Vector taskListeners = new Vector(1);

	/** Used for some code optimitsations mainly for the client */
	protected boolean isBackend;

	/** URL conect Handler */
	protected URLStreamHandler handler = new URLHandler(this);

	/* This object are use as synchronization objects */
	SoftHT cache;
	/**
	 * tcache is keyed by concrete type name. ibcache is keyed by "file~bundleURI". tasks is keyed
	 * by the task id as a string. cbs is an LRU table of getBundle results.
	 */
	SoftHT tcache;
	SoftHT ibcache;
	Hashtable tasks;
	LRUTable cbs;

	/**
	 * Initializes some software repository parts.
	 * 
	 * @param rAdmin
	 *          local instance of the remote SoftwareRepositoryServer
	 */
	public void init(SoftwareRepositoryServer rAdmin, boolean backend) {
		// init must run before any other method; until then the caches, the task table and the
		// server reference are null.
		radmin = rAdmin;
		// The cache is keyed by bundle id and holds bundles, compositions and identified wrappers.
		// Its creation number, like the other tables' numbers, is only a capacity hint.
		cache = new SoftHT(50);
		ibcache = new SoftHT(25);
		tcache = new SoftHT(10);
		tasks = new Hashtable(10);
		cbs = new LRUTable(100);
		isBackend = backend;
	}

	/**
	 * Dispatches the "SoftwareRepository Event" to the concrete event or listener.
	 * 
	 * @param listener the listener for the events
	 * @param e event to be processed
	 */
	protected void event(SoftwareRepositoryListener listener, Event e) {
		// A separate EventListener is registered for each repository listener. This method
		// therefore runs once per listener for the same event, and the cache updates below are
		// repeated for each one.
		String type = e.getEventType();
		Object data = e.getEventData();
		boolean local = e.isSourceLocal();

		if ("SR.DefinedType".equals(type)) {
			// Every repository event branch clears the getBundle lookup table, because a type,
			// bundle or resource change can make any cached lookup result stale.
			cbs.clear();
			DefinedTypeEventInfo event = (DefinedTypeEventInfo) data;
			String name = event.getConcreteTypeName();
			int etype = event.getEventType();
			DefinedConcreteBundleTypeImpl dtype = null;

			// Event types 1 and 2 refresh the type from the event's info. Type 1 also marks
			// composite types for re-initialization.
			if (etype == 1 || etype == 2) {
				dtype = (DefinedConcreteBundleTypeImpl) getTypeFromInfo(event.getType());
				if (etype == 1) {
					syncTCache();
				}
			} else {
				// For any other defined-type event, the type and every cached bundle of that type
				// are dropped. Later lookups then rebuild them from the server.
				tcache.remove(name);
				syncTCache();
				synchronized (cache) {
					Iterator it = cache.keySet().iterator();
					Vector v = new Vector();
					while (it.hasNext()) {
						Object key = it.next();
						Object bundle = cache.get(key);
						if (bundle == null) {
							continue;
						}

						ClientBundleInfo cbinfo = null;

						// Wrappers are unwrapped to their inner bundle, because the type id lives
						// on the bundle's cbinfo.
						if (bundle instanceof IdentifiedBundleInfoImpl) {
							bundle = ((IdentifiedBundleInfoImpl)bundle).cb;
						}

						if (bundle instanceof ClientBundleImpl) {
							cbinfo = ((ClientBundleImpl) bundle).cbinfo;
						} else if (bundle instanceof CompositionImpl) {
							cbinfo = ((CompositionImpl) bundle).cbinfo;
						} else {
							throw new IllegalStateException(
									"Shouldn't happen.");
						}

						if (name.equals(cbinfo.typeId)) {
							v.addElement(key);
						}
					}

					// Matching keys are gathered first and removed after the iteration, so the
					// cache is not modified while its key set is being iterated.
					for (int i = 0; i < v.size(); i++) {
						cache.remove(v.elementAt(i));
					}
				}
			}

			// For removal events dtype stays null and only the type name identifies what changed.
			notifyDTEListeners(listener, new DefinedTypeEventImpl(dtype, name, etype));
		}

		if ("SR.ClientBundle".equals(type)) {
			cbs.clear();
			ClientBundleEventInfo event = (ClientBundleEventInfo) data;
			String bundleId = event.getBundleId();
			int etype = event.getEventType();
			ClientBundleInfo info = event.getClientBundleInfo();

			ClientBundle bundle = null;

			// Event type 4 is a removal. Cached compositions holding this content id drop their
			// component tables first, so none of them keeps a component that is gone.
			if (etype == 4) {
				if (info != null && info.contentId != null) {
					removeComponentsFromCache(info.contentId);
				}
				
				bundle = getBundleFromInfo(info);

				// When the removed bundle was the last of its type, the type's hasBundles flag is
				// cleared locally. Any failure while reaching the type is only logged.
				if (event.isLastBundle()) {
					try {
						((ConcreteBundleTypeImpl) bundle.getConcreteType()).cbtinfo.hasBundles = false;
					} catch (Exception ex) {
						Log.debug(SR_DEBUG, ex);
					}
				}

				// The bundle is removed from the cache after it was fetched, so listeners receive
				// the last cached instance while later lookups build a new one.
				cache.remove(bundleId);
				if (bundle instanceof CompositionImpl) {
					CompositionImpl composition = (CompositionImpl) bundle;
					ComponentInfo[] cs = event.getComponents();
					Hashtable components = null;

					if (cs != null) {
						// The capacity keeps the table under the default 0.75 load factor. For
						// example, 6 components give (6*4)/3+1 = 9 slots.
						components = new Hashtable(((cs.length * 4) / 3) + 1);
						for (int i = 0; i < cs.length; i++) {
							Component cc = new ComponentImpl(composition, cs[i]);
							components.put(cc.getContentId(), cc);
						}
					} else {
						components = new Hashtable(2);
					}

					// Resetting cIDs makes the composition rebuild its id list from the new
					// component table.
					composition.components = components;
					composition.cIDs = null;
				}
			} else {
				bundle = getBundleFromInfo(info);

				// Event type 2 marks the bundle's type as having bundles.
				if (etype == 2) {
					try {
						((ConcreteBundleTypeImpl) bundle.getConcreteType()).cbtinfo.hasBundles = true;
					} catch (Exception ex) {
						Log.debug(SR_DEBUG, ex);
					}
				}

				// Any bundle that is not a ClientBundleImpl is handled here as an
				// IdentifiedBundleInfoImpl wrapper.
				if (bundle instanceof ClientBundleImpl) {
					((ClientBundleImpl) bundle).reinit(info);
				} else {
					((IdentifiedBundleInfoImpl)bundle).reinit(info);
				}

			}

			notifyCBListeners(listener, new ClientBundleEventImpl(bundle, bundleId,
					etype, local));
		}

		// The event type string is compared literally, so this spelling has to stay identical to
		// the one the sender uses.
		if ("SR.Composiiton.Component".equals(type)) {
			cbs.clear();
			CompositionEventInfo event = (CompositionEventInfo) data;
			int etype = event.getEventType();
			ClientBundleInfo info = event.getComposition();
			ComponentInfo componentInfo = event.getComponent();
			String contentId = event.getContentId();

			ClientBundle cb = getBundleFromInfo(info);
			CompositionImpl bundle = null;

			// Events for a bundle that is not a composition are only logged, and no listener is
			// notified.
			if (!(cb instanceof CompositionImpl)) {
				Log.debug(SR_DEBUG,
						"Error while processing event. Composition type not composite already.");
				return;
			} else {
				bundle = (CompositionImpl) cb;
			}
			ComponentImpl component = null;
			// Event 21 removes a component, 22 updates one or adds it if it is absent, and 20 adds
			// one. Each of them clears cIDs so the id list is rebuilt.
			if (etype == 21) {
				bundle.cIDs = null;
				if (bundle.components != null) {
					bundle.components.remove(contentId);
				}
			} else if (etype == 22) {
				bundle.cIDs = null;
				if (bundle.components == null) {
					try {
						bundle.getComponents();
					} catch (SoftwareRepositoryException sre) {
						Log
								.debug(SR_DEBUG,
										"Exception while processing event. Cannot get composition components.");
						Log.debug(SR_DEBUG, sre);
					}
				}

				component = (bundle.components == null) ? null
						: (ComponentImpl) bundle.components.get(contentId);
				if (component == null) {
					if (bundle.components == null) {
						try {
							bundle.getComponents();
						} catch (SoftwareRepositoryException sre) {
							Log
									.debug(SR_DEBUG,
											"Exception while processing event. Cannot get composition components.");
							Log.debug(SR_DEBUG, sre);
						}
					}

					component = new ComponentImpl(bundle, componentInfo);
					if (bundle.components != null) {
						bundle.components.put(contentId, component);
					}

				} else {
					component.cInfo = componentInfo;
				}
			} else if (etype == 20) {
				bundle.cIDs = null;
				if (bundle.components == null) {
					try {
						bundle.getComponents();
					} catch (SoftwareRepositoryException sre) {
						Log
								.debug(SR_DEBUG,
										"Exception while processing event. Cannot get composition components.");
						Log.debug(SR_DEBUG, sre);
					}
				}

				component = new ComponentImpl(bundle, componentInfo);
				if (bundle.components != null) {
					bundle.components.put(contentId, component);
				}
			}
			notifyCBListeners(listener, new CompositionEventImpl(bundle, bundle
					.getBundleID(), etype, component, contentId, local));
		}

		if ("SR.Resource".equals(type)) {
			cbs.clear();
			ResourceEventInfo info = (ResourceEventInfo) data;
			ResourceEventImpl event = new ResourceEventImpl(info.resourceName,
					info.fileId, info.eventType);
			notifyRListeners(listener, event);
		}
	}

	/**
	 * Dispatches the event to the defined task.
	 * 
	 * @param type event type
	 * @param data event data
	 */
	protected synchronized void taskEvent(String type, Object data) {
		if ("SR.Task.UsersInteraction".equals(type)) {
			UsersInteractionInfo event = (UsersInteractionInfo) data;
			String taskID = String.valueOf(event.taskID);
			RepositoryTaskImpl task = (RepositoryTaskImpl) tasks.get(taskID);
			if (task == null) {
				try {
					// getTask may call the server; any failure is only logged, and the event is
					// then ignored.
					task = (RepositoryTaskImpl) getTask(taskID);
				} catch (Exception ex) {
					Log.debug(SR_DEBUG, "Exception while processing event.");
					Log.debug(SR_DEBUG, ex);
				}
			}

			// When the task can be found neither locally nor on the server, the interaction is
			// dropped without notifying anyone.
			if (task == null) {
				return;
			}

			task.setUserInteraction(event);
			TaskEvent te = new RTEvent(task, TaskEvent.USER_INTERACTION_REQUESTED);
			notifyTaskListeners(task, te);
		}

		if ("SR.Task.StatusChanged".equals(type)) {
			RepositoryTaskInfo event = (RepositoryTaskInfo) data;
			String taskID = String.valueOf(event.taskId);
			RepositoryTaskImpl task = (RepositoryTaskImpl) tasks.get(taskID);
			// Status changes are dropped when nobody could care: there are no global task
			// listeners and the task object was never created locally.
			if (taskListeners.isEmpty() && task == null) {
				return;
			}

			// getTaskFromInfo creates the task object if it was missing, so a status change can
			// register a task that was only known on the server.
			task = (RepositoryTaskImpl) getTaskFromInfo(event);
			notifyTaskListeners(task, new RTEvent(task, TaskEvent.STATUS_CHANGED));
		}

		if ("SR.Task.Finish".equals(type)) {
			cbs.clear();
			FinishedTaskInfo event = (FinishedTaskInfo) data;
			String taskID = String.valueOf(event.taskId);
			RepositoryTaskImpl task = null;

			// The same lock as the synchronized method is taken again here. The re-entry is
			// harmless, and it keeps the lookup and the removal together if this block is moved
			// out.
			synchronized (this) {
				task = (RepositoryTaskImpl) getTaskFromInfo(event);
				
				// A finished task leaves the tasks table when its status is 3, or when its status
				// is 2 and its type is not 13. A type-13 task with status 2 stays tracked, so
				// later events and getTask calls still find the same object.
				if ((task.getStatus() == 3) || 
						(task.getTaskType() != 13 && task.getStatus() == 2)) {
					tasks.remove(taskID);
				}
			}

			try {
				if (event.files == null) {
					return;
				}

				ClientBundleInfo info = null;
				ClientBundle bundle = null;

				for (int i = 0; i < event.files.length; i++) {
					ImportBundleInfo[] ibinfo = event.files[i].bundles;
					int size = (ibinfo == null) ? 0 : ibinfo.length;

					if (size != 0) {
						for (int ii = 0; ii < size; ii++) {
							info = ibinfo[ii].bundle;
							// The identified wrapper is removed from ibcache whatever the
							// operation result, so an entry is consumed once per finished import.
							// The key has the same "file~bundleURI" form as the one built in
							// createIdentifiedBundleInfo.
							IdentifiedBundleInfoImpl ib = (IdentifiedBundleInfoImpl)ibcache.remove(event.files[i].fileURI + "~" + ibinfo[ii].bundleURI);
							// Bundles whose operationResult is 8 are skipped; no bundle object is
							// created or refreshed for them.
							if (ibinfo[ii].operationResult != 8) {
								if (ib != null){
									ClientBundle cb = getBundleFromInfo(info);											
									if (cb instanceof CompositionImpl) {
										((CompositionImpl)cb).reinit(info);
										bundle = cb;
									}else if (cb instanceof ClientBundleImpl){
										// The wrapper adopts the freshly built bundle and is
										// stored in the main cache under the bundle id. Later
										// getBundleByID and event lookups then return the wrapper
										// rather than the bare bundle.
										ib.cb = (ClientBundleImpl)cb;
										ib.cb.reinit(info);
										cache.put(ib.getBundleID(), ib);
										bundle = ib;
									}else{
										// Returning here still runs the finally block, so task
										// listeners hear of the finish even when the rest of the
										// files are not processed.
										Log.debug(SR_DEBUG, "Exception while processing event. Double Import Event.");
										return;
									}
								}else{
									bundle = getBundleFromInfo(info);
									if (bundle instanceof CompositionImpl) {
										((CompositionImpl) bundle).reinit(info);
									} else if (bundle instanceof IdentifiedBundleInfoImpl){
										((IdentifiedBundleInfoImpl) bundle).reinit(info);
									} else if (bundle instanceof ClientBundleImpl){
										((ClientBundleImpl) bundle).reinit(info);							
									}
									
									if(bundle != null){
										try{
				    						((ConcreteBundleTypeImpl)bundle.getConcreteType()).cbtinfo.hasBundles = true;
				    					}catch(Exception ex){
				    						Log.debug(SR_DEBUG,ex);
				    					}
									}									
								}								
							}
						}
					}
				}
			} finally {
				// Listeners are notified in finally, so an early return or an exception while
				// updating caches still delivers the finish event with code 1.
				notifyTaskListeners(task, new RTEvent(task, TaskEvent.TASK_FINISHED));
			}
		}
	}

	/**
	 * Notifies the listeners for ClientBundleEvent.
	 * 
	 * @param sre the listener
	 * @param cbe the event
	 */
	protected void notifyCBListeners(SoftwareRepositoryListener sre,
			ClientBundleEvent cbe) {
		try {
			sre.bundleEvent(cbe);
			// A CLIENT_BUNDLE_IMPORTED event whose bundle is already PUBLISHED is followed by a second
			// CLIENT_BUNDLE_PUBLISHED event to the same listener.
			if (cbe.getEventType() == ClientBundleEvent.CLIENT_BUNDLE_IMPORTED) {
				if (cbe.getBundle().getState() == ClientBundle.PUBLISHED) {
					ClientBundleEvent event = new ClientBundleEventImpl(
							cbe.getBundle(), cbe.getBundleId(),
							ClientBundleEvent.CLIENT_BUNDLE_PUBLISHED, cbe.isSourceLocal());
					sre.bundleEvent(event);
				}
			}
		} catch (Throwable t) {
			Log.debug(SR_DEBUG, "Exception while notifying listeners.");
			Log.debug(SR_DEBUG, t);
		}
	}

	/**
	 * Notifies the listeners for ResourceEvent.
	 * 
	 * @param sre the listener
	 * @param re the event
	 */
	protected void notifyRListeners(SoftwareRepositoryListener sre, ResourceEvent re) {
		try {
			sre.resourceEvent(re);
		} catch (Throwable t) {
			Log.debug(SR_DEBUG, "Exception while notifying listeners.");
			Log.debug(SR_DEBUG, t);
		}
	}

	/**
	 * Notifies the listeners for DefinedTypeEvent.
	 * 
	 * @param sre the listener
	 * @param dte the event
	 */
	protected void notifyDTEListeners(SoftwareRepositoryListener sre, DefinedTypeEvent dte) {
		try {
			sre.typeEvent(dte);
		} catch (Throwable t) {
			Log.debug(SR_DEBUG, "Exception while notifying listeners.");
			Log.debug(SR_DEBUG, t);
		}
	}

	/**
	 * Notifies the interested listeners for concrete task.
	 * 
	 * @param task defines the listeners which will be notified
	 * @param te the event
	 */
	protected void notifyTaskListeners(RepositoryTaskImpl task, TaskEvent te) {
		// The listeners are copied before iterating, so a listener that adds or removes listeners
		// during its callback does not disturb delivery. The task's own listeners come first, then
		// the global ones. One listener's failure is logged and the rest are still notified. The
		// task must not be null.
		Vector listeners = new Vector();
				if (task.listeners != null) {
			listeners.addAll(task.listeners);
			for (int i = 0; i < listeners.size(); i++) {
				try {
					TaskListener listener = (TaskListener) listeners.elementAt(i);
					listener.event(te);
				} catch (Throwable t) {
					Log.debug(SR_DEBUG, "Exception while notifying listeners.");
					Log.debug(SR_DEBUG, t);
				}
			}
		}

		listeners.clear();
		
		if(taskListeners != null){
			listeners.addAll(taskListeners);
			for (int i = 0; i < listeners.size(); i++) {
				try {
					TaskListener listener = (TaskListener) listeners.elementAt(i);
					listener.event(te);
				} catch (Throwable t) {
					Log.debug(SR_DEBUG, "Exception while notifying listeners.");
					Log.debug(SR_DEBUG, t);
				}
			}
		}
	}

	/**
	 * This method imports all Bundles in the ParFile.
	 * Because of concurrent modifications it should not be used.
	 * Use {@link #importBundlesSync(InputStream, Dictionary)} or
	 * {@link #importBundles(InputStream, Dictionary)} methods instead.
	 * 
	 * @param inputStream Input stream with the ParFile
	 * @return ParFile ID
	 */
	public long addParFile(InputStream inputStream) {
		try {
			return radmin.importParFile(getDefaultLocale(), inputStream);
		} catch (SoftwareRepositoryException sre) {
			throw new IllegalStateException(sre.getMessage());
		}
	}

	/**
	 * Deletes all sub-components and bundles.
	 * 
	 */
	public void emptyRepository(){
		try{
			radmin.emptyRepository();
		}catch(SoftwareRepositoryException sre){
			throw new IllegalStateException(sre.getMessage());
		}
	}
	
	/**
	 * Returns the ClientBundle with given ID.
	 * 
	 * @param s the bundle ID
	 * @return the bundle with given ID
	 */
	public BundleDescriptor getBundleByID(String s) {
		if(s == null){
			return null;
		}
		
		// A cache hit may be an IdentifiedBundleInfoImpl wrapper, which is returned as the bundle.
		Object bundle = cache.get(s);
		
		if (bundle != null) {
			return (ClientBundle) bundle;
		}
				
		ClientBundleInfo cbi = null;
		
		try{
			cbi = radmin.getBundleByID(getDefaultLocale(), s);
		}catch (SoftwareRepositoryException sre) {
			throw new IllegalStateException(sre.getMessage());
		} 
		
		return getBundleFromInfo(cbi);
	}

	/**
	 * Returns all bundles for which the device is capable. See device admin, OSGi
	 * specification and JSR-232.
	 * 
	 * @param deviceCapabilities capabilities of the device
	 * @return all bundles for which the device is capable
	 */
	public Collection getBundlesFor(Capabilities deviceCapabilities, List matchPolicies) {
		Capabilities caps = null;
		// Only the backend passes the capabilities through unchanged; other callers wrap them in
		// CapabilitiesExt before the server call.
		if(isBackend){
			caps = deviceCapabilities;
		}else{
			caps = new CapabilitiesExt(deviceCapabilities);
		}
		
		ClientBundleInfo[] bundles = null;
		try {
			bundles = radmin.getBundlesFor(getDefaultLocale(),
			    caps, getPolicies(matchPolicies));
		} catch (SoftwareRepositoryException sre) {
			throw new IllegalStateException(sre.getMessage());
		}

		// A null server answer is returned as null, not as an empty collection.
		if(bundles == null){
			return null;
		}
		Vector result = new Vector(bundles.length);
		for (int i = 0; i < bundles.length; i++) {
			result.add(getBundleFromInfo(bundles[i]));
		}

		return result;
	}

	
	/**
	 * Converts the List into array.
	 * 
	 * @param policies parameters
	 * @return array with policies
	 */
	protected Object [] getPolicies(List policies){
		Object [] mps = null;
		if (policies != null) {
			mps = new Object[policies.size()];
			for (int i = 0; i < policies.size(); i++) {
				mps[i] = policies.get(i);
			}
		}
		
		return mps;
	}
	

	/**
	 * Returns all bundles for which the device is capable. See device admin, OSGi
	 * specification and JSR-232.
	 * 
	 * @param deviceCapabilities capabilities of the device
	 * @param allVersions indicates showing all versions of bundles or only the latest
	 * @param allVariants indicates showing all variants of bundles or only the matching
	 * @return all bundles for which the device is capable
	 */
	public Collection getBundlesFor(Capabilities deviceCapabilities, List matchPolicies, boolean allVersions, boolean allVariants) {
		Capabilities caps = null;
		if(isBackend){
			caps = deviceCapabilities;
		}else{
			caps = new CapabilitiesExt(deviceCapabilities);
		}
		
		ClientBundleInfo[] bundles = null;
		try {
			bundles = radmin.getBundlesFor(getDefaultLocale(),
			    caps, getPolicies(matchPolicies), allVersions, allVariants);
		} catch (SoftwareRepositoryException sre) {
			throw new IllegalStateException(sre.getMessage());
		}
		
		if(bundles == null){
			return null;
		}
		
		Vector result = new Vector(bundles.length);
		for (int i = 0; i < bundles.length; i++) {
			result.add(getBundleFromInfo(bundles[i]));
		}

		return result;
	}



	
	
	/**
	 * @see SoftwareRepository#matchAttribute(String, List, List)
	 */
	public float matchAttribute(String attributeName,
																															List requirementValues,
																															List capabilityValues) {
		String [] req = null;
		String [] caps = null;
		// Both lists must hold only Strings. Any failure while converting them, including a null
		// list or a non-String element, is reported as IllegalArgumentException.
		try{
			req = (String [])(String [])requirementValues.toArray(new String[requirementValues.size()]);
			caps = (String [])(String [])capabilityValues.toArray(new String[capabilityValues.size()]);
		}catch(Exception ex){
			throw new IllegalArgumentException("Values must be lists of String-s.", ex);
		}
		
		
		try {
			return radmin.matchAttribute(attributeName, req, caps);
		} catch (SoftwareRepositoryException sre) {
			throw new IllegalStateException(sre.getMessage());
		}
	}

	/**
	 * Removes the ParFile. Removes all bundles, extracted due passed ParFile ID.
	 * Because of concurrent modifications it should not be used.
	 * Use {@link ClientBundle#delete(boolean)} or
	 * {@link #deleteBundleSync(String, boolean, boolean)} 
	 * or {@link #deleteBundle(String, boolean, boolean)} or {@link #deleteBundles(String[], boolean, boolean)}methods instead.
	 * 
	 * @param parFileID ParFile ID
	 */
	public void removeParFile(long parFileID) {
		try {
			radmin.removeParFile(parFileID);
		} catch (SoftwareRepositoryException sre) {
			throw new IllegalStateException(sre.getMessage());
		}
	}

	/**
	 * Returns all general types currently defined.
	 * 
	 * @return array with general types
	 */
	public BundleType[] getGeneralBundleTypes() {
		Set names = BundleType.getBundleTypeNames();  
		int i = 0;		
		BundleType [] allTypes = new BundleType[names.size()];
		
		Iterator it = names.iterator();
		while( it.hasNext()) {
			allTypes[i++] = BundleType.getBundleType((String)it.next());
		}
		return allTypes;
	}

	/**
	 * Retruns all concrete types, defined by given general type.
	 * 
	 * @param generalType the general bundle type
	 * @return array with concrete bundle types
	 */
	public ConcreteBundleType[] getConcreteTypes(BundleType generalType) throws SoftwareRepositoryException  {
		ConcreteBundleTypeInfo [] types = null; 
	  types = radmin.getConcreteTypesForGeneralType((generalType != null)? generalType.toString() : null);
		
		if(types == null){
			return null;
		}
		
  	return getTypesFromInfo(types);
	}

	/**
	 * Retruns all concrete types.
	 * 
	 * @return array with concrete bundle types
	 */
	public ConcreteBundleType[] getConcreteTypes() throws SoftwareRepositoryException {
		ConcreteBundleTypeInfo [] types = null;
		types = radmin.getAllConcreteTypes();
		
		if(types == null){
			return null;
		} 
		
	  return getTypesFromInfo(types);
	}

	/**
	 * Returns concrete type by its name.
	 * 
	 * @return the concrete bundle type or <code>null</code> if not found
	 */
	public ConcreteBundleType getConcreteBundleType(String concreteTypeName) throws SoftwareRepositoryException {
		if(concreteTypeName == null){
			return null;
		}
		
		// Only types found are cached. An unknown name is asked of the server again on every call.
		Object cached = tcache.get(concreteTypeName);
		if(cached != null){
			return (ConcreteBundleType)cached;
		}		
		
		
		ConcreteBundleTypeInfo type = radmin.getConcreteType(concreteTypeName);
		if (type == null) {
			return null;
		} 
		
		return getTypeFromInfo(type);
	}

	/**
	 * Returns array with available import file types for the given concrete type.
	 * 
	 * @param concreteTypeName concrete type
	 * @return available import file types
	 */
	public ImportFileType[] getImportFileTypes(String concreteTypeName) throws SoftwareRepositoryException {
		ImportFileTypeInfo[] infos = radmin.getImportFileTypes(concreteTypeName);
		if(infos == null){
			return null;
		}
		
		ImportFileType[] result = new ImportFileType[infos.length];
		for(int i = 0; i < infos.length; i++){
			result[i] = new ImportFileTypeImpl(infos[i]);
		}
		
		return result;
	}

	/**
	 * Creates ClientBundle in this repository.
	 * 
	 * @param concreteTypeName the concrete type of the new bundle
	 * @param contentId the content id of the new bundle
	 * @param globalId the global id of the new bundle
	 * @param version the version of the new bundle
	 */
	public ClientBundle createClientBundle(String concreteTypeName, String contentId,
	    String globalId, String version) throws SoftwareRepositoryException{
				
		// The type is resolved first, so an unknown type name fails before anything is sent to the
		// server.
		ConcreteBundleType cbt = getConcreteBundleType(concreteTypeName);
		if(cbt == null){
			throw new SoftwareRepositoryException("Type " + concreteTypeName + " does not exist.");
		}
		
		Boolean creatable = (Boolean)cbt.getProperties().get("user_creatable");
		
		// Only types whose user_creatable property is Boolean true accept new bundles. A missing
		// property rejects the request, and a value that is not a Boolean fails the cast above.
		if(creatable != null && creatable.booleanValue()){		
			NewBundleInfo c = new NewBundleInfo();
			c.contentId = contentId;
			c.typeId = concreteTypeName;
			c.globalId = globalId;
			c.version = version;
			ClientBundleInfo cbinfo = radmin.createClientBundle(getDefaultLocale(), c);
			return getBundleFromInfo(cbinfo);
		}else{
			throw new SoftwareRepositoryException("Bundles with type `" + concreteTypeName + "` cannot be created by user.");
		}
	}

	
	protected IdentifiedBundleInfo createIdentifiedBundleInfo(IdentifiedInfo info){
		// Repeated identification of the same file and bundle URI reuses one wrapper and only
		// replaces its info.
		String id = info.fileID + "~" + info.bundleURI;
		
		Object old = ibcache.get(id);
		
		IdentifiedBundleInfoImpl ib = null;
		
		if(old != null){
			ib = (IdentifiedBundleInfoImpl)old;
			ib.idinfo = info;
		}else{
			ib = new IdentifiedBundleInfoImpl(info, this);
			ibcache.put(id, ib);
		}

		return ib;
	}
	
	/**
	 * This is limited import session. Use this session if you don't want to
	 * {@link ImportSession#execute()} method to be automaticly called.  
	 * Returned object is implementation of {@link ImportSession} interface.
	 * Do not synchronize identification actions.
	 * 
	 * @return new created ImportSession object.
	 * @see #getImportSession(boolean)
	 * @see ImportSession
	 */
	public ImportSession getImportSession() throws SoftwareRepositoryException {
		return new ImportSessionImpl(importSessionSequence(), this);
	}
	
	/**
	 * This is limited import session. Use this session if you don't want to
	 * {@link ImportSession#execute()} method to be automaticly called. The same
	 * identification actions will be serialized (only the identified objects
	 * not the ProgressToken).
	 * Returned object is implementation of {@link ImportSession} interface.
	 * 
	 * @param syncIdentifyMode parameter parametr which enables/disables serialized
	 * object synchronization during identify actions
	 * @return new created ImportSession object.
	 * @see #getImportSession()
	 * @see ImportSession
	 */
	public ImportSession getImportSession(boolean syncIdentifyMode) throws SoftwareRepositoryException {
		return new ImportSessionImpl(importSessionSequence(), this, syncIdentifyMode);
	}
	
	/**
	 * The method imports asynchronously into the Software Repository all supported bundles. The “data” dictionary contains
	 * additional data which could be used by the drivers (not mandatory). The content of the stream is different in the different
	 * file formats types that the Software Repository supports. Also the method doesn’t upload the file itself as Client Bundle into
	 * the Software Repository. 
	 * Every successfully uploaded bundle(regardless if it is physical or composition type bundle)
	 * represents one Virtual Client Bundle with equal version and global id. 
	 * The user must delete manually all newly created Client
	 * Bundles which are no longer needed in the context of the client’s business logic. 
	 * @param is - input stream with the data
	 * @param data - dictionary with the additional data (can be <code>null</code>).
	 * @return taks which is associated with this action
	 * @throws SoftwareRepositoryException if any problem occurs
	 * @see RepositoryTask
	 * @see #importBundlesSync(InputStream, Dictionary)
	 */
	public RepositoryTask importBundles(InputStream is, Dictionary data) throws SoftwareRepositoryException{
		// The lock covers both the server call and the task registration. taskEvent takes the same
		// lock, so a finish event for this task waits until the task object is in the table.
		synchronized (this) {
			RepositoryTaskInfo task = radmin.importBundles(getDefaultLocale(), getDictionaryInfo(data), is);
			return getTaskFromInfo(task);
		}
	}
	
	/**
	 * The method imports synchronously into the Software Repository all supported bundles. The “data” dictionary contains
	 * additional data which could be used by the drivers (not mandatory). The content of the stream is different in the different
	 * file formats types that the Software Repository supports. Also the method doesn’t upload the file itself as Client Bundle into
	 * the Software Repository. 
	 * Every successfully uploaded bundle(regardless if it is physical or composition type bundle)
	 * represents one Virtual Client Bundle with equal version and global id. 
	 * The user must delete manually all newly created Client
	 * Bundles which are no longer needed in the context of the client’s business logic. 
	 * @param is - input stream with the data
	 * @param data - stream with the additional data (can be <code>null</code>).
	 * @return taks which is associated with this action
	 * @throws SoftwareRepositoryException if any problem occurs
	 * @see RepositoryTask
	 * @see #importBundles(InputStream, Dictionary)
	 */
	public RepositoryTask importBundlesSync(InputStream is, Dictionary data) throws SoftwareRepositoryException{
			RepositoryTaskInfo task = radmin.importBundlesSync(getDefaultLocale(), getDictionaryInfo(data), is);
			// A task that the server reports as already finished is processed locally as if its
			// finish event had arrived. Caches are updated and listeners notified before this
			// method returns.
			if(task instanceof FinishedTaskInfo){
				taskEvent("SR.Task.Finish", task);
			}
			
			return getTaskFromInfo(task);
	}
	
	/**
	 * The method imports asynchronously external bundle into the Software Repository.
	 * @param repositoryURL - the dispositor catalog url
	 * @param data - parameters of the uploaded bundle
	 * @return taks which is associated with this action
	 * @throws SoftwareRepositoryException if any problem occurs
	 */
	public RepositoryTask importExternalBundle(String repositoryURL,
			ExternalBundleInfo data) throws SoftwareRepositoryException {
		synchronized (this) {
			RepositoryTaskInfo task = radmin.importExternalBundle(getDefaultLocale(),
					repositoryURL, getInfo(data));
			if(task instanceof FinishedTaskInfo){
				// Same local finish handling as the synchronous import, done under the instance
				// lock.
				taskEvent("SR.Task.Finish", task);
			}			
			return getTaskFromInfo(task);	
		}
	}
	
	/**
	 * Bundle Enumerator for the IDs of all bundles installed on the device
	 * @param repositoryURL - the repository url
	 * @return Bundle Enumerator for the IDs of all bundles installed on the device
	 * @throws SoftwareRepositoryException if any problem occurs
	 */
	public Enumerator getClientBundleIDs(String repositoryURL) throws SoftwareRepositoryException {
		return radmin.getClientBundleIDs(repositoryURL);
	}
	
	/**
	 * A dispositor may notify the Software Repository about the fact that it has uninstalled bundle and it doesn't hold anymore reference to the uninstalled bundle
	 * @param bundleId - the uninstalled bundle id
	 * @param repositoryURL - the repository url
	 * @throws SoftwareRepositoryException if any problem occurs
	 */
	public void deleteBundleReference(String bundleId, String repositoryURL) throws SoftwareRepositoryException {
		radmin.deleteBundleReference(bundleId, repositoryURL);
	}
	
	/**
	 * Returns the task. It return null if no such task exist.
	 * 
	 * @param id ID of the requested task
	 * @return task
	 */
	public RepositoryTask getTask(String id) throws SoftwareRepositoryException {	
		synchronized (this) {

			// A task already known locally is returned without asking the server, so its state is
			// only as fresh as the last event or refresh.
			RepositoryTask task = (RepositoryTask) tasks.get(id);
			if (task != null) {
				return task;
			}

			// A task id not found locally must be numeric, or Long.parseLong throws
			// NumberFormatException.
			RepositoryTaskInfo info = radmin.getRepositoryTask(Long.parseLong(id));

			return getTaskFromInfo(info);
		}
	}
	
	/**
	 * Queries the repository for tasks defined with the given status and/or type. 
	 * If the status parameter is less then 0 it is ignored otherwise 
	 * in the result is returned only task with this status. 
	 * The same is with the <code>type</code> parameter - pass -1 to ignore it.
	 * 
	 * @param status the current status of the requested tasks or negative value to be not limited. 
	 * If negative value is passed, tasks with any status is returned.
	 * @param type of the requested tasks or negative value to be not limited.
	 * If negative value is passed, tasks with any type is returned..
	 * @return array with all task defined with the given parameters
	 */
	public RepositoryTask[] getTasks(int status, int type) throws SoftwareRepositoryException {
		synchronized (this) {
			RepositoryTaskInfo[] infos = radmin.getRepositoryTasks(status, type);
			RepositoryTask[] rtasks = new RepositoryTask[infos.length];
			for (int i = 0; i < rtasks.length; i++) {
				rtasks[i] = getTaskFromInfo(infos[i]);
			}
			return rtasks;
		}		
	}
	
	/**
	 * Method updates or adds new file into the Software Repository.
	 * The “bundleId” parameter identifies the bundle, the content of the provided file is associated with.
	 * In the dictionary given by the “data” parameter can optionally be passed the properties of the new file (that would replace the default ones). 
	 * Properties are equal to this inside the RepositoryFile interface.
	 * Examples for such properties are File description, File name , File mime type, File URI. 
	 * The “content” stream carries the file itself.
	 * 
	 * @param bundleId the id of the  bundle, the content of the provided file is associated with
	 * @param content stream carries the file itself
	 * @param data the properties of the new file (that would replace the default ones) or
	 *              <code>null</code> if will used the same as before
	 */
	public RepositoryTask updateBundle(String bundleId, InputStream content, Dictionary data) throws SoftwareRepositoryException{
		synchronized (this){
			RepositoryTaskInfo task = radmin.updateBundle(getDefaultLocale(), bundleId, getDictionaryInfo(data), content);		
			return getTaskFromInfo(task);
		}
	}
	
	
	/**
	 * The method deletes the ClientBundle. Releases all the resources associated with this back-end representation.
	 * Note: The protocol does not support deletion of particular Client Bundle files.
	 * Note: No “non-existing bundle” exception will be thrown if the bundle is not found!
	 * 
	 * @param bundleId the ID of the bundle to be deleted
	 * @param deleteAnyway - indicating if the Software Repository will purge files in the
	 * file system that are associated with the Client Bundle 
	 * @param deleteUnReferenceComponents - indicating if the Software Repository should delete all sub-components that 
	 * are not related any more to some Composition
	 * @return the remote server task for tracking progress of the operation
	 * @throws SoftwareRepositoryException if any problem occurs
	 */
	public RepositoryTask deleteBundle(String bundleId, boolean deleteAnyway, boolean deleteUnReferenceComponents) throws SoftwareRepositoryException{
		synchronized (this){
			RepositoryTaskInfo task = radmin.deleteBundle(bundleId, deleteAnyway, deleteUnReferenceComponents);		
			return getTaskFromInfo(task);
		}
	}
	
	/**
	 * The method deletes the ClientBundle. Releases all the resources associated with this back-end representation.
	 * Note: The protocol does not support deletion of particular Client Bundle files.
	 * Note: No “non-existing bundle” exception will be thrown if the bundle is not found!
	 * 
	 * @param bundleId the ID of the bundle to be deleted
	 * @param deleteAnyway - indicating if the Software Repository will purge files in the
	 * file system that are associated with the Client Bundle 
	 * @param deleteUnReferenceComponents - indicating if the Software Repository should delete all sub-components that 
	 * are not related any more to some Composition
	 * @return the remote server task for tracking progress of the operation
	 * @throws SoftwareRepositoryException if any problem occurs
	 */
	public RepositoryTask deleteBundleSync(String bundleId, boolean deleteAnyway, boolean deleteUnReferenceComponents) throws SoftwareRepositoryException{
		synchronized (this){
			RepositoryTaskInfo task = radmin.deleteBundleSync(bundleId, deleteAnyway, deleteUnReferenceComponents);
			// Same local finish handling for a synchronous delete, so the removed bundles leave
			// the caches before the caller continues.
			if(task instanceof FinishedTaskInfo){
				taskEvent("SR.Task.Finish", task);
			}
			return getTaskFromInfo(task);
		}
	}
	
	/**
	 * The method deletes the set of ClientBundles. Releases all the resources associated with this back-end representation.
	 * Note: The protocol does not support deletion of particular Client Bundle files.
	 * Note: No “non-existing bundle” exception will be thrown if the bundle is not found!
	 * 
	 * @param bundleIds the IDs of the bundles to be deleted
	 * @param deleteAnyway - indicating if the Software Repository will purge files in the
	 * file system that are associated with the Client Bundle 
	 * @param deleteUnReferenceComponents - indicating if the Software Repository should delete all sub-components that 
	 * are not related any more to some Composition
	 * @return the remote server task for tracking progress of the operation
	 * @throws SoftwareRepositoryException if any problem occurs
	 */
	public RepositoryTask deleteBundles(String[] bundleIds, boolean deleteAnyway, boolean deleteUnReferenceComponents) throws SoftwareRepositoryException{
		synchronized (this){
			RepositoryTaskInfo task = radmin.deleteBundles(bundleIds, deleteAnyway, deleteUnReferenceComponents);		
			return getTaskFromInfo(task);
		}
	}
	
	/**
	 * This method publish the bundle.  
	 * Once this method is called a common EventBundle will be call.
	 *  
	 * @param bundleId - ClientBundle id
	 * @throws SoftwareRepositoryException if any problem occurs
	 */
	public void publish(String bundleId) throws SoftwareRepositoryException{
		radmin.publish(bundleId);
	}	
	
	/**
	 * This method unpublish the bundle. 
	 * Once this method is called a common EventBundle will be call.
	 *  
	 * @param bundleID - ClientBundle id
	 * @throws SoftwareRepositoryException if any problem occurs
	 */
	public void unpublish(String bundleID) throws SoftwareRepositoryException{
		radmin.unpublish(bundleID);
	}
	
	/**
	 * Returns Enumeration over all bundles in the repository.
	 * 
	 * @return Enumeration over all bundles.
	 */
	public Enumerator listAllBundles() throws SoftwareRepositoryException {
		Enumerator infos = radmin.listAllBundles(getDefaultLocale());
		return new BundleEnumerator(infos, this);
	}

	/**
	 * This method return bundle descriptor or null if not found.
	 * 
	 * @param concreteType bundle concrete type
	 * @param globalId bundle global id
	 * @param version bundle version
	 * @return bundle with corresponding concrete type, globalId and version
	 */
	public ClientBundle getBundle(String concreteType, String globalId, String version) throws SoftwareRepositoryException{
		// concreteType and globalId are required, while version may be null; CGVId compares and
		// hashes null fields safely.
		nullCheck(concreteType);
		nullCheck(globalId);
		ClientBundleInfo cbi = null;
		
		CGVId cacheId = new CGVId(concreteType, globalId, version); 
		
		// cbs is an LRU table keyed by concrete type, global id and version. A ValueHolder lets a
		// lookup that found nothing be cached too: a holder with a null value returns null without
		// another server call.
		ValueHolder v = (ValueHolder)cbs.get(cacheId);
		
		if(v != null){
			return (ClientBundle)v.getValue(); 
		}
		
			cbi = radmin.getBundle(getDefaultLocale(), concreteType, globalId, version);
		
		ClientBundle result = getBundleFromInfo(cbi);
		// The cached entries are dropped whenever any repository event is processed, so a stale or
		// negative result lasts at most until the next event.
		cbs.put(cacheId, new ValueHolder(result));
		return result;
	}

	public ClientBundle[] getBundles(String concreteTypeName, long parFileId) throws SoftwareRepositoryException { 
	  ClientBundleInfo[] bundles = radmin.getBundles(getDefaultLocale(), concreteTypeName, parFileId);
	  return getBundlesFromInfo(bundles);
  }

	/**
	 * {@inheritDoc}
	 */
	public ClientBundle[] getBundles(String concreteType, String contentID,
			String globalID) throws SoftwareRepositoryException {
		ClientBundleInfo[] bundles = radmin.getBundles(getDefaultLocale(), concreteType, contentID, globalID);
			return getBundlesFromInfo(bundles);
	}

	public ClientBundle getBundleFor(String contentID, Capabilities capabilities)
      throws SoftwareRepositoryException {
		Capabilities caps = null;
		if(isBackend){
			caps = capabilities;
		}else{
			caps = new CapabilitiesExt(capabilities);
		}
		
		ClientBundleInfo bundle = radmin.getBundleFor(getDefaultLocale(), contentID, caps);
		return getBundleFromInfo(bundle);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ClientBundle getPlatformBundleFor(String contentID, Capabilities capabilities) throws SoftwareRepositoryException {
		Capabilities caps = null;
		if(isBackend){
			caps = capabilities;
		}else{
			caps = new CapabilitiesExt(capabilities);
		}
		ClientBundleInfo bundle = radmin.getPlatformBundleFor(getDefaultLocale(), contentID, caps);
		return getBundleFromInfo(bundle);
	}

	/**
	 * Returns Enumeration over the bundles of the given concrete type.
	 * 
	 * @param concreteTypeName concrete type of the bundles to enumerate
	 * @return Enumeration over the bundles of the given concrete type
	 */
	public Enumerator listBundles(String concreteTypeName) throws SoftwareRepositoryException {
		Enumerator infos = radmin.listCTBundles(getDefaultLocale(), concreteTypeName);
		return new BundleEnumerator(infos, this);
	}

	/**
	 * This method search for bundles that contains the <code>filter</code> string.
	 * If <code>filter</code> parameter is <code>null</code>
	 * it will behave like {@link #listBundles(String)} method and return all bundles.
	 * The search is case insensitive in first name, version, vendor and contentID. 
	 * If you need case sensitive search use {@link #searchBundles(String, String, boolean)} method.
	 * 
	 * @param concreteTypeName concrete type of the bundles to be included in search. If it is null all bundles will be searched
	 * @param filter string to be searched
	 * @return Enumeration over the bundles of the given concrete type
	 * @see #searchBundles(String, String, boolean) 
	 */
	public Enumerator findBundles(String concreteTypeName, String filter)
	    throws SoftwareRepositoryException {
		Enumerator infos = radmin.findBundles(getDefaultLocale(), concreteTypeName, filter);
		return new BundleEnumerator(infos, this);
	}

	/**
	 * This is more general searching method. It not only perform case insensitive or case sensitive
	 * search among all properties of all bundles but recognize the syntax of the filter
	 * and if it is valid LDAP filter it will be used. 
	 * 
	 * @param concreteTypeName concrete type of the bundles to be included in search. If it is null all bundles will be searched
	 * @param filter string to be searched
	 * @param caseSensitive - indicates case sensitive or case insensitive search
	 * @return Enumeration over the bundles of the given concrete type
	 * @see #findBundles(String, String) 
	 */
	public Enumerator searchBundles(String concreteTypeName, String filter, boolean caseSensitive) throws SoftwareRepositoryException {
		Enumerator infos = radmin.searchBundles(getDefaultLocale(), concreteTypeName, filter, caseSensitive);
		return new BundleEnumerator(infos, this);
	}

	/**
	 * Returns the last uploaded bundles of the given concrete type.
	 * 
	 * @param concreteTypeName concrete type of the bundles
	 * @param count number of bundles to return
	 * @return Enumeration over the last uploaded bundles
	 */
	public Enumerator lastUploadBundles(String concreteTypeName, int count) throws SoftwareRepositoryException {
		Enumerator infos = radmin.lastUploadBundles(getDefaultLocale(), concreteTypeName, count);
		return new BundleEnumerator(infos, this);
	}
	
	/**
	 * 
	 * This method search for bundles that match the specified
	 * <code>concreteTypeName</code> and
	 * <ul>
	 * <li> is compatible with the device capabilities
	 * <li> contain the specified <code>filter</code> in the visual representation (bundle's name, version, vendor and contentId).
	 * </ul>
	 * If the <code>filter</code> parameter is set to <code>null</code>, all bundles that only match the concrete type and 
	 * the device capabilities are returned as a result.
	 *  
	 * 
	 * @param concreteTypeName concrete type of the bundles to be included in search. If it is null all bundles will be searched
	 * @param filter string to be searched. If the filter is null, all bundles are matched.
	 * @param deviceCapabilities a set of {@link Capabilities} that the bundle should match
	 * @param caseSensitive indicates case sensitive or case insensitive search
	 * @return Enumeration over the bundles that match all specified parameters
	 * @see #findBundles(String, String) 
	 */
	public Enumerator searchBundlesFor(String concreteTypeName, String filter, Capabilities deviceCapabilities, boolean caseSensitive)
	    throws SoftwareRepositoryException {
		Capabilities caps = null;
		if(isBackend){
			caps = deviceCapabilities;
		}else{
			caps = new CapabilitiesExt(deviceCapabilities);
		}
		
		Enumerator infos = radmin.searchBundlesFor(getDefaultLocale(), concreteTypeName, filter, caps, caseSensitive);
		return new BundleEnumerator(infos, this);
	}


	/**
	 * Returns all property values of the given concrete type.
	 * 
	 * @param concreteTypeName the name of the concrete type
	 * @param propertyName the name of the property to get available values
	 * @return the property available values.
	 */
	 public String [] getPropertyValues(String concreteTypeName, String propertyName) throws SoftwareRepositoryException {
		return radmin.getPropertyValues(concreteTypeName, propertyName);
	 }
	 	
	/**
	 * Returns Enumeration over the bundles of the given general type.
	 * 
	 * @param bundleType general type of the bundles to enumerate
	 * @return Enumeration over the bundles of the given general type
	 */
	public Enumerator listBundles(BundleType bundleType) throws SoftwareRepositoryException {
		Enumerator infos = radmin.listGTBundles(getDefaultLocale(), (bundleType == null)? null : bundleType.toString());
		return new BundleEnumerator(infos, this);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public ClientBundle[] resolveDependencies(String [] contentIds, Capabilities capabilities) throws SoftwareRepositoryException {
		return resolveDependencies(contentIds, capabilities, null);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public ClientBundle[] resolveDependencies(String[] contentIds, Capabilities capabilities, List matchPolicies) throws SoftwareRepositoryException {
		Capabilities caps = null;
		if(isBackend){
			caps = capabilities;
		}else{
			caps = new CapabilitiesExt(capabilities);
		}
		
		Object [] policies = getPolicies(matchPolicies);
		
		// Repeated content ids are removed before the request reaches the server.
		ClientBundleInfo[] bundles = radmin.getBundles(getDefaultLocale(), filterArray(contentIds), caps, policies);
		return getBundlesFromInfo(bundles);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public ClientBundle[] resolveDependencies(String[] bundleIds,
	                                         Capabilities capabilities,
	                                         String[] allowedTypes,
	                                         String[] allowedBundleIDs)
	                                         throws SoftwareRepositoryException {
		Capabilities caps = null;
		if(isBackend){
			caps = capabilities;
		}else{
			caps = new CapabilitiesExt(capabilities);
		}
		
		ClientBundleInfo[] bundles = radmin.getBundles(getDefaultLocale(), filterArray(bundleIds), caps, allowedTypes, allowedBundleIDs);
		
		return getBundlesFromInfo(bundles);
	}


	/**
	 * {@inheritDoc}
	 */
	public ResolutionResult resolveDependencies(String[] bundleIds,
                                             Capabilities capabilities,
                                             String[] allowedTypes,
                                             String[] allowedBundleIDs,
                                             int maxResults)
                                             throws SoftwareRepositoryException {
		Capabilities caps = null;
		if(isBackend){
			caps = capabilities;
		}else{
			caps = new CapabilitiesExt(capabilities);
		}
		

		ResolutionResultInfo info =radmin.getFullGraph(getDefaultLocale(), filterArray(bundleIds), caps, 
																													allowedTypes, 
																													allowedBundleIDs,
																													maxResults);
		
		return new ResolutionResultImpl(info, this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ResolutionResult resolveRequirements(ClientBundleRequirement[] requirements,
                                            Capabilities incompatibles,
                                            Capabilities capabilities,
                                            String[] allowedTypes,
                                            String[] allowedBundleIDs,
                                            int maxResults)
                                            throws SoftwareRepositoryException {
		// A null requirement array yields null without contacting the server.
		if(requirements == null){
			return null;
		}
		Capabilities caps = null;
		if(isBackend){
			caps = capabilities;
		}else{
			caps = new CapabilitiesExt(capabilities);
		}
		
		Capabilities icaps = null;
		if(isBackend){
			icaps = incompatibles;
		}else{
			icaps = new CapabilitiesExt(incompatibles);
		}
		
		RequirementInfo[] reqs = new RequirementInfo[requirements.length];
		for(int i = 0; i < requirements.length; i++){
			reqs[i] = ClientBundleImpl.makeRequirement(requirements[i], -1);
		}
		
		// The incompatibles go before the capabilities in this server call, the reverse of the
		// parameter order of this method.
		ResolutionResultInfo info = radmin.getFullGraph(getDefaultLocale(), reqs, icaps, 
																										caps,
																                    allowedTypes,  
																                    allowedBundleIDs,
																                    maxResults);
		return new ResolutionResultImpl(info, this);
	}
	
	/**
	 * @see SoftwareRepository#setFileContent(String, InputStream)
	 */
	public void setFileContent(String bundleId, InputStream content) throws SoftwareRepositoryException {
		radmin.setFileContent(bundleId, null, content);
	}

	/**
	 * @see SoftwareRepository#setFileContent(String, InputStream, String)
	 */
	public void setFileContent(String bundleId, InputStream content, String fileName) throws SoftwareRepositoryException {
		radmin.setFileContent(bundleId, fileName, content);		
	}

	/**
	 * @see SoftwareRepository#setFileDescriptor(String, InputStream, String)
	 */
	public void setFileDescriptor(String bundleId, InputStream content, String fileName) throws SoftwareRepositoryException{
		radmin.setFileDescriptor(bundleId, fileName, content);		
	}

	/**
	 * @see SoftwareRepository#replaceOriginalContent(String, boolean)
	 */
	public void replaceOriginalContent(String bundleId, boolean replace) throws SoftwareRepositoryException{
		radmin.replaceOriginalContent(bundleId, replace);		
	}

	/**
	 * @see SoftwareRepository#replaceOriginalDescriptor(String, boolean)
	 */
	public void replaceOriginalDescriptor(String bundleId, boolean replace) throws SoftwareRepositoryException{
		radmin.replaceOriginalDescriptor(bundleId, replace);		
	}

	/**
	 * Same as {@link #replaceOriginalContent(String, boolean)}.
	 */
	public void replaceOriginalFile(String bundleId, boolean replace) throws SoftwareRepositoryException{
		radmin.replaceOriginalContent(bundleId, replace);
	}
	
	
	// RepositoryListener support
	private final Hashtable srListenerToRegistrationKey = new Hashtable();

	/**
	 * Adds the listener to the events from repository. These events include
	 * instances for ClientBundle manipulation and ClientBundle resources changes.
	 * 
	 * @param listener SoftwareRepositoryListener to add
	 */
	public synchronized void addRepositoryListener(final SoftwareRepositoryListener listener) {
		EventListener el = new EventListener(){
			public void event(Event event) throws EventListenerException {
				SoftwareRepositoryImpl.this.event(listener, event);
			}
		};
		
		// A listener that is already registered is ignored, so each listener receives every event
		// only once. A null listener fails in the Hashtable lookup with a NullPointerException.
		if(srListenerToRegistrationKey.get(listener) == null){
			srListenerToRegistrationKey.put(listener, register(el));
		}
	}

	/**
	 * Removes the listener from the events processed by the repository.
	 * 
	 * @param listener SoftwareRepositoryListener to remove
	 * @throws IllegalArgumentException if <code>listener</code> is be
	 *           <code>null</code>
	 */
	public synchronized void removeRepositoryListener(SoftwareRepositoryListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Listener is null!");
		}

		// The registration key stored at add time is what the subclass needs to unregister the
		// wrapper EventListener.
		Object key = srListenerToRegistrationKey.remove(listener);
		if (key != null) {
			unregister(key);
		}
	}

	/**
	 * This method is used by addRepositoryListener() to register the listener.
	 * It should be implemented by the extending classes.
	 * @param listener
	 * @return key with which the listener is registered
	 */
	protected abstract Object register(EventListener listener);
	
	/**
	 * This method is used by removeRepositoryListener() to unregister the listener.
	 * It should be implemented by the extending classes.
	 */
	protected abstract void unregister(Object key);

	/**
	 * Returns the available properties. These properties are filled with null values.
	 * If a specific concrete type is given only the properties, which are specific for 
	 * this concrete type are returned, otherwise (if concreteType == null) all concrete
	 * type properties are returned.
	 * 
	 *  @param concreteTypeName the name of the corresponding concrete type, if null, all will be returned
	 *  @return available properties
	 */
	public Dictionary getAvailableProperties(String concreteTypeName) throws SoftwareRepositoryException{
		return radmin.getAvailableProperties(concreteTypeName);
	}
	
	/**
	 * The method returns array with all vendors, available in the PRM repository
	 * under locale, in a sorted order.
	 * 
	 * @param concreteTypeName the concrete type of the bundles
	 * @param locale the locale to sort the bundles
	 * @return array with vendors
	 */
	public String[] getVendors(String concreteTypeName, Locale locale) throws SoftwareRepositoryException{
		return radmin.getVendors(concreteTypeName, new LocaleInfo(locale));
	}
	
	/**
	 * Creates new concrete bundle type with given parameters.
	 * 
	 * @param concreteTypeName the name of the type to create
	 * @param generalBundleType the general type of the new concrete type
	 * @param description description of the new concrete type
	 * @param fileExtensions an array with strings. (can be <code>null</code>)
	 * @param mimeType the mime type for the extension
	 * @param composit defines if type can have sub-components or not.
	 * @return new created concrete type with given parameters
	 */
	public DefinedConcreteBundleType createConcreteBundleType(
			String concreteTypeName, BundleType generalBundleType,
			String description, String[] fileExtensions, String mimeType,
			boolean composit) throws SoftwareRepositoryException {
		// An empty name is rejected just like a null one.
		if (concreteTypeName == null || "".equals(concreteTypeName)) {
			throw new SoftwareRepositoryException(
					"Invalid argument supplied. "
					+ "Name of new concrete type can't be null or empty.");
		}

		if (generalBundleType == null) {
			throw new SoftwareRepositoryException(
					"Invalid argument supplied. "
					+ "General type of new concrete type can't be null.");
		}
		
		NewConcreteTypeInfo newType = new NewConcreteTypeInfo();
		newType.typeName = concreteTypeName;
		newType.description = description;
		newType.generalTypeName = generalBundleType.toString();
		newType.properties = new DictionaryInfo();
		// Types defined through this method are user creatable, so createClientBundle accepts
		// bundles of them. Their content id and version are editable, and a global id is not
		// required.
		newType.properties.put("editable_content_id", Boolean.TRUE);
		newType.properties.put("editable_version", Boolean.TRUE);
		newType.properties.put("user_creatable", Boolean.TRUE);
		newType.properties.put("necessitate_global_id", Boolean.FALSE);
		// The plural name is the type name plus "s", for example "Game" gives "Games".
		newType.properties.put("components_plural", concreteTypeName + 's');
		newType.isComposition = composit;
		newType.isPluginProvided = false;
		newType.mimeType = mimeType;
		
		// Exactly one import file type is defined, described by the type name. fileExtensions may
		// be null.
		newType.importFileTypes = new ImportFileTypeInfo[1];
		newType.importFileTypes[0] = new ImportFileTypeInfo();
		newType.importFileTypes[0].description = concreteTypeName;
		newType.importFileTypes[0].fileExtensions = fileExtensions;
		
		if (composit){
			newType.subComponentTypes = new String[]{"*"};
		}		
		
		radmin.createConcreteBundleType(newType);
		// The returned type is built from the local request info, not from a server response.
		// Because isPluginProvided is false, getTypeFromInfo yields a
		// DefinedConcreteBundleTypeImpl, so the cast holds.
		return (DefinedConcreteBundleType) getTypeFromInfo(newType);
	}

	/**
	 * Converts array with ClientBundleInfo to ClientBundle objects.
	 * 
	 * @param infos array with ClientBundleInfo object.
	 * @return array with ClientBundle objects.
	 */
	protected ClientBundle[] getBundlesFromInfo(ClientBundleInfo[] infos) {
		// Holding the cache lock across the loop makes the whole batch resolve against one
		// consistent cache; the nested locks in getBundleFromInfo are re-entrant.
		synchronized (cache) {
			if (infos == null) {
				return null;
			}

			ClientBundle[] result = new ClientBundle[infos.length];
			for (int i = 0; i < infos.length; i++) {
				result[i] = getBundleFromInfo(infos[i]);
			}

			return result;
		}
	}
	
	/**
	 * Converts array with ClientBundleInfo to Composition objects.
	 * 
	 * @param infos - array with ClientBundleInfo object.
	 * @return array with Composition objects.
	 */
	protected Composition[] getCompositionsFromInfo(ClientBundleInfo[] infos) {
		// Unlike getBundlesFromInfo, a null input gives an empty array. Every info must describe a
		// composite type, or the cast throws ClassCastException.
		synchronized (cache) {
			if (infos == null) {
				return new Composition[0];
			}
	
			Composition[] result = new Composition[infos.length];
			for (int i = 0; i < infos.length; i++) {
				result[i] = (Composition) getBundleFromInfo(infos[i]);
			}
	
			return result;
		}
	}

	/*
	 * Synchronized on the cache so that only one instance per bundle is created
	 * and cached.
	 */
	protected ClientBundle getBundleFromInfo(ClientBundleInfo info) {
		synchronized (cache) {
			if (info == null) {
				return null;
			}

			Object old = null;
			// Infos that carry resolvedComponents are never looked up in or stored into the cache.
			// Each such info gets its own bundle object, so a resolution-specific view never
			// replaces or reuses the shared cached instance.
			if(info.resolvedComponents == null){
				old = cache.get(info.bundleId);
			}

			ClientBundle bundle;
			if (old != null) {
				if (old instanceof ClientBundleImpl) {
					((ClientBundleImpl)old).cbinfo = info;
				}

				// The cache can hold an IdentifiedBundleInfoImpl wrapper in place of a bundle. Its
				// inner cb gets the new info, and the wrapper itself is returned as the
				// ClientBundle.
				if (old instanceof IdentifiedBundleInfoImpl) {
					((IdentifiedBundleInfoImpl)old).cb.cbinfo = info;
				}
				bundle = (ClientBundle)old;
			} else {
				ConcreteBundleType type = null;
				try {
					type = getConcreteBundleType(info.typeId);
				} catch (SoftwareRepositoryException sre) {
					// The checked repository exception is rethrown unchecked with its message
					// only; the original cause is not attached.
					throw new IllegalStateException(sre.getMessage());
				}

				// An unknown type id is overwritten in the caller's info with "Unclassified", and
				// the bundle is built as a plain ClientBundleImpl. Only a known composite type
				// produces a CompositionImpl.
				if (type == null) {
					info.typeId = "Unclassified";
				}

				if (type != null && type.isComposite()) {
					bundle = new CompositionImpl(info, this);
				} else {
					bundle = new ClientBundleImpl(info, this);
				}
				
				if(info.resolvedComponents == null){
					cache.put(info.bundleId, bundle);
				}
			}

			return bundle;
		}
	}
	
	/**
	 * Converts array with ConcreteBundleTypeInfo to ConcreteType objects.
	 * 
	 * @param infos array with ConcreteBundleTypeInfo object.
	 * @return array with ConcreteType objects.
	 */
	protected ConcreteBundleType[] getTypesFromInfo(ConcreteBundleTypeInfo [] infos){
			ConcreteBundleType[] result = new ConcreteBundleType[infos.length];
			for(int i = 0; i < infos.length; i++){
				result[i] = getTypeFromInfo(infos[i]);			
			}
			
			return result;
	}
	
	/**
	 * Converts ConcreteBundleTypeInfo to ConcreteType object.
	 * @param info 
	 * @return ConcreteType object
	 */
	protected ConcreteBundleType getTypeFromInfo(ConcreteBundleTypeInfo info){
		if(info == null){
			return null;
		}
		
		Object old = tcache.get(info.typeName);
		ConcreteBundleTypeImpl ctype;

		// A cached type is rebuilt only when its class no longer matches the info: plugin-provided
		// types must be ConcreteBundleTypeImpl and the rest DefinedConcreteBundleTypeImpl. The
		// equality is true exactly when the cached kind is the wrong one. Otherwise the same
		// instance is kept and only its cbtinfo is refreshed, so references callers already hold
		// stay valid.
		if(old == null || (old instanceof DefinedConcreteBundleTypeImpl) == info.isPluginProvided){
			if(info.isPluginProvided){
				ctype = new ConcreteBundleTypeImpl(info, this);				
			}else{
				ctype = new DefinedConcreteBundleTypeImpl(info, this);					
			}
			
			tcache.put(info.typeName, ctype);
		}else{
			ctype = (ConcreteBundleTypeImpl)old;
			ctype.cbtinfo = info;
		}
		
		return ctype;
	}
	
	
	/**
	 * Converts RepositoryTaskInfo to RepositoryTask object.
	 * 
	 * @param info the RepositoryTaksInfo object.
	 * @return the task
	 */
	protected RepositoryTask getTaskFromInfo(RepositoryTaskInfo info){
		synchronized (this) {
			if(info == null){
				return null;
			}
			// The key is the task id as a string, the same form used by taskEvent and getTask.
			// Each id maps to one task object, which is refreshed in place.
			Object old = tasks.get(String.valueOf(info.taskId));
			RepositoryTaskImpl task;
			
			if(old != null){
				task = (RepositoryTaskImpl)old;
				task.setRepositoryTaskInfo(info);
			}else{
				task = new RepositoryTaskImpl(info, this);
				tasks.put(String.valueOf(info.taskId), task);
			}
			
			 return task;
		}
	}
	
	
	/**
	 * Returns locale which will be used for internal automatic calls.
	 * @return locale used for automatic calls
	 */
	protected LocaleInfo getDefaultLocale(){
		// A new LocaleInfo is built on every call, so a change of the JVM default locale affects
		// the next request.
		return new LocaleInfo(Locale.getDefault());
	}
	
	/**
	 * Converts the supplied Dictionary into DictionaryInfo. 
	 * 
	 * @param original the Dictionary to be transformed
	 * @return DictionaryInfo object
	 */
	protected DictionaryInfo getDictionaryInfo(Dictionary original){
		if(original == null) {
			return null;
		} else {
			// Null stays null, so the server receives no dictionary rather than an empty one.
			return new DictionaryInfo(original);
		}
	}
	
	/**
	 * Converts the Dictionary with Locale keys into LocaleDictionaryInfo. 
	 * 
	 * @param original the Dictionary (with Locale keys) to be transformed
	 * @return LocalDictionaryInfo object
	 */
	protected LocaleDictionaryInfo getLocaleDictionaryInfo(Dictionary original){
		if(original == null) {
			return null;
		} else {
			return new LocaleDictionaryInfo(original);
		}
	}
	
	
	/**
	 * Check for null value.
	 * 
	 * @param o the value to be checked
	 * @exception IllegalArgumentException if value is <code>null</code>
	 */
	private void nullCheck(Object o){
		if(o == null){
			throw new IllegalArgumentException("Illegal argument supplied. Null value not allowed.");
		}
	}
	
	/**
	 * Drops the cached components of every cached composition that contains
	 * the given content id.
	 */	
	private void removeComponentsFromCache(String contentId) {
		Enumeration e = cache.keys();
		
		while (e.hasMoreElements()){
			ClientBundle b = (ClientBundle)cache.get(e.nextElement());
			
			if(b instanceof CompositionImpl){
				CompositionImpl impl = (CompositionImpl)b;
				
				if(impl.components != null && impl.components.containsKey(contentId)){
					// The components and the id list are both cleared, so the next access reloads
					// them.
					impl.components = null;
					impl.cIDs = null;
				}
			}
		}
	}
	
	/**
	 * Called when defined types are created or removed. Marks the composite
	 * types for re-initialization.
	 * 
	 */
	private void syncTCache(){
		synchronized (tcache) {
			Enumeration e = tcache.keys();
			while(e.hasMoreElements()){
				ConcreteBundleTypeImpl type = (ConcreteBundleTypeImpl)tcache.get(e.nextElement());

				// Only composite types are reset; the others keep their state.
				if(type.isComposite()){
					type.initedCTypes = false;
				}
			}
		}
	}
	
	
	/**
	 * Removes duplicate entries from the array.
	 */
	private String [] filterArray(String [] arr){
		// null or empty arrays are returned as they are
		if(arr == null || arr.length == 0){
			return arr;
		}
		
		// Duplicates are removed keeping the first occurrence and the original order. For example,
		// {"a","b","a"} becomes {"a","b"}. The contains check is linear, so this costs n squared
		// on large arrays.
		ArrayList list = new ArrayList();
		
		for(int i = 0; i < arr.length; i++){
			if(!list.contains(arr[i])){
				list.add(arr[i]);
			}
		}
		
		// When nothing was dropped, the caller's own array is returned unchanged.
		if(list.size() == arr.length){
			return arr;
		}
		
		return (String[])(String[])list.toArray(new String[list.size()]);		
	}
	
	/**
	 * Converts the ExternalBundleInfo into NewCompositionInfo.
	 */
	private NewCompositionInfo getInfo(ExternalBundleInfo data){
		if(data == null){
			return null;
		}
		
		NewCompositionInfo info = new NewCompositionInfo();
		info.contentId = data.getContentId();
		info.globalId = data.getGlobalId();
		info.typeId = data.getTypeId();
		info.version = data.getVersion();
		info.internal = data.isInternal();
		info.parFileName = data.getParFileName();
		info.parFileId = data.getParFileId();
		info.state = data.getState();
		info.installCommand = data.getInstallCommand();
		info.uninstallCommand = data.getUninstallCommand();
		info.isComposition = data.isComposition();
		info.hash = data.getHash();
		info.hasDescriptorFile = data.hasDescriptorFile();
		info.URL = data.getBundleURL();
		info.size = data.getSize();
		
		// The one mime type goes to the descriptor field when a descriptor file exists, otherwise
		// to the content field.
		if(info.hasDescriptorFile){
			info.descriptorMimeType = data.getMimeType();
		}else {
			info.contentMimeType = data.getMimeType();
		}
		
		info.copyrights = toLInfoSDict(data.getCopyrights());
		info.descriptions = toLInfoSDict(data.getDescriptions());
		info.displayNames = toLInfoSDict(data.getDisplayNames());
		info.vendors = toLInfoSDict(data.getVendors());
		info.vendorsURL = toLInfoSDict(data.getVendorsURLs());
		info.vendorsDescription = toLInfoSDict(data.getVendorsDescriptions());
		
		info.icons = toLInfoBDict(data.getIcons());
		info.previews = toLInfoBDict(data.getPreviews());
		
		Set s = data.getCapabilityNames();
		// The name sets must not be null. An empty set leaves the matching field null instead of
		// holding an empty dictionary.
		if(!s.isEmpty()){
			info.capabilities = new DictionaryInfo();
			Iterator it = s.iterator();
			while(it.hasNext()){
				String next = (String)it.next();
				info.capabilities.put(next, data.getCapability(next));
			}
		}
		
		s = data.getIncompatibleRequirementNames();
		if(!s.isEmpty()){
			info.incompatibleRequirements = new DictionaryInfo();
			Iterator it = s.iterator();
			while(it.hasNext()){
				String next = (String)it.next();
				info.incompatibleRequirements.put(next, data.getIncompatibleRequirement(next));
			}
		}
		
		s = data.getCatalogPropertiesNames();
		if(!s.isEmpty()){
			info.catalogProperties = new DictionaryInfo();
			Iterator it = s.iterator();
			while(it.hasNext()){
				String next = (String)it.next();
				info.catalogProperties.put(next, data.getCatalogProperty(next));
			}
		}	
		
		ClientBundleRequirement [] r = data.getRequirements();
		if(r != null && r.length > 0){
			info.requirements = new DictionaryInfo();
			for(int i = 0; i < r.length; i++){
				RequirementValue [] rv = r[i].getValues();
				// A requirement without values is sent with a null value array. A repeated
				// requirement name replaces the earlier entry.
				RequirementValueInfo [] rvi = null; 
				if(rv != null && rv.length > 0){
					rvi = new RequirementValueInfo[rv.length];
					for(int ii = 0; ii < rv.length; ii++){
						rvi[ii] = new RequirementValueInfo(rv[ii].getValue(), rv[ii].optional(), rv[ii].extend(), rv[ii].multiple());						
					}
				}
				info.requirements.put(r[i].getName(), new RequirementInfo(r[i].getName(), rvi));
			}
		}		
		return info;
	}
	
	private Dictionary toLInfoSDict(Dictionary d){
		if(d != null){
			// Every key must be a Locale, or the cast throws ClassCastException. Values are put in
			// as they are, and the capacity keeps the table under the default load factor.
			Hashtable t = new Hashtable((d.size() * 4) / 3 + 1);
			Enumeration e = d.keys();
			while(e.hasMoreElements()){
				Object key = e.nextElement();
				t.put(new LocaleInfo((Locale)key), d.get(key));
			}
			return t;
		}
		
		return null;
	}
	
	private Dictionary toLInfoBDict(Dictionary d){

		if(d != null){
			Hashtable t = new Hashtable((d.size() * 4) / 3 + 1);
			Enumeration e = d.keys();
			while(e.hasMoreElements()){
				Object key = e.nextElement();
				t.put(new LocaleInfo((Locale)key), d.get(key));
			}
			return t;
		}
		
		return null;
	}
	
	/**
	 * Fixed once per class load; it is the base of every import session id.
	 */
	static final long CODE = System.currentTimeMillis();
	
    private static long localeSequence;

    private static final synchronized long importSessionSequence() {
        // Session ids are the class-load time in milliseconds plus a counter. The static
        // synchronized method keeps them unique within this JVM: with CODE = 1000 the first three
        // ids are 1000, 1001 and 1002.
        return CODE + localeSequence++;
    }

	
	/**
	 * Lookup key for the getBundle cache. All three fields may be null.
	 */
	class CGVId{
		String concreteType;
		String globalId;
		String version;
		
		public CGVId(String concreteType, String globalId, String version){
			this.concreteType = concreteType;
			this.globalId = globalId;
			this.version = version;
		}
		
		public boolean equals(Object o){
			if(o instanceof CGVId){
				CGVId o2 = (CGVId)o;
				return se(concreteType, o2.concreteType) && 
				       se(globalId, o2.globalId) &&
				       se(version, o2.version);
			}

			return false;
		}
		
		private boolean se(String s1, String s2){
			return s1 == null ? s2 == null : s1.equals(s2);
		}
		
		/**
		 * The hash XORs the null-safe hashes of the same three fields that equals compares, so
		 * equal keys always hash equally.
		 */
		public int hashCode(){
			return hc(concreteType) ^ hc(globalId) ^ hc(version); 
		}
		
		private int hc(String s){
			return s == null ? 0 : s.hashCode();
		}
	}
	
	
	class ValueHolder{
		Object value;

		public ValueHolder(Object value){
			this.value = value;
		}
		
		public Object getValue(){
			return value;
		}
	}
	
}
