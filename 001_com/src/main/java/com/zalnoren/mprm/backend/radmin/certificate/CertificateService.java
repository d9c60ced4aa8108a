package com.zalnoren.mprm.backend.radmin.certificate;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.certificate.CertificateInfo;

import java.io.InputStream;
import java.util.Dictionary;
import java.util.Properties;

/**
 * A central access-point for the certificate storage.
 * Takes care for maintaining certificate lists that support the admin. plug-in functionality
 * Provides searching mechanism for (revoked) certificates.
 * 
 */
public interface CertificateService {
	
	/**
	 * Returns the corresponding CertificateInfo object for the given DER encoded byte array certificate.
	 * The functionality can be used to examine the certificate properties.
	 * @param encoding used DER encoding
	 * @return Parsed certificate
	 * @throws ManagementException 
	 */
	public CertificateInfo openCertificate(byte[] encoding) throws ManagementException;
	
	/**
	 * Adds the certificate to the corresponding group.
	 * In case of collision a related exception is thrown.
	 * @param encoding initial certificate bytes (DER encoding)
	 * @return unique name
	 * @throws ManagementException in case of collision
	 */
	public String addCertificate(byte[] encoding) throws ManagementException;
	
	/**
	 * Returns the unique name of the certificate based on DER encoded information.
	 * @param encoding DER certificate encoding
	 * @return unique name of the certificate
	 * @throws ManagementException 
	 */
	public String getCertificateUniqueName(byte[] encoding) throws ManagementException;
	
	/**
	 * Returns the current state of the certificate with the given unique name
	 * @param uniqueName name under which the certificate exists in MPRM
	 * @return readonly certificate's info
	 * @throws ManagementException In case of problem during retrieving the information.
	 */
	public CertificateInfo getCertificate(String uniqueName) throws ManagementException;
	
	/**
	 * Removes the certificate from the managed certificate stack.
	 * @param uniqueName The name by which a certificate is known
	 * @throws ManagementException if the certificate that needs to be removed does not exist
	 */
	public void removeCertificate(String uniqueName) throws ManagementException;
	
	/**
	 * Removes all certificates from MPRM that expires before the given date.
	 * @param expireRange - e.g. all certificates expiring within the next week
	 * @throws ManagementException - in case of problem during cleanup
	 */
	public void removeExpiredCertificates(long expireRange) throws ManagementException;
	
	/**
	 * Returns all certificate groups
	 * @return all managed groups of certificates
	 * @throws ManagementException in case of some problem
	 */
	public String[] getGroups() throws ManagementException;
	
	/**
	 * Returns all certificates for the given domain
	 * @param group group in which the domain is searched, "*" means in all groups
	 * @param domain The domain of interests
	 * @return unique names of corresponding certificates
	 * @throws ManagementException if there are no certificates for the given domain or any other problem occurs
	 * @see #getCertificates(String, String, boolean)
	 */
	public Enumerator getCertificates(String group, String domain) throws ManagementException;
	
	/**
	 * Returns all certificates for the given domain
	 * @param group group in which the domain is searched, "*" means in all groups
	 * @param domain The domain of interests
	 * @param includeExpired if false, expired certificates are skipped
	 * @return unique names of corresponding certificates
	 * @throws ManagementException if there are no certificates for the given domain or any other problem occurs
	 * @see #getCertificates(String, String)
	 * @see #isExpired(String, long)
	 */
	public Enumerator getCertificates(String group, String domain, boolean includeExpired) throws ManagementException;
	
	/**
	 * Returns the unique name of the most suitable certificate managed by MPRM
	 * for validation of given encoded certificate. 
	 * Has one additional informational aspect:
	 *  Returns NULL and puts the given issuer certificate 
	 *  to the MPRM managed certificate storage (default group) 
	 *  if no associated issuer certificate exists
	 *  when issuerDN and issuerKey are not null
	 * @param certEncoding The encoded certificate that needs issuer certificate
	 * @return unique name of found issuer certificate (on NULL returns - top level);
	 * @param issuerDN optional hint
	 * @param issuerKey optional hint
	 * @throws ManagementException 
	 */
	public String getIssuerCertificate(
			byte[] certEncoding, String issuerDN, String issuerKey) throws ManagementException;
	
	/**
	 * Returns true if the certificate is expired
	 * @param uniqueName unique name of the analyzed certificate
	 * @param range time range (e.g. periodic interval like 14 days)
	 * @return true - the certificates is already (or will be in the given time) expired
	 * @throws ManagementException 
	 */
	public boolean isExpired(String uniqueName, long range) throws ManagementException;
	
	/**
	 * Returns all managed domains
	 * @return all managed domains for the current payload
	 * @throws ManagementException in case of some problem
	 */
	public String[] getDomains() throws ManagementException;
		
	/**
	 * Returns true if the certificate is marked as revoked
	 * Works in connection with CRL check (see, certificate CRL URL and local revoked storage)
	 * @param uniqueName certificate name (ALIAS, NULL not supported)
	 * @param reason, if not NULL - generate event (pass it to observer)
	 * @return true - revoked; false - good-standing
	 * @throws ManagementException 
	 */
	public boolean isRevoked(String uniqueName, String reason) throws ManagementException;
		 
	/**
	 * Returns the corresponding node's DN
	 * @param uniqueName name under which the certificate exists in MPRM
	 * @return node's DN
	 * @throws ManagementException 
	 */	
	public Properties getIssuerInfo(String uniqueName) throws ManagementException;
	
	/**
	 * Returns the corresponding node's DN
	 * @param uniqueName name under which the certificate exists in MPRM
	 * @return node's DN
	 * @throws ManagementException 
	 */		
	public Properties getSubjectInfo(String uniqueName) throws ManagementException;
	
	/**
	 * Returns the public key of the certificate
	 * @param uniqueName name under which the certificate exists in MPRM
	 * @return public part (e.g. DSA, RSA), near direct copy from certificate data
	 * @throws ManagementException 
	 */	
	public byte[] getPublicKey(String uniqueName) throws ManagementException;
	
	/**
	 * Moves the certificate to a given group
	 * @param uniqueName - unique name of certificate
	 * @param groupName - new or old group
	 * @throws ManagementException 
	 */
	public void moveToGroup(String uniqueName, String groupName) throws ManagementException;
	
	/**
	 * Add a certificate to domain or domains
	 * @param uniqueName - unique name of certificate
	 * @param domain  - domain or domains to be added
	 * @throws ManagementException 
	 */
	public void addCertificateToDomain(String uniqueName, String domain) throws ManagementException;
	
	/**
	 * Remove a certificate from a domain or domains
	 * @param uniqueName - unique name of certificate
	 * @param domain - domain or domains to be removed
	 * @throws ManagementException 
	 */
	public void removeCertificateFromDomain(String uniqueName, String domain) throws ManagementException;
	
	/**
	 * Changes all domains for certificates
	 * @param uniqueName - unique name of certificate
	 * @param domains - domain or domains to be added
	 * @throws ManagementException 
	 */
	public void setDomains(String uniqueName, String[] domains) throws ManagementException;
	
	/**
	 * Sets badly specified certificate properties.
	 * A key is a unique name of the property,
	 * A value is a specified property.
	 * OSGI needs explicit properties connected to certificate. 
	 * Recommended for usage if the certificate has no CN or formed wrong. 
	 * Important for TLS plug-in anyway.
	 * @param uniqueName - certificate name
	 * @param properties - the list of OSGi specific properties for the given certificate.
	 * @throws ManagementException 
	 */
	public void setProperties(String uniqueName, Dictionary properties) throws ManagementException;
	
	/**
	 * Gets certificate properties - e.g. additional OSGi specific properties
	 * @param uniqueName - certificate name
	 * @return the list of OSGi specific properties for the given certificate
	 * @throws ManagementException 
	 */
	public Dictionary getProperties(String uniqueName) throws ManagementException;
	
	/**
	 * Checks whether a private key( a keyPair) exists for the given entry
	 * @param uniqueName the name whose (public, private) keyPair is requested
	 * @return true - exists
	 * false - does not exist
	 * @throws ManagementException if any errors occur
	 */
	public boolean hasKeyPair(String uniqueName) throws ManagementException;
	
	/**
	 * Returns the key pair of the private key object
	 * @param uniqueName name under which the certificate exists in MPRM
	 * @return The key pair of the given entry
	 * @throws ManagementException 
	 */	
	public byte[] getKeyPair(String uniqueName) throws ManagementException;
	
	/**
	 * Sets or updates the private key keyPair for given entry
	 * @param uniqueName - certificate name (actually alias)
	 * @param keyPair - entry private and public key pair
	 */
	public void setKeyPair(String uniqueName, byte[] keyPair) throws ManagementException;
	
	/**
	 * Returns the encoded certificate
	 * @param uniqueName name under which the certificate exists in MPRM
	 * @param encoding the encoding format requested
	 * @return the certificate in the requested encoding
	 * @throws ManagementException 
	 */	
	public byte[] getEncoded(String uniqueName, int encoding) throws ManagementException;
	
	/**
	 * Sets the CRL service (URL) per certificate. 
	 * Important: CRL fetch and related functionality should be duplicated per certificate
	 * @param uniqueName - certificate name
	 * @param CRLURL - a valid URL of the issuer's CRL service
	 * @throws ManagementException 
	 */
	public void setRevocationListURL(String uniqueName, String CRLURL) throws ManagementException;
	
	/**
	 * Marks the certificate as revoked.
	 * Important: 
	 * can be overredden by next update of same CRL list content?
	 * @param uniqueName - unique name of certificate
	 * @param reason - description  why the certificate is revoked
	 * @throws ManagementException 
	 * 
	 * @see #getAdminRevokedCertificates(String)
	 */
	public void revokeCertificate(String uniqueName, String reason) throws ManagementException;
	
	/**
	 * Removes a provisional (admin.) revocation from the certificate
	 * @param uniqueName - unique certificates name
	 * @param reason - description of the removed revocation
	 * @throws ManagementException 
	 */
	public void removeAdminRevokedCertificate(String uniqueName, String reason) throws ManagementException;
	
	/**
	 * Gets the all (downloaded) CRL entries from the valid CRL
	 * @param uniqueName - unique name of certificate
	 * @return all revoked certificate's entries from the managed CRL list 
	 * @throws ManagementException 
	 */
	public Enumerator getCRLRevokedCertificates(String uniqueName) throws ManagementException;
	
	/**
	 * Gets the last (admin. provided) revoked certificates
	 * @param group - the group of the certificates
	 * @return all revoked certificate's entries for the managed CRL list 
	 * @throws ManagementException 
	 */
	public Enumerator getAdminRevokedCertificates(String group) throws ManagementException;
	
	/**
	 * Checks if the CRL defined by the URL within the certificate is up-to-date (i.e. not expired
	 * and installed or downloaded) 
	 * @param uniqueName - certificate name
	 * @return false - valid CRL can't be found (officially treat as - valid entity)
	 * @throws Exception - valid but can't be downloaded (strict functionality - treat as - invalid)
	 */
	public boolean isCRLOk(String uniqueName) throws Exception;
	
	/**
	 * Exports all certificates of the specified groups in the specified keystore 
	 * and returns the keystore bytes.
	 * If type is "JKS" - requires for the KS passord (certificates are not exported!)
	 * @param groups the requested groups
	 * @param password the keystore's password 
	 * @param keyPassword the keystore's private keys' password
	 * @param type the keystore type
	 * @param alias alternative alias for exported keypairs (entries)
	 * @param includeKeyPair if true - exports all related keypairs into the created KS
	 * @return the keystore
	 * @throws ManagementException if any errors occur
	 */		
	public InputStream exportKeyStore(
			String[] groups,
			boolean includeCertificates,			
			String password,
			String keyPassword,
			String type,
			String alias,
			boolean includeKeyPair) throws ManagementException;
	
	/**
	 * Imports all certificates of the specified domain from some keystore
	 * TODO: possible NULL domain or '^' for full KS import
	 * @param uniqueName the unique name of the new imported group
	 *                   null - means default (group "imported")
	 * @param domain the requested domain Client_TLS_Authentication, Server_TLS_Authentication, Bundle_Signing
	 * @param password the keystore's password 
	 * @param keyPassword the keystore's private keys' password
	 * @param type the keystore type
	 * @param alias alternative alias for imported keypairs (entries)
	 * @param bais input stream containing the keystore
	 * @throws ManagementException if any errors occur
	 */		
	public void importKeyStore(
			String uniqueName,
			String[] domain,
			String password,
			String keyPassword,
			String type,
			String alias,
			InputStream bais) throws ManagementException;
	
	/**
	 * Generates a keypair with the specified properties and a self signed certificate for that keypair.
	 * @param properties Keyware properties, they depending on the algorithm (and certificate type)
	 * @param domains the domains in which the keypair and certificate will be available
	 * @param alias The alias under which the certificate will be exported in KS and available in MPRM
	 * @param password the keystore's password
	 * @param keyPassword the keystore's private keys' password
	 * @param issuerProps contains information about the issuer
	 * @param subjectProps contains information about the subject
	 * @param certificateProps contains the version and other information needed for creating the certificate
	 * @param isPEM alternative result - create a PEM certificate based byte equivalent of the self signed certificate.
	 * @return the keystore
	 * @throws ManagementException if any errors occur
	 */	
	public InputStream createSecurityCtx(
			Dictionary properties,
			String[] domains,
			String alias,
			String password,
			String keyPassword,
			Properties issuerProps,
			Properties subjectProps,
			Properties certificateProps,
			boolean isPEM) throws ManagementException;
	
	/**
	 * Unlike createSecurityCtx, this takes no domains, alias, passwords or separate issuer,
	 * subject and certificate properties, so any such settings can only be supplied inside the one
	 * properties dictionary. It returns a String rather than a keystore stream.
	 */
	public String createCertificate(Dictionary properties) throws ManagementException;
}
