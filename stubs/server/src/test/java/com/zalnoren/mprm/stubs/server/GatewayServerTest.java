package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.net.impl.message.sa.StandaloneCommunicationService;
import com.zalnoren.mprm.net.impl.streams.StreamAdapterConnection;
import com.zalnoren.mprm.net.impl.streams.sa.StandaloneMessageTransportConnector;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.Packet;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.impl.common.RACImplBase;
import com.zalnoren.mprm.rac.spi.impl.standalone.threadpool.ThreadPool;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin library's stream:// connections and the message layer's error paths, against the
 * stand-in server's gateway side over the product's HTTP and WebSocket transports.
 */
public class GatewayServerTest {
	private final Properties settings = new Properties();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(TestServer.onFreePorts(settings));
		server.start();
	}

	@After
	public void stopServer() throws IOException {
		server.stop();
	}

	private String url(String transport) {
		return transport + "://localhost:" + settings.getProperty("server_" + transport + "_port") + "/";
	}

	@Test
	public void theAdminLibrarySignsInThroughStreamsOverHttpAndWebSocket() throws Exception {
		String[] transports = {"http", "ws"};
		for (int i = 0; i < transports.length; i++) {
			Hashtable credentials = new Hashtable();
			credentials.put(RemoteAccessClient.USER_PASSWORD, "admin");
			RemoteAccessClient rac = RemoteAccessClient.connect("stream" + url(transports[i]).substring(transports[i].length())
					+ "?transport=" + transports[i], "admin", credentials, null);
			assertEquals("admin", rac.getUserName());
			rac.close();
			// a second close, as the connection's reader makes when it races close(), is quiet
			((RACImplBase) rac).connectionClosed(1, 0, null);
		}
	}

	@Test
	public void anUnknownMessageTypeGetsAnEmptyReplyAnEmptyStreamMessageIsSkippedAndAClosedConnectionSendsNothing()
			throws Exception {
		StandaloneCommunicationService gateway = new StandaloneCommunicationService(new ThreadPool(),
				new StandaloneMessageTransportConnector());
		Connection connection = gateway.openConnection(url("ws"));
		Packet packet = connection.createPacket(true);
		packet.beginMessage("no.such.type").getOutput().writeInt(1);
		assertNull(packet.sendPacket().getNextMessage());

		StreamAdapterConnection stream = new StreamAdapterConnection(connection, "test.stream");
		packet = connection.createPacket(false);
		stream.processMessage(connection, packet.beginMessage("test.stream"), null);
		Message one = packet.beginMessage("test.stream");
		one.getOutput().write(7);
		stream.processMessage(connection, one, null);
		assertEquals(7, stream.openInputStream().read());

		assertEquals(1, server.gateways.gateways().length);
		connection.close();
		try {
			connection.createPacket(true);
			fail("closed");
		} catch (IOException expected) {
			assertEquals("Connection is closed: " + url("ws"), expected.getMessage());
		}
	}
}
