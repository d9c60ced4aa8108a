/*
 * STAND-IN: part of the stand-in management server (see StandInServer). It stands in for the management
 * server's certificate repository (CertificateService): certificates with their groups, domains, key pairs,
 * properties and revocations are kept in memory, and read, named, created and checked with the library's own
 * security helpers (util.asn, util.asn.x509cert, util.jca, util.security, util.x500).
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.certificate.Certificate;
import com.zalnoren.mprm.admin.certificate.CertificateEvent;
import com.zalnoren.mprm.admin.certificate.CertificateManager;
import com.zalnoren.mprm.admin.impl.certificate.CertificateEventImpl;
import com.zalnoren.mprm.auth.impl.cba.Constants;
import com.zalnoren.mprm.backend.radmin.certificate.CertificateService;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.certificate.CertificateInfo;
import com.zalnoren.mprm.util.asn.ASN;
import com.zalnoren.mprm.util.asn.ASNObj;
import com.zalnoren.mprm.util.asn.x509cert.ToDERConvertor;
import com.zalnoren.mprm.util.asn.x509cert.X509ExtensionsUtil;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;
import com.zalnoren.mprm.util.jca.Converter;
import com.zalnoren.mprm.util.security.SecurityUtil;
import com.zalnoren.mprm.util.x500.Attribute;
import com.zalnoren.mprm.util.x500.Name;
import com.zalnoren.util.encode.Base64;
import com.zalnoren.util.io.Remote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;

/**
 * The arguments are read as CertificateManager, the API the library's users call, passes them: (domain, group)
 * in searches, with the flag choosing own certificates (with a key pair) or trusted ones; a date in milliseconds
 * for expiry; the keystore and security context arguments in the manager's order. A certificate's unique name
 * is its subject's common name (or first name part) and its serial number in hex.
 */
public class CertificateRepository implements CertificateService, Remote {
	/** The subject and issuer name parts, from the most general, with their attribute names in ASNObj.OID. */
	private static final String[][] NAME_PARTS = {{"C", "countryName"}, {"ST", "stateOrProvinceName"},
			{"L", "localityName"}, {"STREET", "streetAddress"}, {"O", "organizationName"},
			{"OU", "organizationalUnitName"}, {"CN", "commonName"}, {"E", "emailAddress"}};
	private static final int[] SHA256_WITH_RSA = {1, 2, 840, 113549, 1, 1, 11};
	private static final int[] SHA256_WITH_DSA = {2, 16, 840, 1, 101, 3, 4, 3, 2};

	private final StandInServer server;
	private final Map entries = new LinkedHashMap();
	private final Set domains = new LinkedHashSet();
	private long serial = System.currentTimeMillis();

	/** A certificate in the repository. */
	private static class Entry {
		X509Certificate certificate;
		String group = Certificate.GENERAL_GROUP;
		String[] domains;
		String crlURL;
		Dictionary properties;
		byte[] keyPair;
		final List revoked = new ArrayList();
	}

	public CertificateRepository(StandInServer server) {
		this.server = server;
	}

	public Class[] remoteInterfaces() {
		return new Class[] {CertificateService.class};
	}

	public CertificateInfo openCertificate(byte[] encoding) throws ManagementException {
		return info(null, parse(encoding));
	}

	public synchronized String addCertificate(byte[] encoding) throws ManagementException {
		Entry entry = new Entry();
		entry.certificate = parse(encoding);
		String uniqueName = uniqueName(entry.certificate);
		if (entries.containsKey(uniqueName) || nameOf(entry.certificate) != null) {
			throw new ManagementException("The certificate is already in the repository: " + uniqueName);
		}
		List points = X509ExtensionsUtil.getCRLDistPoints(entry.certificate);
		entry.crlURL = points == null ? null : (String) points.get(0);
		entries.put(uniqueName, entry);
		event(CertificateEvent.CERTIFICATE_ADDED, uniqueName, entry.group);
		return uniqueName;
	}

	public String getCertificateUniqueName(byte[] encoding) throws ManagementException {
		return uniqueName(parse(encoding));
	}

	public synchronized CertificateInfo getCertificate(String uniqueName) throws ManagementException {
		return info(uniqueName, entry(uniqueName).certificate);
	}

	public synchronized void removeCertificate(String uniqueName) throws ManagementException {
		entry(uniqueName);
		entries.remove(uniqueName);
		event(CertificateEvent.CERTIFICATE_REMOVED, uniqueName, null);
	}

	/**
	 * @param time certificates that are no longer valid at this time (milliseconds) are removed
	 */
	public synchronized void removeExpiredCertificates(long time) throws ManagementException {
		for (Iterator i = new ArrayList(entries.keySet()).iterator(); i.hasNext();) {
			String uniqueName = (String) i.next();
			if (isExpired(uniqueName, time)) {
				removeCertificate(uniqueName);
			}
		}
	}

	public synchronized String[] getGroups() {
		Set groups = new TreeSet();
		for (Iterator i = entries.values().iterator(); i.hasNext();) {
			groups.add(((Entry) i.next()).group);
		}
		return (String[]) groups.toArray(new String[groups.size()]);
	}

	public Enumerator getCertificates(String domain, String group) {
		return certificates(domain, group, null);
	}

	/**
	 * @param own true for the certificates with a key pair, false for the trusted ones without
	 */
	public Enumerator getCertificates(String domain, String group, boolean own) {
		return certificates(domain, group, Boolean.valueOf(own));
	}

	/**
	 * The certificate in the repository whose key signed the given one, narrowed by the issuer's name and
	 * serial number in hex when they are given; null if there is none.
	 */
	public synchronized String getIssuerCertificate(byte[] certEncoding, String issuerName, String issuerNumber)
			throws ManagementException {
		X509Certificate certificate = parse(certEncoding);
		for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
			Map.Entry candidate = (Map.Entry) i.next();
			X509Certificate issuer = ((Entry) candidate.getValue()).certificate;
			if ((issuerName == null || issuerName.equals(dn(issuer))) && (issuerNumber == null
					|| serial(issuerNumber).equals(issuer.getSerialNumber().toString(16))) && signedBy(certificate, issuer)) {
				return (String) candidate.getKey();
			}
		}
		return null;
	}

	/**
	 * @param time the time (milliseconds) at which the certificate is checked
	 */
	public synchronized boolean isExpired(String uniqueName, long time) throws ManagementException {
		return entry(uniqueName).certificate.getNotAfter().getTime() < time;
	}

	public synchronized String[] getDomains() {
		return (String[]) domains.toArray(new String[domains.size()]);
	}

	/**
	 * @param serialNumber a serial number in hex, revoked by this certificate's administrator or in its CRL
	 */
	public synchronized boolean isRevoked(String uniqueName, String serialNumber) throws ManagementException {
		Entry entry = entry(uniqueName);
		String serial = serial(serialNumber);
		return entry.revoked.contains(serial) || entry.crlURL != null && crlSerials(entry).contains(serial);
	}

	public synchronized Properties getIssuerInfo(String uniqueName) throws ManagementException {
		return nameParts(entry(uniqueName).certificate.getIssuerX500Principal().getEncoded());
	}

	public synchronized Properties getSubjectInfo(String uniqueName) throws ManagementException {
		return nameParts(entry(uniqueName).certificate.getSubjectX500Principal().getEncoded());
	}

	public synchronized byte[] getPublicKey(String uniqueName) throws ManagementException {
		return entry(uniqueName).certificate.getPublicKey().getEncoded();
	}

	public synchronized void moveToGroup(String uniqueName, String groupName) throws ManagementException {
		entry(uniqueName).group = groupName;
		event(CertificateEvent.CERTIFICATE_MOVED, uniqueName, groupName);
	}

	/**
	 * @param uniqueName null to add the domain to the repository only
	 */
	public synchronized void addCertificateToDomain(String uniqueName, String domain) throws ManagementException {
		if (uniqueName == null) {
			domains.add(domain);
			event(CertificateEvent.CERTIFICATE_DOMAIN_ADDED, null, domain);
		} else {
			Entry entry = entry(uniqueName);
			Set set = new LinkedHashSet(entry.domains == null ? new ArrayList() : Arrays.asList(entry.domains));
			set.add(domain);
			setDomains(uniqueName, (String[]) set.toArray(new String[set.size()]));
		}
	}

	/**
	 * @param uniqueName null to remove the domain from the repository and from every certificate
	 */
	public synchronized void removeCertificateFromDomain(String uniqueName, String domain) throws ManagementException {
		for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
			Map.Entry next = (Map.Entry) i.next();
			Entry entry = (Entry) next.getValue();
			if ((uniqueName == null || uniqueName.equals(next.getKey())) && entry.domains != null
					&& Arrays.asList(entry.domains).contains(domain)) {
				List list = new ArrayList(Arrays.asList(entry.domains));
				list.remove(domain);
				entry.domains = (String[]) list.toArray(new String[list.size()]);
				event(CertificateEvent.CERTIFICATE_REMOVED_FROM_DOMAIN, (String) next.getKey(), domain);
			}
		}
		if (uniqueName == null && domains.remove(domain)) {
			event(CertificateEvent.CERTIFICATE_DOMAIN_REMOVED, null, domain);
		}
	}

	public synchronized void setDomains(String uniqueName, String[] domains) throws ManagementException {
		entry(uniqueName).domains = domains;
		if (domains != null) {
			this.domains.addAll(Arrays.asList(domains));
		}
		event(CertificateEvent.CERTIFICATE_ADDED_TO_DOMAIN, uniqueName, domains);
	}

	public synchronized void setProperties(String uniqueName, Dictionary properties) throws ManagementException {
		entry(uniqueName).properties = properties;
		event(CertificateEvent.CERTIFICATE_PROPERTIES_CHANGED, uniqueName, null);
	}

	public synchronized Dictionary getProperties(String uniqueName) throws ManagementException {
		return entry(uniqueName).properties;
	}

	public synchronized boolean hasKeyPair(String uniqueName) throws ManagementException {
		return entry(uniqueName).keyPair != null;
	}

	public synchronized byte[] getKeyPair(String uniqueName) throws ManagementException {
		return entry(uniqueName).keyPair;
	}

	/**
	 * @param keyPair the private key (PKCS#8 or a raw RSA or DSA key) of the certificate's public key, or null
	 *          to remove it
	 */
	public synchronized void setKeyPair(String uniqueName, byte[] keyPair) throws ManagementException {
		Entry entry = entry(uniqueName);
		if (keyPair != null) {
			privateKey(entry.certificate, keyPair);
		}
		entry.keyPair = keyPair;
		event(keyPair == null ? CertificateEvent.CERTIFICATE_KEY_PAIR_REMOVED : CertificateEvent.CERTIFICATE_KEY_PAIR_ADDED,
				uniqueName, null);
	}

	/**
	 * @param encoding Certificate.DER_ENCODING, or Certificate.BASE64_ENCODING for PEM text
	 */
	public synchronized byte[] getEncoded(String uniqueName, int encoding) throws ManagementException {
		byte[] der = der(entry(uniqueName).certificate);
		if (encoding == Certificate.DER_ENCODING) {
			return der;
		}
		if (encoding != Certificate.BASE64_ENCODING) {
			throw new ManagementException("Unknown encoding: " + encoding);
		}
		return ("-----BEGIN CERTIFICATE-----\r\n" + new String(Base64.encode(der, 64))
				+ "\r\n-----END CERTIFICATE-----\r\n").getBytes();
	}

	public synchronized void setRevocationListURL(String uniqueName, String crlURL) throws ManagementException {
		entry(uniqueName).crlURL = crlURL;
		event(CertificateEvent.CERTIFICATE_CRL_URL_CHANGED, uniqueName, crlURL);
	}

	public synchronized void revokeCertificate(String uniqueName, String serialNumber) throws ManagementException {
		Entry entry = entry(uniqueName);
		String serial = serial(serialNumber);
		if (!entry.revoked.contains(serial)) {
			entry.revoked.add(serial);
		}
		event(CertificateEvent.CERTIFICATE_ADMIN_REVOKED_ADDED, uniqueName, serial);
	}

	public synchronized void removeAdminRevokedCertificate(String uniqueName, String serialNumber)
			throws ManagementException {
		String serial = serial(serialNumber);
		if (entry(uniqueName).revoked.remove(serial)) {
			event(CertificateEvent.CERTIFICATE_ADMIN_REVOKED_REMOVED, uniqueName, serial);
		}
	}

	public synchronized Enumerator getCRLRevokedCertificates(String uniqueName) throws ManagementException {
		return new ListEnumerator(crlSerials(entry(uniqueName)));
	}

	public synchronized Enumerator getAdminRevokedCertificates(String uniqueName) throws ManagementException {
		return new ListEnumerator(new ArrayList(entry(uniqueName).revoked));
	}

	/**
	 * @return false without a CRL URL, true if the CRL that the certificate signed is not out of date
	 * @throws Exception if the CRL can't be read
	 */
	public synchronized boolean isCRLOk(String uniqueName) throws Exception {
		Entry entry = entry(uniqueName);
		if (entry.crlURL == null) {
			return false;
		}
		Date next = crl(entry).getNextUpdate();
		return next == null || next.after(new Date());
	}

	/**
	 * A keystore of the certificates (and their private keys) as CertificateManager.exportKeyStore describes it.
	 */
	public synchronized InputStream exportKeyStore(String[] uniqueNames, boolean includePrivateKeys, String format,
			String storePassword, String keyPassword, String keyAlias, boolean includeChain) throws ManagementException {
		try {
			KeyStore keyStore = KeyStore.getInstance(format);
			keyStore.load(null, null);
			for (int i = 0; i < uniqueNames.length; i++) {
				Entry entry = entry(uniqueNames[i]);
				String alias = keyAlias != null && uniqueNames.length == 1 ? keyAlias : uniqueNames[i];
				if (includePrivateKeys && entry.keyPair != null) {
					List chain = new ArrayList();
					for (X509Certificate next = entry.certificate; next != null && !chain.contains(next);
							next = includeChain ? issuer(next) : null) {
						chain.add(next);
					}
					keyStore.setKeyEntry(alias, privateKey(entry.certificate, entry.keyPair),
							(keyPassword != null ? keyPassword : storePassword).toCharArray(),
							(X509Certificate[]) chain.toArray(new X509Certificate[chain.size()]));
				} else {
					keyStore.setCertificateEntry(alias, entry.certificate);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			keyStore.store(out, storePassword.toCharArray());
			return new ByteArrayInputStream(out.toByteArray());
		} catch (ManagementException e) {
			throw e;
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	/**
	 * Adds the keystore's certificates (of the alias only, if one is given), with their private keys, to the
	 * group and domains, as CertificateManager.importKeyStore describes it.
	 */
	public synchronized void importKeyStore(String format, String[] domains, String group, String password,
			String privatePassword, String alias, InputStream keyStore) throws ManagementException {
		try {
			KeyStore store = KeyStore.getInstance(format);
			store.load(keyStore, password.toCharArray());
			for (Enumeration aliases = store.aliases(); aliases.hasMoreElements();) {
				String next = (String) aliases.nextElement();
				if (alias == null || alias.equals(next)) {
					Key key = store.isKeyEntry(next)
							? store.getKey(next, (privatePassword != null ? privatePassword : password).toCharArray()) : null;
					String uniqueName = add(store.getCertificate(next).getEncoded(), key == null ? null : key.getEncoded(),
							group != null ? group : "imported", domains);
					java.security.cert.Certificate[] chain = store.getCertificateChain(next);
					for (int i = 1; chain != null && i < chain.length; i++) {
						if (nameOf((X509Certificate) chain[i]) == null) {
							add(chain[i].getEncoded(), null, group != null ? group : "imported", domains);
						}
					}
				}
			}
		} catch (ManagementException e) {
			throw e;
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	/**
	 * Generates a key pair and a certificate for it signed with its own key, and adds both to the repository;
	 * the keystore that is returned holds them under the name, and the trusted certificates.
	 *
	 * @param properties CertificateManager.PK_ALGORITHM (RSA or DSA), BIT_LENGTH, VALID_NOT_AFTER (a Date) and
	 *          the subject's name parts (CertificateManager.COMMON_NAME, ORGANIZATION_NAME, ...)
	 * @param certDomains the domains of the new certificate
	 * @param group its group
	 * @param name its unique name, and its alias in the keystore
	 * @param password the password of the keystore and of its key
	 * @param issuerProps the issuer's name parts, if they are not those of the subject
	 * @param extension the certificate's properties
	 * @param caCertificates aliases in the keystore and unique names of the trusted certificates that it holds
	 * @param allCertificates whether all certificates of the domains are trusted in the keystore as well
	 */
	public synchronized InputStream createSecurityCtx(Dictionary properties, String[] certDomains, String group,
			String name, String password, Properties issuerProps, Properties extension, Properties caCertificates,
			boolean allCertificates) throws ManagementException {
		try {
			if (entries.containsKey(name)) {
				throw new ManagementException("The certificate is already in the repository: " + name);
			}
			KeyPair keys = keyPair(properties);
			X509Certificate certificate = create(keys, properties, issuerProps);
			Entry entry = new Entry();
			entry.certificate = certificate;
			entry.keyPair = keys.getPrivate().getEncoded();
			entry.properties = extension;
			entries.put(name, entry);
			event(CertificateEvent.CERTIFICATE_ADDED, name, null);
			moveToGroup(name, group != null ? group : Certificate.GENERAL_GROUP);
			if (certDomains != null) {
				setDomains(name, certDomains);
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(null, null);
			keyStore.setKeyEntry(name, keys.getPrivate(), password.toCharArray(), new X509Certificate[] {certificate});
			for (Iterator i = entries.entrySet().iterator(); i.hasNext() && allCertificates && certDomains != null;) {
				Map.Entry next = (Map.Entry) i.next();
				String[] domains = ((Entry) next.getValue()).domains;
				if (!name.equals(next.getKey()) && domains != null && !Collections.disjoint(Arrays.asList(domains), Arrays.asList(certDomains))) {
					keyStore.setCertificateEntry((String) next.getKey(), ((Entry) next.getValue()).certificate);
				}
			}
			for (Enumeration i = caCertificates == null ? null : caCertificates.propertyNames(); i != null && i.hasMoreElements();) {
				String alias = (String) i.nextElement();
				keyStore.setCertificateEntry(alias, entry(caCertificates.getProperty(alias)).certificate);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			keyStore.store(out, password.toCharArray());
			return new ByteArrayInputStream(out.toByteArray());
		} catch (ManagementException e) {
			throw e;
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	/**
	 * No certificate authority stands behind the stand-in: the certificate is signed with its own new key.
	 *
	 * @param properties as for createSecurityCtx
	 * @return the unique name of the certificate, added with its key pair to the General group
	 */
	public synchronized String createCertificate(Dictionary properties) throws ManagementException {
		try {
			KeyPair keys = keyPair(properties);
			return add(der(create(keys, properties, null)), keys.getPrivate().getEncoded(), Certificate.GENERAL_GROUP, null);
		} catch (ManagementException e) {
			throw e;
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	/**
	 * Whether the credentials that 001's CredentialsManagerSA builds prove the user: a challenge with the user's
	 * name, signed with the key of a valid certificate of the repository whose common name is the user.
	 */
	synchronized boolean proves(String userName, Dictionary credentials) {
		try {
			byte[] challenge = (byte[]) credentials.get(Constants.CHALLENGE);
			X509Certificate certificate = Converter.toCertificate((byte[]) credentials.get(Constants.SUBJECT_CERT));
			certificate.checkValidity();
			if (nameOf(certificate) == null || !userName.equals(nameParts(
					certificate.getSubjectX500Principal().getEncoded()).getProperty(CertificateManager.COMMON_NAME))
					|| challenge[0] != Constants.IMPL_VERSION
					|| !new String(challenge, 41, challenge.length - 41).equals(userName)) {
				return false;
			}
			MessageDigest digest = SecurityUtil.getMessageDigest(SecurityUtil.SHA1);
			digest.update(challenge, 0, 21);
			if (!Arrays.equals(digest.digest(), Arrays.copyOfRange(challenge, 21, 41))) {
				return false;
			}
			Cipher cipher = SecurityUtil.getCipher("RSA/ECB/PKCS1PADDING");
			cipher.init(Cipher.DECRYPT_MODE, certificate.getPublicKey());
			return Arrays.equals(cipher.doFinal((byte[]) credentials.get(Constants.SIGNATURE)), digest.digest(challenge));
		} catch (Exception e) {
			return false;
		}
	}

	private synchronized Enumerator certificates(String domain, String group, Boolean own) {
		List names = new ArrayList();
		for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
			Map.Entry next = (Map.Entry) i.next();
			Entry entry = (Entry) next.getValue();
			if ((domain == null || entry.domains != null && Arrays.asList(entry.domains).contains(domain))
					&& (group == null || "*".equals(group) || group.equals(entry.group))
					&& (own == null || own.booleanValue() == (entry.keyPair != null))) {
				names.add(next.getKey());
			}
		}
		return new ListEnumerator(names);
	}

	private String add(byte[] encoding, byte[] keyPair, String group, String[] domains) throws ManagementException {
		String uniqueName = addCertificate(encoding);
		if (keyPair != null) {
			setKeyPair(uniqueName, keyPair);
		}
		moveToGroup(uniqueName, group);
		if (domains != null) {
			setDomains(uniqueName, domains);
		}
		return uniqueName;
	}

	private Entry entry(String uniqueName) throws ManagementException {
		Entry entry = (Entry) entries.get(uniqueName);
		if (entry == null) {
			throw new ManagementException("No certificate in the repository: " + uniqueName);
		}
		return entry;
	}

	private CertificateInfo info(String uniqueName, X509Certificate certificate) throws ManagementException {
		CertificateInfo info = new CertificateInfo();
		info.uniqueName = uniqueName;
		info.issuerDN = dn(certificate.getIssuerX500Principal().getEncoded());
		info.subjectDN = dn(certificate);
		info.serialNumber = certificate.getSerialNumber().toString(16);
		info.signatureAlgorithm = certificate.getSigAlgName();
		info.validNotBefore = certificate.getNotBefore().getTime();
		info.validNotAfter = certificate.getNotAfter().getTime();
		info.publicKey = certificate.getPublicKey().getEncoded();
		Entry entry = uniqueName == null ? null : (Entry) entries.get(uniqueName);
		if (entry != null) {
			info.group = entry.group;
			info.domains = entry.domains;
			info.crlURL = entry.crlURL;
			info.hasKeyPair = entry.keyPair != null;
			List chain = new ArrayList();
			for (X509Certificate next = certificate; next != null && !chain.contains(nameOf(next)); next = issuer(next)) {
				chain.add(nameOf(next));
			}
			info.certChain = (String[]) chain.toArray(new String[chain.size()]);
		}
		return info;
	}

	/** The unique name of the certificate in the repository, or null. */
	private String nameOf(X509Certificate certificate) {
		for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
			Map.Entry next = (Map.Entry) i.next();
			if (((Entry) next.getValue()).certificate.equals(certificate)) {
				return (String) next.getKey();
			}
		}
		return null;
	}

	/** The certificate of the repository that signed this one, other than itself. */
	private X509Certificate issuer(X509Certificate certificate) {
		for (Iterator i = entries.values().iterator(); i.hasNext();) {
			X509Certificate issuer = ((Entry) i.next()).certificate;
			if (!issuer.equals(certificate) && signedBy(certificate, issuer)) {
				return issuer;
			}
		}
		return null;
	}

	private static boolean signedBy(X509Certificate certificate, X509Certificate issuer) {
		try {
			certificate.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The CRL at the certificate's CRL URL, signed with its key. */
	private X509CRL crl(Entry entry) throws ManagementException {
		try {
			InputStream in = new URL(entry.crlURL).openStream();
			try {
				X509CRL crl = (X509CRL) SecurityUtil.getCertificateFactory(SecurityUtil.X509).generateCRL(in);
				crl.verify(entry.certificate.getPublicKey());
				return crl;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new ManagementException("Can't read the CRL at " + entry.crlURL + ": " + e);
		}
	}

	private List crlSerials(Entry entry) throws ManagementException {
		if (entry.crlURL == null) {
			throw new ManagementException("The certificate has no CRL URL");
		}
		List serials = new ArrayList();
		Set revoked = crl(entry).getRevokedCertificates();
		for (Iterator i = revoked == null ? null : revoked.iterator(); i != null && i.hasNext();) {
			serials.add(((X509CRLEntry) i.next()).getSerialNumber().toString(16));
		}
		return serials;
	}

	private static String serial(String serialNumber) throws ManagementException {
		try {
			return new BigInteger(serialNumber, 16).toString(16);
		} catch (Exception e) {
			throw new ManagementException("Invalid serial number: " + serialNumber);
		}
	}

	private void event(int type, String uniqueName, Object info) {
		server.events.sendEvent(CertificateEvent.EVENT_TYPE, null, new CertificateEventImpl(type, uniqueName, info), null);
	}

	private static X509Certificate parse(byte[] encoding) throws ManagementException {
		try {
			return Converter.toCertificate(ToDERConvertor.toDERForm(encoding));
		} catch (Exception e) {
			throw new ManagementException("Not a certificate: " + e);
		}
	}

	private static byte[] der(X509Certificate certificate) throws ManagementException {
		try {
			return certificate.getEncoded();
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	private static PrivateKey privateKey(X509Certificate certificate, byte[] keyPair) throws ManagementException {
		try {
			return Converter.toPrivateKey(certificate, keyPair);
		} catch (Exception e) {
			throw new ManagementException("Not a private key of the certificate: " + e);
		}
	}

	private static String uniqueName(X509Certificate certificate) throws ManagementException {
		try {
			return new Name(certificate.getSubjectX500Principal()) + "-" + certificate.getSerialNumber().toString(16);
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	private static String dn(X509Certificate certificate) throws ManagementException {
		return dn(certificate.getSubjectX500Principal().getEncoded());
	}

	private static String dn(byte[] name) throws ManagementException {
		try {
			return new Name(new javax.security.auth.x500.X500Principal(name)).toString(Name.RFC_2253_EXT);
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	private static Properties nameParts(byte[] name) throws ManagementException {
		try {
			Attribute[] attributes = new Name(new javax.security.auth.x500.X500Principal(name)).getAttributes();
			Properties parts = new Properties();
			for (int i = 0; i < attributes.length; i++) {
				parts.setProperty(attributes[i].getKey(), attributes[i].getValue());
			}
			return parts;
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	private static KeyPair keyPair(Dictionary properties) throws Exception {
		Object algorithm = properties.get(CertificateManager.PK_ALGORITHM);
		Object bits = properties.get(CertificateManager.BIT_LENGTH);
		KeyPairGenerator generator = SecurityUtil.getKeyPairGenerator(algorithm != null ? (String) algorithm : SecurityUtil.RSA);
		generator.initialize(bits != null ? Integer.parseInt(bits.toString()) : 2048);
		return generator.generateKeyPair();
	}

	/**
	 * An X.509 (v1) certificate of the key pair, with the subject's name parts from the properties, encoded with
	 * the library's DER encoder and signed with the pair's private key.
	 */
	private X509Certificate create(KeyPair keys, Dictionary properties, Properties issuer) throws Exception {
		Properties subject = new Properties();
		for (int i = 0; i < NAME_PARTS.length; i++) {
			if (properties.get(NAME_PARTS[i][0]) != null) {
				subject.setProperty(NAME_PARTS[i][0], (String) properties.get(NAME_PARTS[i][0]));
			}
		}
		boolean rsa = SecurityUtil.RSA.equals(keys.getPublic().getAlgorithm());
		byte[] algorithm = ASN.code(ASNObj.SEQUENCE, rsa ? concat(ASN.code(ASNObj.OBJECTIDENTIFIER, SHA256_WITH_RSA),
				ASN.code(ASNObj.NULL, null)) : ASN.code(ASNObj.OBJECTIDENTIFIER, SHA256_WITH_DSA));
		Calendar from = Calendar.getInstance();
		Calendar to = Calendar.getInstance();
		Object notAfter = properties.get(CertificateManager.VALID_NOT_AFTER);
		if (notAfter != null) {
			to.setTime((Date) notAfter);
		} else {
			to.add(Calendar.YEAR, 1);
		}
		byte[] tbs = ASN.code(ASNObj.SEQUENCE, concat(ASN.code(ASNObj.INTEGER, BigInteger.valueOf(++serial)), algorithm,
				name(issuer != null && !issuer.isEmpty() ? issuer : subject),
				ASN.code(ASNObj.SEQUENCE, concat(ASN.code(ASNObj.UTCTime, from), ASN.code(ASNObj.UTCTime, to))),
				name(subject), keys.getPublic().getEncoded()));
		Signature signature = SecurityUtil.getSignature(rsa ? "SHA256withRSA" : "SHA256withDSA");
		signature.initSign(keys.getPrivate());
		signature.update(tbs);
		return Converter.toCertificate(ASN.code(ASNObj.SEQUENCE,
				concat(tbs, algorithm, ASN.code(ASNObj.BITSTRING, signature.sign()))));
	}

	/** The DER form of a name: a sequence of one-part relative names. */
	private static byte[] name(Properties parts) throws Exception {
		byte[] name = new byte[0];
		for (int i = 0; i < NAME_PARTS.length; i++) {
			String value = parts.getProperty(NAME_PARTS[i][0]);
			if (value != null) {
				byte[] type = ASN.code(ASNObj.OBJECTIDENTIFIER, ASNObj.OID.get(NAME_PARTS[i][1]));
				name = concat(name, ASN.code(ASNObj.SET, ASN.code(ASNObj.SEQUENCE,
						concat(type, ASN.code("E".equals(NAME_PARTS[i][0]) ? ASNObj.IA5String : ASNObj.UTF8_STRING, value)))));
			}
		}
		return ASN.code(ASNObj.SEQUENCE, name);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i++) {
			out.write(parts[i], 0, parts[i].length);
		}
		return out.toByteArray();
	}
}
