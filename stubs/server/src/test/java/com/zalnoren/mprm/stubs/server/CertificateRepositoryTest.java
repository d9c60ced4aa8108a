/*
 * Runs CertificateManager calls against a TestServer started before each test with the users admin
 * and alice. The first test creates a root certificate that names itself as issuer and checks its
 * data, events and expiry. It then exports the certificate to a PKCS12 key store, removes it,
 * imports it into a group and revokes serial numbers. The second test writes a key store made for
 * alice into the server's data folder and signs her in through "cba" until her certificate is
 * removed.
 */
package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.certificate.Certificate;
import com.zalnoren.mprm.admin.certificate.CertificateEvent;
import com.zalnoren.mprm.admin.certificate.CertificateManager;
import com.zalnoren.mprm.auth.client.CredentialsManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Certificates (CertificateManager) and the certificate-based login against the stand-in server.
 */
public class CertificateRepositoryTest {
	private TestServer server;
	private CertificateManager manager;

	@Before
	public void connect() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("server_users", "admin:admin,alice:other");
		server = new TestServer(settings);
		manager = (CertificateManager) server.rac.getService(CertificateManager.class.getName());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private RemoteAccessClient connect(String user, String password, String authService) throws ManagementException {
		Hashtable credentials = new Hashtable();
		credentials.put(RemoteAccessClient.USER_PASSWORD, password);
		if (authService != null) {
			credentials.put(CredentialsManager.AUTHENTICATION_SERVICE_NAME, authService);
		}
		return RemoteAccessClient.connect("socket://localhost:" + server.settings.getProperty("server_port"), user,
				credentials, null);
	}

	private static List list(Enumerator e) throws Exception {
		List list = new ArrayList();
		while (e.hasMoreElements()) {
			list.add(e.nextElement());
		}
		return list;
	}

	private static void await(BlockingQueue events, int type, String uniqueName) throws InterruptedException {
		for (CertificateEvent event; (event = (CertificateEvent) events.poll(10, TimeUnit.SECONDS)) != null;) {
			if (event.getType() == type && uniqueName.equals(event.getCertificateUniqueName())) {
				return;
			}
		}
		fail("No event " + type);
	}

	@Test
	public void createsOpensExportsImportsAndRevokesCertificatesWithEvents() throws Exception {
		final BlockingQueue events = new LinkedBlockingQueue();
		manager.addCertificateListener(event -> events.add(event));
		// the listener's registration travels on its own channel: events are sure to arrive once one has
		for (int i = 0; i < 100 && events.poll(100, TimeUnit.MILLISECONDS) == null; i++) {
			manager.addDomain("Bundle_Signing");
		}
		Hashtable props = new Hashtable();
		props.put(CertificateManager.COMMON_NAME, "Root CA");
		props.put(CertificateManager.ORGANIZATION_NAME, "Zalnoren");
		props.put(CertificateManager.BIT_LENGTH, "1024");
		String root = manager.createCertificate(props);
		Certificate certificate = manager.getCertificate(root);
		assertTrue(certificate.hasKeyPair());
		assertEquals("Root CA", certificate.getSubjectInfo().getProperty("CN"));
		assertEquals("CN=Root CA,O=Zalnoren", certificate.getIssuer());
		assertEquals(root, manager.getIssuerCertificate(certificate.getEncoded(Certificate.DER_ENCODING), null, null));
		assertEquals(certificate.getSerialNumber(), manager.openCertificate(certificate.getEncoded(Certificate.BASE64_ENCODING)).getSerialNumber());
		await(events, CertificateEvent.CERTIFICATE_KEY_PAIR_ADDED, root);
		assertEquals(root, list(manager.getOwnCertificates(null, Certificate.GENERAL_GROUP)).get(0));
		assertTrue(list(manager.getTrustedCertificates(null, null)).isEmpty());
		assertFalse(manager.isExpired(root, new Date()));
		assertTrue(manager.isExpired(root, new Date(System.currentTimeMillis() + 800L * 24 * 3600 * 1000)));

		InputStream keyStore = manager.exportKeyStore(new String[] {root}, true, "PKCS12", "pw", "pw", "root", false);
		manager.removeCertificate(root);
		await(events, CertificateEvent.CERTIFICATE_REMOVED, root);
		manager.importKeyStore(keyStore, "PKCS12", new String[] {"Bundle_Signing"}, "Imported", "pw", "pw", null);
		assertEquals(root, list(manager.getCertificates("Bundle_Signing", "Imported")).get(0));
		assertArrayEquals(new String[] {"Imported"}, manager.getGroups());
		certificate = manager.getCertificate(root);
		assertTrue(certificate.hasKeyPair());

		certificate.revokeCertificate("01F");
		// The serial comes back in lowercase hex without its leading zero, so "01F" and "1f" name
		// the same serial.
		assertTrue(certificate.isRevoked("1f"));
		assertEquals("1f", list(certificate.getAdminRevokedCertificates()).get(0));
		try {
			certificate.revokeCertificate("xyz");
			fail();
		} catch (ManagementException e) {
			assertEquals("Invalid serial number: xyz", e.getMessage());
		}
		try {
			manager.addCertificate(manager.openCertificate(certificate.getEncoded(Certificate.DER_ENCODING)));
			fail();
		} catch (ManagementException e) {
			assertEquals("The certificate is already in the repository: " + root, e.getMessage());
		}
		try {
			manager.openCertificate(certificate.getEncoded(Certificate.DER_ENCODING)).getKeyPair();
			fail();
		} catch (ManagementException e) {
			assertEquals("Certificate is not added into the Certificate Repository!", e.getMessage());
		}
	}

	@Test
	public void signsInWithTheCertificateOfTheUsersKeystore() throws Exception {
		Hashtable props = new Hashtable();
		props.put(CertificateManager.COMMON_NAME, "alice");
		InputStream keyStore = manager.createSecurityCtx(props, null, null, "alice", "kspass", null, null, null, false);
		FileOutputStream out = new FileOutputStream(new File(server.data, "alice.keystore"));
		for (int b; (b = keyStore.read()) != -1;) {
			out.write(b);
		}
		out.close();
		System.setProperty("mprm.rpc.client.credentials_basedir", server.data.getPath());
		try {
			// the keystore's password is not alice's password on the server: the signed challenge signs her in
			connect("alice", "kspass", "cba").close();
			manager.removeCertificate("alice");
			try {
				connect("alice", "kspass", "cba");
				fail();
			} catch (ManagementException e) {
				assertEquals("Wrong user name or password: alice", e.getMessage());
			}
		} finally {
			System.clearProperty("mprm.rpc.client.credentials_basedir");
		}
	}
}
