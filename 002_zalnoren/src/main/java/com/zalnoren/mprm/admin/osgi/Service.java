package com.zalnoren.mprm.admin.osgi;

import java.util.Dictionary;

/**
 * Registered service on the specified OSGiDevice. This
 * represents the ServiceReference in the OSGi Framework
 * of the affected OSGiDevice. They carry details
 * like the Service Properties and the object classes
 * under which they are registered
 *
 */
public interface Service {

  /**
   * MPRM.ID of the device over which this
   * object gives details
   *
   */
  public String getDeviceId();
  
  /**
   * Returns the Objects-classes under which
   * the service is registered
   *
   */
  public String[] getObjectClasses();
  
  /**
   * Gets the Properties registered for
   * this service
   *
   */
  public Dictionary getProperties();
  
  /**
   * Keyword for the object classes of the service
   */
  public final static String OBJECT_CLASSES = "object.classes";
  
  /**
   * Keyword for the properties of the service
   */  
  public final static String PROPERTIES = "properties";
}
