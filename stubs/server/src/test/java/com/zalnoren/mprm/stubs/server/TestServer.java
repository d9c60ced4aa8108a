package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A stand-in server on free ports with a data folder of its own, and a client signed in to it as admin.
 */
class TestServer {
	private static final String[] PORTS = {"server_port", "server_ssl_port", "server_http_port", "server_ws_port",
			"server_wss_port"};
	final Properties settings;
	final File data;
	final StandInServer server;
	final RemoteAccessClient rac;

	TestServer() throws Exception {
		this(new Properties());
	}

	/**
	 * @param settings more settings of the server; its users must give admin the password admin
	 */
	TestServer(Properties settings) throws Exception {
		this.settings = onFreePorts(settings);
		data = Files.createTempDirectory("stand-in").toFile();
		settings.setProperty("server_data", data.getPath());
		server = new StandInServer(settings);
		server.start();
		rac = connect();
	}

	/**
	 * @return the settings, with a free port for each of the server's ports, no two the same
	 */
	static Properties onFreePorts(Properties settings) throws IOException {
		ServerSocket[] free = new ServerSocket[PORTS.length];
		for (int i = 0; i < PORTS.length; i++) {
			free[i] = new ServerSocket(0);
			settings.setProperty(PORTS[i], String.valueOf(free[i].getLocalPort()));
		}
		for (int i = 0; i < PORTS.length; i++) {
			free[i].close();
		}
		return settings;
	}

	/**
	 * @return another client signed in as admin over socket://
	 */
	RemoteAccessClient connect() throws ManagementException {
		Hashtable credentials = new Hashtable();
		credentials.put(RemoteAccessClient.USER_PASSWORD, "admin");
		return RemoteAccessClient.connect("socket://localhost:" + settings.getProperty("server_port"), "admin", credentials,
				null);
	}

	/**
	 * Writes a file of the data folder.
	 */
	void write(String path, String text) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	void stop() throws IOException {
		rac.close();
		server.stop();
	}

	/**
	 * @return the next element, failing after 10 seconds
	 */
	static Object next(BlockingQueue queue) throws InterruptedException {
		Object next = queue.poll(10, TimeUnit.SECONDS);
		if (next == null) {
			throw new AssertionError("Nothing came");
		}
		return next;
	}
}
