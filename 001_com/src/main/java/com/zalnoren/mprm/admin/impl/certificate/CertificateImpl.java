/*
 * Presents one certificate through a CertificateInfo record that caches its fields, and sends
 * repository work to the certService of the owning CertificateManagerImpl. A certificate without a
 * unique name is not yet in the repository; its setters only update the cached record. Once it has
 * a name, setters call certService first and then update the cache. Bulky data (DER encoding,
 * public key, key pair, issuer and subject info, properties) is fetched through certService on
 * first request and cached under this object's lock. The revocation methods and every first-time
 * fetch need a unique name and throw otherwise.
 */
package com.zalnoren.mprm.admin.impl.certificate;

import com.zalnoren.mprm.admin.certificate.Certificate;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.certificate.CertificateInfo;

import java.util.Date;
import java.util.Dictionary;
import java.util.Properties;

/**
 * Certificate implementation which caches data in a CertificateInfo and
 * delegates to the certificate service of the manager.
 */
public class CertificateImpl implements Certificate {

    /**
     * Public, so any code holding this object can change the cached values that the getters below
     * return without a service call.
     */
    public CertificateInfo info; 
    private CertificateManagerImpl cmi;
    
    public CertificateImpl (CertificateManagerImpl cmi, CertificateInfo info) {
        this.cmi = cmi;
        this.info = info;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getEncoded(int)
     */
    public byte[] getEncoded(int encodingFormat) throws ManagementException {
        byte[] rv;
        
        // Only DER (0) is cached in info.certificate; any other format, such as BASE64_ENCODING
        // (1), is requested from certService on every call.
        if (encodingFormat == 0 ) {
            // The null check and the fetch happen together under the lock, so concurrent first
            // callers trigger a single service call.
            synchronized (this) {
                if (info.certificate == null) {
                    // getUniqueName throws for a certificate not yet added, so without a cached
                    // encoding this path fails with ManagementException.
                    info.certificate = cmi.certService.getEncoded(getUniqueName(), Certificate.DER_ENCODING);
                }
            }
            
            rv = info.certificate;
        } else {
            rv = cmi.certService.getEncoded(getUniqueName(), encodingFormat);
        }
       
        return rv;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getIssuer()
     */
    public String getIssuer() {
        return info.issuerDN;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getSerialNumber()
     */
    public String getSerialNumber() {
        return info.serialNumber;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getSubject()
     */
    public String getSubject() {
        return info.subjectDN;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getValidNotBefore()
     */
    public Date getValidNotBefore() {
        // A new Date is built on every call, so a caller that modifies the returned Date does not
        // change the cached value.
        return new Date(info.validNotBefore);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getValidNotAfter()
     */
    public Date getValidNotAfter() {
        return new Date(info.validNotAfter);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getSignatureAlgorithm()
     */
    public String getSignatureAlgorithm() {
        return info.signatureAlgorithm;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getPublicKey()
     */
    public byte[] getPublicKey() throws ManagementException {
        synchronized (this) {
            if (info.publicKey == null) {
                info.publicKey = cmi.certService.getPublicKey(getUniqueName());
            }
        }
        
        return info.publicKey;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getCertificateChain()
     */
    public String[] getCertificateChain() {
        // Returns the cached array itself, not a copy.
        return info.certChain;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#setKeyPair(byte[])
     */
    public void setKeyPair(byte[] keyPair) throws ManagementException {
        // The service call comes before the local assignment, so if certService throws,
        // info.keyPair keeps its previous value; info.hasKeyPair is not updated here.
        if (info.uniqueName != null) {
            cmi.certService.setKeyPair(getUniqueName(), keyPair);
        }
        info.keyPair = keyPair;
    }

    
    public boolean hasKeyPair() {
        // Reads the cached flag only; unlike getKeyPair it never contacts certService.
        return info.hasKeyPair;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getKeyPair()
     */
    public byte[] getKeyPair() throws ManagementException {
        synchronized (this) {
            // If certService returns null, nothing is cached and every later call asks the service
            // again.
            if (info.keyPair == null) {
                info.keyPair = cmi.certService.getKeyPair(getUniqueName());
            }
        }
        
        return info.keyPair;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getIssuerInfo()
     */
    public Properties getIssuerInfo() throws ManagementException {
        synchronized (this) {
            if (info.issuerInfo == null) {
                info.issuerInfo = cmi.certService.getIssuerInfo(getUniqueName());
            }
        }
        
        return info.issuerInfo;
        
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getSubjectInfo()
     */
    public Properties getSubjectInfo() throws ManagementException {
        synchronized (this) {
            if (info.subjectInfo == null) {
                info.subjectInfo = cmi.certService.getSubjectInfo(getUniqueName());
            }
        }
        
        return info.subjectInfo;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getUniqueName()
     */
    public String getUniqueName() throws ManagementException {
        // A null name marks a certificate that has not been added, and every repository-backed
        // call below goes through this check.
        if (info.uniqueName == null) {
            throw new ManagementException("Certificate is not added into the Certificate Repository!");
        }
        return info.uniqueName;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getGroup()
     */
    public String getGroup() {
        // A missing group is reported as General, for example an unadded certificate whose group
        // was never set.
        return info.group == null ? Certificate.GENERAL_GROUP : info.group;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#moveToGroup(java.lang.String)
     */ 
    public void moveToGroup(String group) throws ManagementException {
        // The service call happens before the cache update, so a rejected move leaves info.group
        // unchanged.
        if (info.uniqueName != null) {
            cmi.certService.moveToGroup(info.uniqueName, group);
        }
        info.group = group;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#setDomains(java.lang.String[])
     */
    public void setDomains(String[] domains) throws ManagementException {
        if (info.uniqueName != null) {
            cmi.certService.setDomains(info.uniqueName, domains);
        }
        info.domains= domains;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#addToDomain(java.lang.String)
     */
    public void addToDomain(String domain) throws ManagementException {
        String[] domains = info.domains;
        
        if (domains == null) {
            domains = new String[]{domain};
        } else {
            // Scans from the last element to the first; if the domain is already present, the
            // method returns without a service call or any change.
            for (int i=domains.length; i-->0;) {
               if (domain.equals(domains[i])) {
                    return;
               }
            }
    
            // The new domain is placed first: adding "c" to ["a","b"] gives ["c","a","b"].
            String[] temp = new String[domains.length+1];
            
            temp[0] = domain;
            System.arraycopy(domains, 0, temp, 1, domains.length);            
            domains = temp;
        }
        
        // The array is built before the service call but stored only after it succeeds, so a
        // failure leaves info.domains as it was.
        if (info.uniqueName != null) {
            cmi.certService.addCertificateToDomain(info.uniqueName, domain);
        }
        info.domains = domains;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#removeFromDomain(java.lang.String)
     */
    public void removeFromDomain(String domain) throws ManagementException {
        String[] domains = info.domains;

        if (domains != null) {
           int i = domains.length;
           // The empty-body loop scans backward and stops at the last matching index, leaving i at
           // -1 when the domain is absent; in that case nothing changes and no service call is
           // made.
           for (; i-->0 && !domain.equals(domains[i]););
           
           if (i != -1) {
               String[] temp = new String[domains.length-1];
               System.arraycopy(domains, 0, temp, 0, i);
               // Copies the tail over the removed slot: removing "a" from ["c","a","b"] (i=1)
               // copies ["c"] and then ["b"], giving ["c","b"].
               System.arraycopy(domains, i+1, temp, i, temp.length-i);
               domains = temp;
               
               if (info.uniqueName != null) {
                   cmi.certService.removeCertificateFromDomain(info.uniqueName, domain);
               }  
               info.domains = domains;
           }
        }
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getDomains()
     */
    public String[] getDomains() {
        return info.domains;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#setRevocationListURL(java.lang.String)
     */
    public void setRevocationListURL(String crlURL) throws ManagementException {
        if (info.uniqueName != null) {
            // The assignment inside the argument updates info.crlURL before certService runs, so
            // the cached URL has already changed even if the call throws; the next line stores the
            // same value again.
            cmi.certService.setRevocationListURL(info.uniqueName, info.crlURL = crlURL);
        }
        info.crlURL = crlURL;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getRevocationListURL()
     */
    public String getRevocationListURL() {
       return info.crlURL;
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#revokeCertificate(java.lang.String)
     */
    public void revokeCertificate(String serialNumber) throws ManagementException {
        // Revocation calls have no local cache and always go to certService, so they throw for a
        // certificate that is not yet in the repository.
        cmi.certService.revokeCertificate(getUniqueName(), serialNumber);
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#isCRLOk()
     */
    public boolean isCRLOk() throws Exception {
        // Any exception type thrown by certService reaches the caller unchanged.
        return cmi.certService.isCRLOk(getUniqueName());
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#isRevoked(java.lang.String)
     */
    public boolean isRevoked(String serialNumber) throws ManagementException {
       return cmi.certService.isRevoked(getUniqueName(), serialNumber); 
    }
    
    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#removeAdminRevokedCertificate(java.lang.String)
     */
    public void removeAdminRevokedCertificate(String serialNumber) throws ManagementException {
        cmi.certService.removeAdminRevokedCertificate(getUniqueName(), serialNumber);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getAdminRevokedCertificates()
     */
    public Enumerator getAdminRevokedCertificates() throws ManagementException {
       return cmi.certService.getAdminRevokedCertificates(getUniqueName());
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getCRLRevokedCertificates()
     */
    public Enumerator getCRLRevokedCertificates() throws ManagementException {
        return cmi.certService.getCRLRevokedCertificates(getUniqueName());
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#setProperties(java.util.Dictionary)
     */
    public void setProperties(Dictionary properties) throws ManagementException {
        if (info.uniqueName != null) {
            cmi.certService.setProperties(info.uniqueName, properties);
        }
        // A null stored here clears the cache, so the next getProperties call fetches from
        // certService again.
        info.properties = properties;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.Certificate#getProperties()
     */
    public Dictionary getProperties() throws ManagementException {
        synchronized (this) {
            if (info.properties == null) {
                // Fetched once and then served from the cache until setProperties replaces it.
                info.properties = cmi.certService.getProperties(getUniqueName());
            }
        }
        return info.properties;
    }
    
    public String toString() {
        // Uses the cached record's text, so the output reflects whatever info currently holds.
        return info.toString();
    }
}
