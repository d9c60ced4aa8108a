package com.zalnoren.mprm.admin.certificate;

/**
 * A CertificateListener receives synchronous or asynchronous notifications
 * about modifications on certificate objects in the 
 * certificate repository, through the event method.
 * 
 * @see CertificateEvent
 * @see CertificateManager
 * @see Certificate
 */
public interface CertificateListener {
    /**
     * Notifies this listener on certificate modifications.
     * 
     * @param event The certificate event which describes what modification
     * was occured.
     */
    void event(CertificateEvent event);
}
