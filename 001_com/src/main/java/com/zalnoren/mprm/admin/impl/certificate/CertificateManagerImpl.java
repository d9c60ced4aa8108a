/*
 * Adapts the CertificateManager API onto the CertificateService held in certService. Most methods
 * forward directly, while openCertificate, getCertificate and addCertificate convert between
 * CertificateImpl objects and the service's CertificateInfo records. A subclass must assign
 * certService and implement addListener and removeListener to attach this object to its event
 * source. Listener registration is synchronized: the single service-side subscription opens when
 * the list goes from empty to one listener and closes when it empties again. In between, event
 * passes each event's data to every registered listener.
 */
package com.zalnoren.mprm.admin.impl.certificate;

import com.zalnoren.mprm.admin.certificate.Certificate;
import com.zalnoren.mprm.admin.certificate.CertificateEvent;
import com.zalnoren.mprm.admin.certificate.CertificateListener;
import com.zalnoren.mprm.admin.certificate.CertificateManager;
import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.radmin.certificate.CertificateService;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.certificate.CertificateInfo;
import com.zalnoren.mprm.debug.Log;

import java.io.InputStream;
import java.util.Date;
import java.util.Dictionary;
import java.util.Properties;
import java.util.Vector;

/**
 * Class for managing certificates and adding certificate listeners.
 */
public abstract class CertificateManagerImpl implements CertificateManager,
    EventListener {

  /**
   * Instance of the Certificate Service used by this manager
   */
  protected CertificateService certService;
  /**
   * Created lazily on first registration and guarded by this object's monitor; whether it is empty
   * decides whether the service-side subscription is open.
   */
  private Vector listeners;

  public Certificate openCertificate(byte[] certificate) throws ManagementException {
    CertificateInfo certInfo = certService.openCertificate(certificate);
    // Puts the caller's raw bytes on the returned info, so the CertificateImpl carries the exact
    // encoding it was opened from.
    certInfo.certificate = certificate;
    return new CertificateImpl(this,certInfo);
  }

  public String getCertificateUniqueName(byte [] certificate) throws ManagementException{
	  return certService.getCertificateUniqueName(certificate);
  }

  public String addCertificate(Certificate certificate) throws ManagementException {
    // Only CertificateImpl instances are accepted, such as those from openCertificate or
    // getCertificate; any other Certificate implementation fails here with a ClassCastException
    // before the service is touched.
    CertificateImpl certImpl = (CertificateImpl) certificate;
    // The service assigns the unique name, and every later step in this method is keyed by it. It
    // is also written back into the info, so the same object then refers to the stored
    // certificate.
    String uniqueName = certService.addCertificate(certImpl.getEncoded(0));
    certImpl.info.uniqueName = uniqueName;
    if(certImpl.info.keyPair != null) {
      certService.setKeyPair(uniqueName,certImpl.info.keyPair);
    }
    if(certImpl.info.properties != null) {
      certService.setProperties(uniqueName,certImpl.info.properties);
    }
    // A null group defaults to "General" and is written back into the info, so the object reports
    // the group it was actually moved to.
    if(certImpl.info.group == null) {
      certImpl.info.group = "General";
    }
    // Unlike the optional settings around it, moving to a group always happens, because the group
    // is never null at this point.
    certService.moveToGroup(uniqueName,certImpl.info.group);
    if(certImpl.info.domains != null) {
      certService.setDomains(uniqueName,certImpl.info.domains);
    }
    if(certImpl.info.crlURL != null) {
      certService.setRevocationListURL(uniqueName,certImpl.info.crlURL);
    }
    if(certImpl.info.properties != null) {
      certService.setProperties(uniqueName,certImpl.info.properties);
    }
    return uniqueName;
  }

  public Certificate getCertificate(String uniqueName) throws ManagementException {
    return new CertificateImpl(this,certService.getCertificate(uniqueName));
  }

  public void removeCertificate(String uniqueName) throws ManagementException {
    certService.removeCertificate(uniqueName);
  }

  public void removeExpiredCertificates(Date expirationDate) throws ManagementException {
    // The Date becomes epoch milliseconds for the service, so a null date throws a
    // NullPointerException here.
    certService.removeExpiredCertificates(expirationDate.getTime());
  }

  public String[] getGroups() throws ManagementException {
      return certService.getGroups();
  }

  public String[] getDomains() throws ManagementException {
      return certService.getDomains();
  }

  public void addDomain(String domain) throws ManagementException {
    // Passes null in the certificate-name slot, so the call names only the domain.
    certService.addCertificateToDomain(null,domain);
  }

  public void removeDomain(String domain) throws ManagementException {
    certService.removeCertificateFromDomain(null,domain);
  }

  public Enumerator getCertificates(String domain, String group) throws ManagementException{
    return certService.getCertificates(domain, group);
  }

  public Enumerator getOwnCertificates(String domain, String group) throws ManagementException {
    // The trailing boolean selects own certificates with true and trusted certificates with false,
    // as the next method shows.
    return certService.getCertificates(domain, group, true);
  }

  public Enumerator getTrustedCertificates(String domain, String group) throws ManagementException {
    return certService.getCertificates(domain, group, false);
  }

  public String getIssuerCertificate(byte[] subjectCertificate, String domain, String group) throws ManagementException {
    return certService.getIssuerCertificate(subjectCertificate, domain, group);
  }

  public boolean isExpired(String uniqueName, Date date) throws ManagementException {
    return certService.isExpired(uniqueName,date.getTime());
  }

  public Dictionary getProperties(String uniqueName) throws ManagementException {
    return certService.getProperties(uniqueName);
  }

  public void importKeyStore(InputStream is, String group, String[] domain,
                             String password, String keyPassword,
                             String provider, String type) throws ManagementException{
                               // The service takes the stream as its last argument, while this API
                               // takes it first.
                               certService.importKeyStore(group, domain, password, keyPassword, provider, type, is);
  }

  public InputStream exportKeyStore (String[] certificateUniqueNames, boolean includeKeyPairs,
                                     String password, String keyPassword,
                                     String provider, String type,
                                     boolean asynchronious) throws ManagementException {
    return certService.exportKeyStore(certificateUniqueNames, includeKeyPairs, password, keyPassword, provider, type, asynchronious);
  }

  public InputStream createSecurityCtx (Dictionary keyProps,
                                        String[] trustedCertificatesUniqueNames,
                                        String password, String provider,
                                        String type,Properties kshRegProps,
                                        Properties kmRegProps,Properties tmRegProps,boolean async
                                       ) throws ManagementException {
    return certService.createSecurityCtx(keyProps,trustedCertificatesUniqueNames,
                                         password,provider,type,kshRegProps,kmRegProps,tmRegProps,async);
  }

  public String createCertificate(Dictionary keyProps) throws ManagementException {
    return certService.createCertificate(keyProps);
  }

  /**
   * This method registers a listener for CertificateEvent. On each certificate
   * event the listener receives the event data.
   * The listener on the Certificate Service object is added only once, when the
   * first certificate listener is registered.
   */
  public synchronized void addCertificateListener(CertificateListener listener) throws ManagementException {
    // Null is rejected before any state changes.
    if(listener == null)
      throw new NullPointerException("Can't add listener null");
    if(listeners == null)
      listeners = new Vector(3);
    // The service subscription is opened before the first listener is stored. If addListener
    // throws, the list stays empty, so the next call tries to subscribe again. The duplicate check
    // is only needed in the else branch, because an empty list cannot contain the listener.
    if(listeners.size() == 0) {
      addListener();
    } else {
      if( listeners.contains(listener) ) return;
    }
    listeners.addElement(listener);
  }

  public synchronized void removeCertificateListener(CertificateListener listener){
    if(listener == null)
      throw new NullPointerException("Can't remove listener null");
    if(listeners != null){
      // Unsubscribes only when something was actually removed and the list is now empty; removing
      // an unknown listener changes nothing.
      if(listeners.remove(listener) && listeners.size() == 0){
        removeListener();
      }
    }
  }

  /**
   * Removes listener on the Certificate Service object
   */
  protected abstract void removeListener();

  /**
   * Adds listener on the Certificate Service object
   * @throws ManagementException
   */
  protected abstract void addListener() throws ManagementException;

  /**
   * Holding the monitor keeps the list from changing during dispatch. Each listener is called from
   * the last one registered to the first. Any Throwable, including a ClassCastException when the
   * event data is not a CertificateEvent, is logged, so one failing listener does not stop the
   * rest.
   */
  public synchronized void event(Event event) {
    if(listeners != null) {
      for(int i=listeners.size(); i-->0; ) {
        try{
          ((CertificateListener)listeners.elementAt(i)).event((CertificateEvent)event.getEventData());
        }catch(Throwable t){
          Log.error("FOUNDATION.SECURITY.CERTIFICATE_MANAGER",t);
        }
      }
    }
  }

}
