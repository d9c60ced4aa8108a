package com.zalnoren.mprm.admin.impl.softrepository.remote;

import com.zalnoren.mprm.admin.impl.softrepository.SoftwareRepositoryImpl;
import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.event.EventListenerException;
import com.zalnoren.mprm.backend.radmin.softrepository.SoftwareRepositoryServer;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.util.Vector;

/**
 * Remote client view of the software repository, backed by a proxy to the 
 * software repository server.
 */
public class SoftwareRepositoryRC extends SoftwareRepositoryImpl 
    implements EventListener {

  /**
   * This is assigned only after super.init() returns, so a getUserName() call made during init
   * sees null.
   */
  protected String username; 

  protected String getUserName() {
    return username;
  }
  
  public SoftwareRepositoryRC(RemoteAccessClient rac,
      String username) throws ManagementException
  {
    super();
  
    // Construct SR server.
    RemoteReference ref = rac.getRemoteReference(SoftwareRepositoryServer.class
        .getName(), SoftwareRepositoryServer.class);
    // init receives the proxy over the remote reference as its repository server.
    SoftwareRepositoryServer srServer = new SoftwareRepositoryProxy(ref);
    // This must run before the listeners below are added, so that no event can reach event()
    // before the server is set.
    super.init(srServer, false);
  
    this.username = username;
    
    // Register this as event listener for the registered for notifications 
    // events.
    //
    // NOTE: Register for particular events only - not all of them.
    rac.addEventListener("SR.Task.UsersInteraction", this);
    // Topic strings are passed exactly as written here and must match the published event types
    // character for character.
    rac.addEventListener(
    		"SR.ClientBundle", this);
    rac.addEventListener(
    		"SR.Composiiton.Component", this);
    rac.addEventListener(
    		"SR.DefinedType", this);
    rac.addEventListener("SR.Task.Finish", this);
    rac.addEventListener(
    		"SR.Task.StatusChanged", this);
    rac.addEventListener("SR.Resource", this);
  } // SoftwareRepositoryRC
  
  // Registered listeners for events. A Vector is used because adding and 
  // notifying can happen at the same time.
  private final Vector listeners = new Vector(); 
  
  // Override
  protected Object register(EventListener el) {
    // Vector.add is synchronized. The listener itself is returned as the key, so adding the same
    // listener twice makes it notified twice.
    listeners.add(el);
    
    return el;
  }
  
  // Override
  protected void unregister(Object key) {
    // This removes only the first occurrence equal to the key. An unknown key is ignored.
    listeners.remove(key);
  }
  
  public void event(Event event) throws EventListenerException {
    String eType = event.getEventType();
    
    // The three task types go to the superclass. Every other subscribed type is fanned out to the
    // registered listeners.
    if (!"SR.Task.UsersInteraction".equals(eType) 
        && !"SR.Task.Finish".equals(eType) 
        && !"SR.Task.StatusChanged".equals(eType)) {
      // Notify all registered listeners; iterate over a copy so listeners can 
      // be added or removed meanwhile.
      Vector rcListeners = new Vector();
      // The snapshot is taken under the Vector's lock. A listener added during the loop misses
      // this event, and one removed during the loop still gets it.
      rcListeners.addAll(listeners);
      for (int i = 0; i < rcListeners.size(); i++) {
        try {
          ((EventListener)rcListeners.get(i)).event(event);
        } catch (Exception e) {
          // A failing listener is logged and does not stop delivery to the rest.
          Log.error("SOFTWARE.REPOSITORY.ADMIN",  e);
        }
      }
    } else { // Remote-Interaction
      // Task events are never passed to the registered listeners.
      super.taskEvent(eType, event.getEventData());
    }
  }
}
