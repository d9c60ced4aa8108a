package com.zalnoren.mprm.stubs.server;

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
 * A stand-in server on free ports with a data folder of its own, and a client signed in to it.
 */
class TestServer {
	final File data;
	final StandInServer server;
	final RemoteAccessClient rac;

	TestServer() throws Exception {
		data = Files.createTempDirectory("stand-in").toFile();
		Properties settings = new Properties();
		settings.setProperty("server_port", freePort());
		settings.setProperty("server_ssl_port", freePort());
		settings.setProperty("server_data", data.getPath());
		server = new StandInServer(settings);
		server.start();
		Hashtable credentials = new Hashtable();
		credentials.put(RemoteAccessClient.USER_PASSWORD, "admin");
		rac = RemoteAccessClient.connect("socket://localhost:" + settings.getProperty("server_port"), "admin", credentials,
				null);
	}

	private static String freePort() throws IOException {
		ServerSocket free = new ServerSocket(0);
		free.close();
		return String.valueOf(free.getLocalPort());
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
