package com.zalnoren.mprm.examples;

import com.zalnoren.mprm.admin.alertboard.AlertBoardReader;
import com.zalnoren.mprm.admin.certificate.Certificate;
import com.zalnoren.mprm.admin.certificate.CertificateManager;
import com.zalnoren.mprm.admin.gateways.Control;
import com.zalnoren.mprm.admin.log.LogEntry;
import com.zalnoren.mprm.admin.log.LogReader;
import com.zalnoren.mprm.admin.logfile.LogFilesReader;
import com.zalnoren.mprm.admin.provisioning.ProvisioningManager;
import com.zalnoren.mprm.admin.statistics.StatisticsReader;
import com.zalnoren.mprm.admin.system.ConfiguratorManager;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.util.jca.Converter;
import com.zalnoren.mprm.util.x500.Name;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.welnetra.services.cup.radmin.RemoteCUAdmin;

/**
 * The admin client library's example: signs in to a management server with a user and password, gets admin
 * services by the name of their interface, shows the system state, alerts, log and statistics, registers a
 * gateway, finds it, its log files and its node in the gateway tree, unregisters it again, has the server make a
 * certificate and shows its subject, and closes.
 * Arguments: [url [user [password]]], by default socket://localhost:1449 admin admin (the stand-in server).
 */
public class AdminExample {

	public static void main(String[] args) throws Exception {
		String url = args.length > 0 ? args[0] : "socket://localhost:1449";
		String user = args.length > 1 ? args[1] : "admin";
		Hashtable credentials = new Hashtable();
		credentials.put(RemoteAccessClient.USER_PASSWORD, args.length > 2 ? args[2] : "admin");
		RemoteAccessClient rac = RemoteAccessClient.connect(url, user, credentials, null);
		try {
			System.out.println("Signed in to " + url + " as " + rac.getUserName());
			String[] services = {ConfiguratorManager.class.getName(), AlertBoardReader.class.getName(),
					LogReader.class.getName(), StatisticsReader.class.getName()};
			for (int i = 0; i < services.length; i++) {
				System.out.println(services[i] + ": " + rac.getService(services[i]));
			}
			ConfiguratorManager system = (ConfiguratorManager) rac.getService(services[0]);
			System.out.println("System state " + system.getSystemState().getState() + ", management servers "
					+ Arrays.asList(system.getManagementServerIds()));
			AlertBoardReader alerts = (AlertBoardReader) rac.getService(services[1]);
			System.out.println("Alerts: " + Arrays.asList(alerts.getDistinctAlertSetsByLdapFilter(0, user, null)));
			for (Enumeration log = ((LogReader) rac.getService(services[2])).getLog(); log.hasMoreElements();) {
				System.out.println("Log: " + ((LogEntry) log.nextElement()).getMessage());
			}
			StatisticsReader statistics = (StatisticsReader) rac.getService(services[3]);
			System.out.println("Statistics: " + Arrays.asList(statistics.getStatisticNames(null)));
			// registers a gateway as a control unit, finds it and its log files, and unregisters it
			RemoteCUAdmin units = (RemoteCUAdmin) rac.getService(RemoteCUAdmin.class.getName());
			units.createControlUnit("mprm.osgi.device", "$create.register.device",
					new Object[] {"example-gateway", new Hashtable(), new Hashtable(), new Hashtable()});
			ProvisioningManager provisioning = (ProvisioningManager) rac.getService(ProvisioningManager.class.getName());
			System.out.println("Gateways found: " + provisioning.discoverGateways(null, null, 0, 0).length);
			LogFilesReader logs = (LogFilesReader) rac.getService(LogFilesReader.class.getName());
			System.out.println("Its log files: " + Arrays.asList(logs.getLogFileNames("example-gateway")));
			Control control = (Control) rac.getService(Control.class.getName());
			System.out.println("Its node: " + control.getGateway("example-gateway").getPath() + ", status "
					+ control.getGateway("example-gateway").getStatus());
			units.destroyControlUnit("mprm.osgi.device", "example-gateway");
			// a certificate made by the server, read with the library's X.509 helpers (util.jca, util.x500)
			CertificateManager certificates = (CertificateManager) rac.getService(CertificateManager.class.getName());
			Hashtable subject = new Hashtable();
			subject.put(CertificateManager.COMMON_NAME, user + " example");
			String name = certificates.createCertificate(subject);
			X509Certificate certificate = Converter.toCertificate(certificates.getCertificate(name).getEncoded(Certificate.DER_ENCODING));
			System.out.println("Certificate " + name + ": " + new Name(certificate.getSubjectX500Principal()).toString(Name.RFC_2253));
		} finally {
			rac.close();
		}
	}
}
