package com.zalnoren.mprm.alert;

import java.util.Hashtable;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/** 
 * AlertUtil utility class that can be used in services 
 * which will raise (#raise(Alert)) Alerts and clear them(#pullDown(Alert),
 * #clearAll( )).
 * It registers the Alerts and makes them visible to the Management system.
 *
 * For Alert specification refer the Management Console Specification document.
 */
public class AlertUtil implements Supervisable {
  //---------------------------------------------------------------------------------
  //                                   FIELDS                 
  //---------------------------------------------------------------------------------
  /**
   * Currently present alerts
   */
  protected Vector alerts = new Vector();

  /**
   * Alert service registration 
   */
  protected ServiceRegistration reg;

  /** 
   * The bundle context 
   */
  protected BundleContext bc;
  
  /**
   * indicates whether the alerts list has been modified
   */
  protected boolean modified = false;
  
  /**
   * alerts represented as array
   */
  protected Alert[] alertArray;

  /**
   * An utility field used to store the properties for registering the current 
   * AlertUtil as supervisable.  
   */
  private Hashtable regProps = null;
  
  
  //---------------------------------------------------------------------------------
  //                               C O N S T R U C T O R                 
  //---------------------------------------------------------------------------------
  /**
   * Constructs alert object with the given bundle context.
   * 
   * @param bc the bundle context of the bundle in which is used.
   */
  public AlertUtil(BundleContext bc) {
    // Nothing is registered here. The service appears only once the first alert is raised.
    this.bc = bc;
  }


  //---------------------------------------------------------------------------------
  //                         D E S T R O Y        
  //---------------------------------------------------------------------------------
  /**
   * Take care for correct shut down this instance.
   */
  public void destroy() {
    // reg is cleared afterwards, so later calls do nothing until the service is registered again.
    if (reg != null) {
      reg.unregister();
    }
    reg = null;
  }


  //---------------------------------------------------------------------------------
  //                         R A I S E        
  //---------------------------------------------------------------------------------
  /**
   * Add new Alert to the AlertUtil. If the same (equals method returns true) 
   * Alert already exists no further actions is fired. 
   * 
   * Note: use this method with care in the case you use Management ;) 
   * Do not use the code parameter thinking it is not used;) In the case you want an 
   * alert to be overridden by another you have to set an alert code in order to identify 
   * the type of the alert. Otherwise when the new alert is added the old also is presented.
   * 
   * In order that an alert is 
   * accepted by the system the userPermission and GatewayPermission have to be 
   * granted. 
   * See {@link AlertUtil} 
   * 
   * @param alert Alert to be added.
   * @see AlertUtil#pullDown(Alert)
   * @see AlertUtil#clearAll()
   */
  public synchronized void raise(Alert alert) {
    // contains uses Alert.equals, so a repeat that differs only in time or non-participant source
    // entries is not added. An alert with the same code but a different message is added alongside
    // the old one, not in place of it.
    if (!alerts.contains(alert)) {
      alerts.addElement(alert);
      forceAlerts();
    }
  }


  //---------------------------------------------------------------------------------
  //                      P U L L   D O W N
  //---------------------------------------------------------------------------------
  /**
   * Removes specified Alert from the AlertUtil.
   * In order that an alert is removed the system the userPermission and GatewayPermission have to be 
   * granted. 
   * See {@link AlertUtil} 
   * 
   * @param alert Alert to be removed.
   * @see AlertUtil#raise(Alert)
   * @see AlertUtil#clearAll()
   */
  public void pullDown(Alert alert) {
    // Only the first equal alert is removed. The service is updated only if something was actually
    // removed.
    if (alerts.removeElement(alert)) {
      forceAlerts();
    }
  }


  //---------------------------------------------------------------------------------
  //                      C L E A R    A L L
  //---------------------------------------------------------------------------------
  /**
   * Removes all Alerts from the AlertUtil.
   * In order that an alerts are removed the system the userPermission and GatewayPermission have to be 
   * granted. 
   * See {@link AlertUtil} 
   * 
   * @see AlertUtil#raise(Alert)
   * @see AlertUtil#pullDown(Alert)
   */
  public void clearAll() {
    // The Vector is replaced rather than cleared. forceAlerts then sees size 0 and unregisters.
    alerts = new Vector();
    forceAlerts();
  }


  //---------------------------------------------------------------------------------
  //                      G E T   A L E R T S 
  //---------------------------------------------------------------------------------
  /**
   * Gets array of all Alerts stored in the AlertUtil.
   * 
   * @return the array of all personal alerts stored in this alert. 
   */
  public Alert[] getAlerts() {
    // The snapshot is rebuilt only after forceAlerts marks a change. Until forceAlerts first runs,
    // alertArray is unset and null is returned.
    if(modified) {
      modified = false;
      synchronized(alerts) {
        alertArray = new Alert[alerts.size()];
        alerts.copyInto(alertArray);
      }
    }
    return alertArray;
  }
    

  //---------------------------------------------------------------------------------
  //                      R E G I S T E R
  //---------------------------------------------------------------------------------
  /**
   * Registers the alert supervisable interface to the 
   * Management System as a Gateway Supervisable interface. 
   * This method is invoked in the forceAlerts method only in the case there is at
   * least one alert to be shown.
   */
  private void register() {
    // The Supervisable class is resolved once and cached in the static field. The service is
    // published under its name.
    reg = bc.registerService(
      (supervisableClass == null ? supervisableClass = classForName("com.zalnoren.mprm.alert.Supervisable") : supervisableClass).getName(), 
      this, getRegProps());
  }


  /**
   * Constructs the properties that will be assigned to the registered supervisable 
   * as service properties. 
   * 
   * @return a Hashtable with properties that will be used as properties for the 
   * registered gateway supervisable.
   */
  private Hashtable getRegProps() {
    if (regProps == null) {
      regProps = new Hashtable();
    }
    // The same Hashtable is reused, and only the count is refreshed before each register or
    // setProperties call.
    regProps.put("Alerts Count:", new Integer(alerts.size()));
    return regProps;
  }
  
  
  //---------------------------------------------------------------------------------
  //                  F O R C E   A L E R T S      
  //---------------------------------------------------------------------------------
  /**
   * Forces alerts to be shown for the local host. This method is invoked only when 
   * new alert is raised or removed. 
   */
  private synchronized void forceAlerts() {
    // Set before the branch so that removing the last alert also makes getAlerts return an empty
    // array.
    modified = true;
    
    // The service exists only while at least one alert is present.
    if (alerts.size() == 0) {//destroy the object
      destroy();
      return;
    }
    
    //register the object
    if (reg == null) {
      register();
    } else { // update alerts
      // Updating the properties lets observers see the new alert count without re-registering.
      reg.setProperties(getRegProps());
    }
  }


  static Class supervisableClass;
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an error, so register needs no throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
