/*
 * Bridges backend events to an AlertListener. register publishes this object as an OSGi
 * EventListener service limited to the mprm.alert.event type and, when one is given, the custom
 * LDAP filter. Each incoming event carries an AlertEventInfo, which is forwarded as an
 * AlertEventImpl either without checks or only when the named user holds one of the alert's target
 * roles. unregister removes the service and can be called again harmlessly.
 */
package com.zalnoren.mprm.admin.impl.alert;

import com.zalnoren.mprm.admin.alertboard.AlertBoardReader;
import com.zalnoren.mprm.admin.alertboard.AlertListener;
import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.event.EventListenerException;
import com.zalnoren.mprm.data.alert.AlertEventInfo;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

public class FilteredEventListener implements EventListener {
  public AlertListener alertListener;
  private String username;
  private String ldapFilter;
  private AlertBoardReader reader;
  private UserAdmin userAdmin;
  private ServiceRegistration eventListenerRegistration;

  public FilteredEventListener(AlertBoardReader reader, UserAdmin userAdmin, String username, 
        String ldapFilter, AlertListener alertListener) {
    this.reader = reader;
    this.userAdmin = userAdmin;
    this.username = username;
    this.ldapFilter = ldapFilter;
    this.alertListener = alertListener;
  }

  /**
   * A second call replaces the stored registration, so unregister only removes the latest one.
   */
  public void register(BundleContext bc) {
    Hashtable props = new Hashtable();
    props.put("event.type.filter", "mprm.alert.event");
    if (ldapFilter != null && ldapFilter.length() > 0) {
      props.put("event.custom.filter", ldapFilter);
    }
    
    this.eventListenerRegistration = bc.registerService(EventListener.class.getName(), this, props);
  }

  public void unregister() {
    if (this.eventListenerRegistration != null) {
      this.eventListenerRegistration.unregister();
      this.eventListenerRegistration = null;
    }
  }

  public void event(Event e) throws EventListenerException {
    // The event data must be an AlertEventInfo; other data throws ClassCastException.
    AlertEventInfo alertInfo = (AlertEventInfo) e.getEventData();

    String[] alertTargets = alertInfo.aInfo.users;
    // The event is delivered without role checks when no username is set, when the alert names no
    // target users, or when there is no UserAdmin and the username is "system". For example, with
    // username alice, targets {ops} and a null userAdmin, neither branch matches and nothing is
    // delivered.
    if (username == null || 
      (alertTargets == null || alertTargets.length == 0) || 
      (userAdmin == null && username.equals("system"))) {
      alertListener.alertEvent(new AlertEventImpl(this.reader, alertInfo));
    } else if (userAdmin != null) {
      // At most one event is delivered, at the first target role the user is authorized for. A
      // username with no role in UserAdmin delivers nothing.
      for (int i=0; i<alertTargets.length; ++i) {
        User user = (User) userAdmin.getRole(username);
        if (user != null && userAdmin.getAuthorization(user).hasRole(alertTargets[i])) {
          alertListener.alertEvent(new AlertEventImpl(this.reader, alertInfo));
          break;
        }
      }
    }
  }
    
  /**
   * Two listeners are equal when their LDAP filter and AlertListener match, and username, reader
   * and UserAdmin are ignored.
   */
  public boolean equals(Object obj) {
    if (obj instanceof FilteredEventListener) {
      FilteredEventListener l = (FilteredEventListener) obj;
      return 
        (ldapFilter == null ? l.ldapFilter == null : ldapFilter.equals(l.ldapFilter)) && 
        (alertListener == null ? l.alertListener == null : alertListener.equals(l.alertListener));
    }
    // Any other object is compared by identity through Object.equals.
    return super.equals(obj);
  }
}
