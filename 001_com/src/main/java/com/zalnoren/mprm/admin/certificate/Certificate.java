package com.zalnoren.mprm.admin.certificate;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Date;
import java.util.Dictionary;
import java.util.Properties;

/**
 * This interface is used to obtain information about the certificate.
 */
public interface Certificate {
    /**
     * The name of the special domain of the certificates intended for certificate
     * management.
     */
    public static final String DOMAIN = "foundation.certmanexp.domain";
    
    /**
     * The name of the group for mPRM TLS client certificate - Its private key
     * and the certificate chain if exist should be set to the mPRM server as the 
     * mPRM required TLS client certificate. 
     */
     public static final String mPRM_TLS_CLIENT = "mPRM TLS Client";

    /**
     * The name of the group for mPRM TLS server certificates - the first certificate
     * in those set should be set as the server certificate presented by the mPRM 
     * server, its private key and the certificate chain if exist.
     */
    public static final String mPRM_TLS_SERVER = "mPRM TLS Server";

    /**
     * The name of the group for mPRM RAS certificate. If such exists, use it
     * to authenticate with the Server. 
     */
    public static final String mPRM_RAS = "mPRM RAS";
    
    /**
     * The name of the general group for the certificates.
     */
    public static final String GENERAL_GROUP = "General";

    /**
     * Output format - DER.
     */
    public static final int DER_ENCODING   = 0;

    /**
     * Output format - base64.
     */
    public static final int BASE64_ENCODING = 1;

    /**
     * Returns this certificate in the requested encoding format.
     * The output of this method may be written to a file to provide 
     * a persistent store for the certificate. The DER encoding is 
     * specified in ITU-T X.509.
     * 
     * If the certificate was added to the CertificateManager, this method
     * guarantees that the certificate that will be returned can be used  
     * in CertificateManager.openCertificate to get the same certificate. 
     * 
     * @param encodingFormat the desired format
     *
     */
    public byte[] getEncoded(int encodingFormat) throws ManagementException;

    /**
     * Returns the X.509 issuer distinguished name for this certificate.
     */
    public String getIssuer();

    /**
     * Returns the certificate serial number, which will be a positive integer assigned
     * by the certification authority. This value must  be unique within an issuing 
     * certificate authority for an X.509 certificate.
     */
    public String getSerialNumber();

    /**
     * Returns the X.509 subject distinguished name for this certificate.
     */
    public String getSubject();

    /**
     * Returns the time from which this certificate is valid.
     */
    public Date getValidNotBefore();

    /**
     * Returns the time until which this certificate is valid.
     */
    public Date getValidNotAfter();

    /**
     * Returns the identifier of the algorithm with which the certificate 
     * was signed. 
     */
    public String getSignatureAlgorithm();

    /**
     * Returns the public key bytes if applicable, otherwise null.
     */
    public byte[] getPublicKey() throws ManagementException;
   
    /**
     * Returns the X.509 certificate chain for this certificate as an array
     * of subject names.
     * 
     * @return X.509 certificate chain as an array of subject names
     */
    public String[] getCertificateChain();
    
    /**
     * Sets the private key located in PKCS#8 format for this certificate.
     * Generally the private key is RSA or DSA.
     */
    public void setKeyPair(byte[] keyPair) throws ManagementException;
    
    /**
     * If this certificate has set private key it returns true. 
     */
    public boolean hasKeyPair();
    
    /**
     * Returns the private key in PKCS#8 format, generally the private key is RSA or DSA.
     */
    public byte[] getKeyPair() throws ManagementException;

    /**
     * Returns Properties object which contains the attributes of the 
     * X.509 issuer name.
     */
    public Properties getIssuerInfo() throws ManagementException;

    /**
     * Returns Properties object which contains the elements of the 
     * X.509 subject name.
     */
    public Properties getSubjectInfo() throws ManagementException;

    /**
     * Returns the unique name of this object in the certificate repository.
     */
    public String getUniqueName() throws ManagementException;

    /**
     * Returns the name of the group to which the certificate belongs to.
     */
    public String getGroup();
    
    /**
     * Moves the certificate to specific group. 
     * @throws ManagementException whenever the group's name is General. This group cannot be
     * used to store certificates in.  
     */
    public void moveToGroup(String group) throws ManagementException;
    
    /**
     * Adds the certificate to some domains.
     * @param domains - the domains to add the certificate to
     * @throw ManagementException - when one of the domains is the system domain
     */
    public void setDomains(String[] domains) throws ManagementException;
    
    /**
     * Adds the certificate to one domain. The groups that this certificate belongs to will not be
     * removed.
     * @param domain - the domain to add the certificate to
     * @throw ManagementException - when the domain is the system domain
     */
    public void addToDomain(String domain) throws ManagementException;
    
    /**
     * Removes certificate from some domain. The other groups that this certificate belongs will not be
     * removed. 
     * @param domain - the domain to remove certificate from
     */
    public void removeFromDomain(String domain) throws ManagementException;
    
    /**
     * Returns the domains to which this certificate belongs.
     * @return domains to which this certificate belongs. 
     */
    public String[] getDomains();
    
    /**
     * Sets the certificate revocation list URL for the certificate. 
     * 
     * @param crlURL - the crlURL to set
     * @throws ManagementException when the CRL could not be retrieved.
     */
   public void setRevocationListURL(String crlURL) throws ManagementException;
    
    /**
     * Returns the certificate revocation list URL.
     * 
     * @returns the URL. 
     */
    public String getRevocationListURL();
    
    /**
     * Adds the certificate to administrator's revocation list.
     * 
     * @param serialNumber - the serial number of the certificate to be added in hex format.
     * @throws ManagementException - whenever the serial number is invalid
     */
    public void revokeCertificate(String serialNumber) throws ManagementException;
    
    /**
     * Retrieves the CRL and checks if it is valid.
     * 
     * @return true when the CRL is successfully retrieved and checked if not revoked, otherwise it is false.
     * @throws Exception when something is wrong
     */
    public boolean isCRLOk() throws Exception;
    
    /**
     * Checks if the certificate is revoked either by administrator or by certificate revocation list.
     * 
     *@param serialNumber - the serial number of the certificate in hex format.
     * @return true when the certificate is revoked and false otherwise.
     * @throws ManagementException - whenever the serial number is invalid or when some error occurs during
     * the checking of CRL 
     */
    public boolean isRevoked(String serialNumber) throws ManagementException;

    /**
     * Removes a revoked certificate from the administrator's revocation list.
     * 
     * @param serialNumber - the serial number of the certificate to be removed in hex format.
     * @throws ManagementException - whenever the serial number is invalid.
     */
    public void removeAdminRevokedCertificate(String serialNumber) throws ManagementException;
 
    /**
     * Returns all revoked certificates from the administrator's revocation list.
     * 
     * @return Enumerator - Enumerator of the serial numbers in hex of all revoked certificates in this 
     * certificate administrator's revocation list.
     */
    public Enumerator getAdminRevokedCertificates() throws ManagementException;
    
    /**
     * Returns all revoked certificates from the certificate revocation list.
     * 
     * @return Enumerator - Enumerator of the serial numbers of all revoked certificates from 
     * the certificate revocation list.
     * @throws ManagementException - when the CRL is not retrieved or some other error occurs during
     * the initialization of the certificate revocation list.
     */
    public Enumerator getCRLRevokedCertificates() throws ManagementException;
    
    /**
     * Associates a set of properties with this certificate.
     * 
     * @param properties - Dictionary object containing the properties to be associated
     * with the certificate.
     * @throws ManagementException in case an error occured while storing the properties.
     */
    public void setProperties(Dictionary properties) throws ManagementException;
    
    /**
     * Returns a set of properties associated with this certificate.
     * 
     * @return Dictionary containing the properties associated with this certificate or null
     * if no properties have been set.
     * @throws ManagementException when an error occured while retrieving the properties.
     */
    public Dictionary getProperties() throws ManagementException;    
}
