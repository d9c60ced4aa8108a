package com.zalnoren.mprm.admin.certificate;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.io.InputStream;
import java.util.Date;
import java.util.Dictionary;
import java.util.Properties;

/**
 * This interface is used to manage certificates which are useful to 
 * logically separate the ownCertificates from the trustedCertificates and to 
 * perform serach on certificate repository.
 */
public interface CertificateManager {
    /**
     * Encryption scheme and digital signature algorithm - RSA.
     */
    public static final String RSA = "RSA";

    /**
     * Digital signature algorithm - DSA.
     */
    public static final String DSA = "DSA";

   /**
    * Extension of the X.509 name - Issuer name.
    */
    public static final String ISSUER = "Issuer";

    /**
    * Extension of the X.509 name - Public key algorithm.
    */
    public static final String PK_ALGORITHM = "PKAlgorithm";

    /**
    * Extension of the X.509 name - Public key key length.
    */
    public static final String BIT_LENGTH = "BitLength";

    /**
    * Extension of the X.509 name - Serial number.
    */
    public static final String SERIAL_NUMBER = "SerialNum";

    /**
    * Extension of the X.509 name - Signature algorithm.
    */
    public static final String SIGNATURE_ALGORITHM = "SignatureAlgorithm";

    /**
    * Extension of the X.509 name - Valid not before.
    */
    public static final String VALID_NOT_BEFORE = "ValidNotBefore";

    /**
    * Extension of the X.509 name - Valid not after.
    */
    public static final String VALID_NOT_AFTER = "ValidNotAfter";

    /**
    * Part of the X.509 issuer/subject name - Common name.
    */
    public static final String COMMON_NAME = "CN";

    /**
    * Part of the X.509 issuer/subject name - Locality name.
    */
    public static final String LOCALITY_NAME = "L";

    /**
    * Part of the X.509 issuer/subject name - State or province name.
    */
    public static final String STATE_OR_PROVINCE_NAME = "ST";

    /**
    * Part of the X.509 issuer/subject name - Organization name.
    */
    public static final String ORGANIZATION_NAME = "O";

    /**
    * Part of the X.509 issuer/subject name - Organizational unit name.
    */
    public static final String ORGANIZATION_UNIT_NAME = "OU";

    /**
    * Part of the X.509 issuer/subject name - Country name.
    */
    public static final String COUNTRY_NAME = "C";

    /**
    * Part of the X.509 issuer/subject name - Street name.
    */
    public static final String STREET = "STREET";

    /**
    * Part of the X.509 issuer/subject name - Domain component.
    */
    public static final String DOMAIN_COMPONENT = "DC";

    /**
    * Part of the X.509 issuer/subject name - UID.
    */
    public static final String UID = "UID";

    /**
    * Part of the X.509 issuer/subject name - E-Mail.
    */
    public static final String E_MAIL = "E";

    /**
    * Extension of the X.509 name - Digest algorithm.
    */
    public static final String DIGEST_ALGORITHM = "DigestAlgorithm";

    /**
    * Digest algorithm - MD2.
    */
    public static final String MD2 = "MD2";

    /**
    * Digest algorithm - MD5.
    */
    public static final String MD5 = "MD5";

    /**
    * Digest algorithm - SHA1.
    */
    public static final String SHA1 = "SHA1";

    /**
     * Property for the CA certificates in the private key properties.
     */
     public static final String CA = "CA";
     
     /**
      * Property in the private key properties used for holding the password
      * for the private key. 
      */
     public static final String PASSWORD_FOR_KPH = "PP_PKCS5";
     
     /**
      * The name of the certificate in the security context.
      */
     public static final String SEC_CTX_CERTIFICATE = "Certificate";
     
    /**
     * Returns certificate object - Certificate.
     * @param rawCert the certificate as DER encoding (or base64) bytes array
     * @throws ManagementException on error. One of the reasons is unsupported 
     *         format
     */
    public Certificate openCertificate(byte[] rawCert) throws ManagementException;

    /**
     * Returns certificate unique name from the certificate given in DER encoding or base64.
     * @param rawCert the certificate as DER encoding (or base64) bytes array
     * @throws ManagementException on error.
     */
    public String getCertificateUniqueName(byte[] rawCert) throws ManagementException;

    /**
     * Adds the specified certificate to repository.
     * @return The unique name of the certificate in the repository.
     */
    public String addCertificate(Certificate cert) throws ManagementException;

    /**
     * Returns certificate object.
     */
    public Certificate getCertificate(String uniqueName) throws ManagementException;

    /**
     * Removes specific certificate from repository.
     */
    public void removeCertificate(String uniqueName) throws ManagementException;

    /**
     * Removes expired certificates from repository relative to given date.
     */
    public void removeExpiredCertificates(Date date) throws ManagementException;

    /**
     * Returns list of all group names.
     */
    public String[] getGroups() throws ManagementException;

    /**
     * Returns list of all domains names.
     */
    public String[] getDomains() throws ManagementException;

    /**
     * Adds a new domain to the certificates repository.
     */
    public void addDomain(String domain) throws ManagementException;

    /**
     * Removes a domain from the certificates repository.
     */
    public void removeDomain(String domain) throws ManagementException;

    /**
     * Returns enumeration of unique names of certificates that 
     * satisfies the multi-criteria based search fields - domain and group.
     * In case of null values there is no restriction for that criteria.
     */
    public Enumerator getCertificates(String domain, String group) throws ManagementException;

    /**
     * Returns enumeration of unique names (java string type) of certificates that 
     * satisfies the multi-criteria based search fields - domain and group, and
     * which provide proof of possession of their private keys. 
     * In case of null values there is no restriction for that criteria.
     */
    public Enumerator getOwnCertificates(String domain, String group) throws ManagementException;

    /**
     * Returns enumeration of unique names of certificates that 
     * are only public keys and satisfies the multi-criteria based search fields - 
     * domain and group.
     * In case of null values there is no restriction for that criteria.
     */
    public Enumerator getTrustedCertificates(String domain, String group) throws ManagementException;

    /**
     * Returns a certificate representation - its unique name based on its data -
     * byte array and the a pair of CA name and CA serial number in hexadecimal.
     * The CA name/serial number allows the search to be direct and faster.
     * @param cert - the certificate for which an unique name is created 
     * @throws ManagementException when the there is problem with certificates.
     */
    public String getIssuerCertificate(byte[] cert, String issuerName, String issuerNumber) throws ManagementException;

    /**
     * Returns boolean value which points out whether certificate is expired or not. 
     */
    public boolean isExpired(String uniqueName, Date date) throws ManagementException;
    
    /**
     * Returns Properties associated with certificate with given name.
     */
    public Dictionary getProperties(String uniqueName) throws ManagementException;

    /**
     * Imports certificates and their private keys from keystore. The keystore can 
     * have different formats (i.e "JKS", "PKCS12") depending on the implementation 
     * of the CertificateManager.
     * @param keyStore the keystore
     * @param format the keystore format (i.e  "JKS", "PKCS12") 
     * @param domains 
     * @param group
     * @param password is the keystore password 
     * @param privatePassword is the password of the private key associated with a certificate
     * @param alias the alias of the certificate in the keystore
     * @throws ManagementException when something goes wrong 
     */
    public void importKeyStore(InputStream keyStore, String format, String[] domains, String group, String password, String privatePassword, String alias) throws ManagementException;

    /**
     * Exports certificates along with their private keys in a keystore. The KeyStore can have different formats 
     * (i.e "JKS", "PKCS12") depending on the implementation of the Certificate Manager.
     * @param certUniqueNames the unique names of the certificates that will be stored
     * @param includePrivateKeys a flag indicating that the private keys should be included in the keystore along with the certificates
     * @param format the desired keystore format ("JKS", "PKCS12")
     * @param storePassword is the keystore password
     * @param keyPassword is the password of the private key associated with a certificate
     * @param keyAlias the alias associated with the certificate
     * @param includeChain if true the certificate chain is included
     * @throws ManagementException when something goes wrong
     */
    public InputStream exportKeyStore(String[] certUniqueNames, boolean includePrivateKeys, String format, String storePassword, String keyPassword, String keyAlias, boolean includeChain) throws ManagementException;

    /**
     * Creates a part of the security context  used by AddAppDesc command.
     * This method is used only in the special property file during the creation of the management package
     * and if any problems with files occur then a Management Exception must be thrown. It is up to implementor
     * to decide whether certificates will become part of the security.context file or a separate files will be used.
     * The only requirement for separate security.certs seems to be the name of the keyHandler in
     * security.keys where the keystore password is specified.
     * @param allCertificates false when the only one certificate will be stored in the security context
     * @returns the InputStream that is put in the security context under the key Certificate
     * @throws ManagementException when something goes wrong
     */
    public InputStream createSecurityCtx(Dictionary certificateProps, String[] certDomains, String certGroup, String certName, String certPassword, Properties issuerProps, Properties extension, Properties CACertificates, boolean allCertificates) throws ManagementException;

    /**
     * Creates a <code>Certificate</code> object by creating a PKCS#10 Certification Request for the Certificate Authority (the request is created
     * from the properties specified as an attriubte of the object) and finally creating the certificate with the response from the certificate
     * authority.
     * 
     * @param dict the properties from which the Certification Request to the Certificate Authority can be created and the resulting certificate
     * can be stored under the repository.
     * @return <code>String</code> the unique name of the newly created certificate
     * @throws ManagementException when something goes wrong
     */
    public String createCertificate(Dictionary dict) throws ManagementException;

    /**
     * Adds a <code>CertificateListener</code> to the <code>CertificateManager</code>.
     * @param listener the <code>CertificateListener</code> to be added
     */
    public void addCertificateListener(CertificateListener listener) throws ManagementException;

    /** 
     * Removes a <code>CertificateListener</code> from the <code>CertificateManager</code>.
     * @param listener the <code>CertificateListener</code> to be removed
     */
    public void removeCertificateListener(CertificateListener listener);
}
