/*
 * STAND-IN: the management server is not part of this code. This program stands in for it so that the admin
 * client library (folders 001, 002, 003, 005) can be run. It is built from the library's own server-side pieces:
 * ConnectionManagerImpl accepts the P2P connections, SystemRPCServer answers the "system" calls, an RPCNode
 * serves sessions and the admin services by interface name, and EventMarshaller writes the events.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.provisioning.ProvisioningManager;
import com.zalnoren.mprm.admin.statistics.StatisticsReader;
import com.zalnoren.mprm.backend.radmin.alert.AlertBoard;
import com.zalnoren.mprm.backend.radmin.certificate.CertificateService;
import com.zalnoren.mprm.backend.radmin.cuagent.ControlUnitAgent;
import com.zalnoren.mprm.backend.radmin.devices.DeviceManagerServer;
import com.zalnoren.mprm.backend.radmin.log.LogReaderServer;
import com.zalnoren.mprm.backend.radmin.logfile.LogFilesReaderServer;
import com.zalnoren.mprm.backend.radmin.mtp.MetaTypeManagerServer;
import com.zalnoren.mprm.backend.radmin.operations.OperationManagerServer;
import com.zalnoren.mprm.backend.radmin.platform.ProfileService;
import com.zalnoren.mprm.backend.radmin.softrepository.SoftwareRepositoryServer;
import com.zalnoren.mprm.backend.radmin.system.RemoteConfiguratorManager;
import com.zalnoren.mprm.backend.statistics.remote.StatisticsMediator;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.io.ssl.SSLConnection;
import com.zalnoren.mprm.net.impl.connection.ConnectionManagerImpl;
import com.zalnoren.mprm.net.impl.sysrpc.SystemRPCServer;
import com.zalnoren.mprm.rac.spi.impl.standalone.io.Connector;
import com.zalnoren.mprm.rac.spi.impl.standalone.threadpool.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in management server. It listens on {@code socket://:<server_port>} and, with TLS, on
 * {@code ssl://:<server_ssl_port>}, and signs users in with the passwords of {@code server_users}
 * ({@code name:password,...}). The settings come from {@code ./settings.properties}; by default the ports are
 * 1449 and 1450 and the one user is admin with password admin. The TLS key is the shipped self-signed
 * {@code localhost.p12} (password {@code localhost}). The gateways' log files are in {@code <server_data>/logs}
 * (default {@code data}), their monitorables in {@code <server_data>/monitorables} and the metatypes of
 * configurations in {@code <server_data>/metatypes}; {@code provisioning_features} lists the optional
 * provisioning features. Its one argument, if given, names a file of alerts, log entries and statistic values to
 * take in, before the lines typed on the console (see GatewayFeed).
 */
public class StandInServer {
	/** Password of the shipped keystore for localhost. */
	static final char[] KEYSTORE_PASSWORD = "localhost".toCharArray();

	private final ThreadPool threadPool = new ThreadPool();
	final ConnectionManagerImpl connectionManager;
	final SystemRPCServer systemRPC;
	final ServerRPCNode rpc;
	final ServerEventService events;
	/** The control units of the server: the registered devices, each with the units of its components. */
	final ControlUnits controlUnits = new ControlUnits(null);
	/** The stand-in's own host properties. */
	final Hashtable host = new Hashtable();
	final AlertBoardService alerts;
	final LogReaderService logs;
	final StatisticsService statistics;
	/** The software repository, whose bundles other services of the server serve too. */
	final SoftwareRepositoryService softwareRepository;
	private final Connector connector = new Connector(threadPool);
	private final Properties settings;
	private StreamConnectionNotifier socketListener;
	private StreamConnectionNotifier sslListener;
	public GatewayServer gateways;

	public StandInServer(Properties settings) {
		this.settings = settings;
		host.put("host.roles", new String[] {"mprm.cc"});
		host.put("backend.host", "true");
		host.put("mprm.host.id", "stand-in");
		connectionManager = new ConnectionManagerImpl(connector, threadPool, host);
		systemRPC = new SystemRPCServer(connectionManager);
		systemRPC.addService("system", new SystemService());
		systemRPC.addService("ras", new RemoteAccessService());
		rpc = new ServerRPCNode(connectionManager, settings.getProperty("server_users", "admin:admin"));
		events = new ServerEventService(connectionManager);
		// The admin services: one class each, added here under the name of the interface that its client
		// proxy asks for, e.g. rpc.addService(LogReaderServer.class.getName(), new LogReaderService(this)).
		File data = new File(settings.getProperty("server_data", "data"));
		rpc.addService(ControlUnitAgent.class.getName(), new ControlUnitAgentService(controlUnits, events, rpc));
		rpc.addService(LogFilesReaderServer.class.getName(), new LogFilesService(new File(data, "logs")));
		rpc.addService(ProvisioningManager.class.getName(),
				new ProvisioningService(controlUnits, "stand-in", settings.getProperty("provisioning_features", "")));
		rpc.addService(RemoteConfiguratorManager.class.getName(), new ConfiguratorManagerService(this));
		rpc.addService(AlertBoard.class.getName(), alerts = new AlertBoardService(this));
		rpc.addService(LogReaderServer.class.getName(), logs = new LogReaderService(this));
		rpc.addService(StatisticsReader.class.getName(), statistics = new StatisticsService());
		rpc.addService(StatisticsMediator.class.getName(), statistics);
		rpc.addService(CertificateService.class.getName(), new CertificateRepository(this));
		rpc.addService(ProfileService.class.getName(), new ProfileRepository());
		rpc.addService(SoftwareRepositoryServer.class.getName(), softwareRepository = new SoftwareRepositoryService(this));
		MetaTypeService metaTypes = new MetaTypeService(new File(data, "metatypes"));
		DeviceService devices = new DeviceService(controlUnits, events, metaTypes, new File(data, "monitorables"));
		rpc.addService(MetaTypeManagerServer.class.getName(), metaTypes);
		rpc.addService(DeviceManagerServer.class.getName(), devices);
		rpc.addService(OperationManagerServer.class.getName(), new OperationService(controlUnits, devices, events));
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		File file = new File("settings.properties");
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		}
		StandInServer server = new StandInServer(settings);
		server.start();
		System.out.println("Stand-in management server on socket://localhost:" + server.port("server_port", 1449)
				+ " and ssl://localhost:" + server.port("server_ssl_port", 1450) + "; gateways on http://localhost:"
				+ server.port("server_http_port", 1451) + "/, ws://localhost:" + server.port("server_ws_port", 1452)
				+ " and wss://localhost:" + server.port("server_wss_port", 1453));
		GatewayFeed feed = new GatewayFeed(server);
		if (args.length > 0) {
			feed.read(new FileReader(args[0]));
		}
		feed.read(new InputStreamReader(System.in));
	}

	/**
	 * Opens both listeners. Each accepted connection does the P2P handshake on a thread of the pool.
	 */
	public void start() throws Exception {
		socketListener = (StreamConnectionNotifier) connector.open("socket://:" + port("server_port", 1449));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = StandInServer.class.getResourceAsStream("/localhost.p12");
		try {
			keyStore.load(in, KEYSTORE_PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, KEYSTORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		final ServerSocket ssl = tls.getServerSocketFactory().createServerSocket(port("server_ssl_port", 1450));
		sslListener = new StreamConnectionNotifier() {
			public StreamConnection acceptAndOpen() throws IOException {
				return new SSLConnection(ssl.accept(), 0);
			}

			public void close() throws IOException {
				ssl.close();
			}
		};
		accept(socketListener, "socket", "");
		accept(sslListener, "ssl", "");
		gateways = new GatewayServer(this);
		gateways.start(port("server_http_port", 1451), new ServerSocket(port("server_ws_port", 1452)),
				tls.getServerSocketFactory().createServerSocket(port("server_wss_port", 1453)),
				new File(settings.getProperty("server_apps_dir", "apps")));
	}

	/**
	 * Closes the listeners and every P2P connection.
	 */
	public void stop() throws IOException {
		socketListener.close();
		sslListener.close();
		gateways.stop();
		connectionManager.close();
	}

	private int port(String key, int port) {
		return Integer.parseInt(settings.getProperty(key, String.valueOf(port)));
	}

	/**
	 * Accepts the listener's connections; each does the P2P handshake on a thread of the pool.
	 *
	 * @param query what follows the address in the URLs of the connections
	 */
	void accept(final StreamConnectionNotifier listener, final String scheme, final String query) {
		Thread acceptor = new Thread("Stand-in server " + scheme + query + " acceptor") {
			public void run() {
				try {
					for (;;) {
						final StreamConnection connection = listener.acceptAndOpen();
						final Dictionary info = (Dictionary) connection;
						threadPool.execute(new Runnable() {
							public void run() {
								try {
									connectionManager.connectionOpened(
											scheme + "://" + info.get("address") + ':' + info.get("port") + query, connection);
								} catch (IOException e) {
									Log.error("SYSTEM.NET.CONNECTION.P2P", e);
								}
							}
						}, "P2P handshake");
					}
				} catch (IOException closed) {
					// the listener is closed
				}
			}
		};
		acceptor.start();
	}

	/**
	 * The "system" service: the server is operational (state 8).
	 */
	static class SystemService {
		public String getState() {
			return "8";
		}
	}

	/**
	 * The "ras" service: this server is the one remote access server that a client reconnects to, with no
	 * Control Center elsewhere and no redirection.
	 */
	class RemoteAccessService {
		public String getRASUrls() {
			return "socket://localhost:" + port("server_port", 1449);
		}

		public String getCCUrl() {
			return null;
		}

		public String getRedirectionUrl() {
			return null;
		}
	}
}
