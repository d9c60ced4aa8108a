/*
 * Proxies remote configurator-manager calls over RPC and, as an event listener, re-dispatches the
 * events it receives to local listeners. Three Vectors hold the registered listeners.
 * addEventListener and removeEventListener pick one of them by event-type string, with the local
 * and remote host-state types sharing the host list. event() picks the list the same way and
 * notifies a cloned snapshot of it. The configurator methods fetch a RemoteReference through
 * _invokeRemoteReference and wrap it in a RemoteConfiguratorProxy.
 */
package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.event.EventListenerException;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfigurator;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfiguratorManager;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.DictionaryInfo;

import java.util.Vector;

/**
 * Proxy representing the remote {@link RemoteConfiguratorManager}
 * object. <br>This class receives the corresponding events (concerning <b>
 * Config</b>, <b>Host</b> and <b>Bundle</b> )from remote side in order to
 * fire these events locally.
 */
public class RemoteConfiguratorManagerProxy extends RemoteObserverProxy
    implements RemoteConfiguratorManager, EventListener {

    /** the listeners for config events */
    private final Vector configListeners = new Vector();
    
    /** the listeners for host events */
    private final Vector hostListeners = new Vector();
    
    /** the listeners for bundle events */
    private final Vector bundleListeners = new Vector();

    public RemoteConfiguratorManagerProxy(RemoteReference ref) throws Exception {
        super(ref);
    }
    
    public RemoteConfigurator createConfigurator() throws Exception {
      // _invokeRemoteReference throws if the remote result is neither null nor a RemoteReference.
      // For a null result it returns null, which is then handed to the new proxy unchanged.
      RemoteReference rProxy = 
        _invokeRemoteReference("createConfigurator");
      
      return new RemoteConfiguratorProxy(rProxy);
    }

    public RemoteConfigurator getConfigurator() throws Exception {
      RemoteReference rProxy = 
        _invokeRemoteReference("getConfigurator");
      
      return new RemoteConfiguratorProxy(rProxy);
    }

    public void shutdown() throws Exception {
        _invoke("shutdown");
    }
    
    public void shutdown(String roleId) throws Exception {
        // This shares the remote name shutdown with the no-argument form; STR_TYPE selects the
        // role-specific overload.
        _invoke("shutdown", STR_TYPE, new Object[] { roleId });
    }

  public RemoteConfigurator createConfigurator(DictionaryInfo configuration)
    throws Exception {
    Class[] types = { DICTIONARY };
    Object[] args = { configuration };
    RemoteReference rProxy = 
      _invokeRemoteReference("createConfigurator", types, args);
    
    return new RemoteConfiguratorProxy(rProxy);
  }
    
    public void addEventListener(String eventType, EventListener eventListener) {
        Vector listeners;
        // Both host-state types map to hostListeners. A listener added under either type therefore
        // receives local and remote host events alike, and removing it under either type removes
        // it for both.
        if ("event.system.config".equals(eventType)) {
            listeners = configListeners;
        } else if ("event.system.host.state.local".equals(eventType)) {
            listeners = hostListeners;
        } else if ("event.system.host.state.remote".equals(eventType)) {
            listeners = hostListeners;
        } else if ("event.system.bundle".equals(eventType)) {
            listeners = bundleListeners;
        } else {
            //the event type is not supported
            return;
        }
        
        //add only if not already present
        synchronized (listeners) {
            // Null, this proxy itself and listeners already present are skipped. Excluding this
            // proxy keeps event() from calling itself again for each event it forwards.
            if (eventListener != null && eventListener != this && 
                    !listeners.contains(eventListener)) {
                listeners.add(eventListener);
            }
        }
    }

    public void removeEventListener(String eventType, EventListener eventListener) {
        Vector listeners;
        if ("event.system.config".equals(eventType)) {
            listeners = configListeners;
        } else if ("event.system.host.state.local".equals(eventType)) {
            listeners = hostListeners;
        } else if ("event.system.host.state.remote".equals(eventType)) {
            listeners = hostListeners;
        } else if ("event.system.bundle".equals(eventType)) {
            listeners = bundleListeners;
        } else {
            //the event type is not supported
            return;
        }
        
        synchronized (listeners) {
            // Vector.remove drops the first equal element; because adds reject duplicates, each
            // list holds at most one entry per listener.
            listeners.remove(eventListener);
        }
    }
    
    
    public void event(Event event) {
        Vector localListeners;
        String eventType = event.getEventType();

        if ("event.system.config".equals(eventType)) {
            localListeners = configListeners;
        } else if ("event.system.host.state.local".equals(eventType)) {
            localListeners = hostListeners;
        } else if ("event.system.host.state.remote".equals(eventType)) {
            localListeners = hostListeners;
        } else if ("event.system.bundle".equals(eventType)) {
            localListeners = bundleListeners;
        } else {
            //the event type is not supported
            return;
        }        
        
        Debug.debug(this + " processing event of type " + eventType + 
                " : " + event.getEventData()
          );
        
        //notify the local listeners on a snapshot copy
        localListeners = (Vector) localListeners.clone();
        // The clone made just above lets listeners add or remove themselves during dispatch
        // without changing this loop's size or order. A listener removed mid-dispatch still
        // receives the current event.
        int j = localListeners.size();        
        for (int i = 0; i < j; i++) {
            EventListener eListener = (EventListener)localListeners.elementAt(i);
            // Each listener's failure is logged and the loop goes on, so one failing listener
            // never stops the rest from being notified. EventListenerException is logged as a
            // warning, anything else as an error.
            try {
                eListener.event(event);
            } catch (EventListenerException exc) {
                Debug.warning(exc);
            } catch (Throwable thr) {
                // Given the event listener has thrown 
                // a nasty error, all we can do is to log that.
                Debug.error(thr);
            }
        }
    }
    
    
    //Returns untyped string representation of this object
  public String toString() {
      StringBuffer sb = new StringBuffer(30);
      sb.append ("RemoteConfiguratorManagerProxy").append ('[');
      // The class name plus hashCode labels this proxy in the OBJECT lines that _invoke logs and
      // in the event log above.
      sb.append (hashCode());
      sb.append (']');
      return sb.toString();
  }
}
