/*
 * Runs RemoteAccessClient against a StandInServer built anew before each test on free ports, with
 * the single user admin:secret, an Echo RPC service and an "echo" net service. restartServer
 * builds and starts it, and stopServer stops it after each test. The connect helper picks
 * server_ssl_port for ssl and server_port otherwise. The echo helper sends a copy of a Hashtable
 * as a DictionaryInfo.
 */
package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.rpc.AsyncResultCallback;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;
import com.zalnoren.mprm.net.impl.rpc.InvalidSessionException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.util.io.Remote;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin client library (RemoteAccessClient) against the stand-in server, over loopback: connect over
 * socket:// and ssl://, sign-in, restart, remote references, events and a raw net-service stream.
 */
public class StandInServerTest {

	public interface Echo {
		DictionaryInfo echo(DictionaryInfo dictionary) throws Exception;

		Enumerator range(int count) throws Exception;

		void fail(String message) throws Exception;
	}

	public static class EchoImpl implements Echo, Remote {
		public Class[] remoteInterfaces() {
			return new Class[] {Echo.class};
		}

		public DictionaryInfo echo(DictionaryInfo dictionary) {
			dictionary.put("echoed", Boolean.TRUE);
			return dictionary;
		}

		public Enumerator range(final int count) {
			return new Enumerator() {
				int next;

				public boolean hasMoreElements() {
					return next < count;
				}

				public Object nextElement() {
					return new Integer(next++);
				}

				public void close() {
				}
			};
		}

		public void fail(String message) {
			throw new IllegalStateException(message);
		}
	}

	private final Properties settings = new Properties();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		TestServer.onFreePorts(settings).setProperty("server_users", "admin:secret");
		restartServer();
	}

	/** A server with the Echo service and an "echo" net service that sends back what it reads. */
	private void restartServer() throws Exception {
		server = new StandInServer(settings);
		server.rpc.addService(Echo.class.getName(), new EchoImpl());
		server.connectionManager.setNetService("echo", new ServiceConnectionAcceptor() {
			public void acceptConnection(MultiplexedConnection conn) {
				try {
					InputStream in = conn.openInputStream();
					OutputStream out = conn.openOutputStream();
					// Copies bytes until the client closes its side, then closes the output so the
					// client's readUTF sees the whole reply.
					for (int b; (b = in.read()) != -1;) {
						out.write(b);
					}
					out.close();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() throws IOException {
		server.stop();
	}

	private RemoteAccessClient connect(String scheme, String password, Dictionary params) throws ManagementException {
		Hashtable credentials = new Hashtable();
		credentials.put(RemoteAccessClient.USER_PASSWORD, password);
		String port = settings.getProperty("ssl".equals(scheme) ? "server_ssl_port" : "server_port");
		return RemoteAccessClient.connect(scheme + "://localhost:" + port, "admin", credentials, params);
	}

	private static DictionaryInfo echo(RemoteReference ref, Hashtable sent) throws RPCException {
		return (DictionaryInfo) ref.invoke("echo", new Class[] {DictionaryInfo.class}, new Object[] {new DictionaryInfo(sent)});
	}

	@Test
	public void connectsOverSocketAndSslRefusesAWrongPasswordAndConnectsAgainAfterARestart() throws Exception {
		// no restoring of the session when the server stops: in one JVM it may reach the listener while that closes
		Hashtable noRestore = new Hashtable();
		noRestore.put(RemoteAccessClient.DO_NOT_RECONNECT, "true");
		RemoteAccessClient rac = connect("socket", "secret", noRestore);
		assertTrue(rac.isConnectedToControlCenter());

		// the client trusts the stand-in's own certificate
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(StandInServer.class.getResourceAsStream("/localhost.p12"), StandInServer.KEYSTORE_PASSWORD);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		Hashtable params = new Hashtable();
		params.put(RemoteAccessClient.TRUST_MANAGER, trust.getTrustManagers()[0]);
		RemoteAccessClient tls = connect("ssl", "secret", params);
		assertEquals(Boolean.TRUE, echo(tls.getRemoteReference(Echo.class.getName(), Echo.class), new Hashtable()).get("echoed"));
		tls.close();
		assertFalse(tls.isConnected());

		try {
			connect("socket", "wrong", null);
			fail();
		} catch (ManagementException e) {
			assertEquals("Wrong user name or password: admin", e.getMessage());
		}

		final BlockingQueue events = new LinkedBlockingQueue();
		rac.addConnectionListener(event -> events.add(new Integer(event)));
		server.stop();
		assertEquals(new Integer(1), events.poll(10, TimeUnit.SECONDS));
		assertFalse(rac.isConnected());

		restartServer();
		rac = connect("socket", "secret", null);
		assertEquals(Boolean.TRUE, echo(rac.getRemoteReference(Echo.class.getName(), Echo.class), new Hashtable()).get("echoed"));
		rac.close();
		assertFalse(rac.isConnected());
	}

	@Test
	public void callsRemoteReferencesAndReceivesEventsAndAStream() throws Exception {
		RemoteAccessClient rac = connect("socket", "secret", null);
		try {
			RemoteReference ref = rac.getRemoteReference(Echo.class.getName(), Echo.class);
			Hashtable sent = new Hashtable();
			sent.put("name", "gw-1");
			sent.put("roles", new String[] {"a", "b"});
			DictionaryInfo back = echo(ref, sent);
			assertEquals("gw-1", back.get("name"));
			assertArrayEquals(new String[] {"a", "b"}, (String[]) back.get("roles"));
			assertEquals(Boolean.TRUE, back.get("echoed"));

			final BlockingQueue results = new LinkedBlockingQueue();
			ref.invoke("echo", new Class[] {DictionaryInfo.class}, new Object[] {new DictionaryInfo(sent)},
					new AsyncResultCallback() {
						public void result(Object result) {
							results.add(result);
						}

						public void error(RPCException e) {
							results.add(e);
						}
					});
			assertEquals("gw-1", ((Dictionary) results.poll(10, TimeUnit.SECONDS)).get("name"));

			// 23 elements arrive in chunks of 10, 10 and 3
			Enumerator range = (Enumerator) ref.invoke("range", new Class[] {int.class}, new Object[] {new Integer(23)});
			for (int i = 0; i < 23; i++) {
				assertTrue(range.hasMoreElements());
				assertEquals(new Integer(i), range.nextElement());
			}
			assertFalse(range.hasMoreElements());
			range.close();

			try {
				ref.invoke("fail", new Class[] {String.class}, new Object[] {"no such gateway"});
				fail();
			} catch (RPCException e) {
				assertEquals("no such gateway", e.getMessage());
				assertTrue(e.getCause() instanceof IllegalStateException);
			}

			// the listener's registration reaches the server on its own channel, so the event is sent until it arrives
			final BlockingQueue events = new LinkedBlockingQueue();
			rac.addEventListener("gateway.state", event -> events.add(event));
			Event event = null;
			// Sends again every 100 ms, at most 100 times, so about 10 seconds in all; if nothing
			// arrives, event stays null and the next line throws.
			for (int i = 0; i < 100 && event == null; i++) {
				server.events.sendEvent("gateway.state", sent, "up", new String[] {"admin"});
				event = (Event) events.poll(100, TimeUnit.MILLISECONDS);
			}
			assertEquals("gateway.state", event.getEventType());
			assertEquals("up", event.getEventData());

			MultiplexedConnection stream = rac.getNetService("echo").openConnection();
			DataOutputStream out = stream.openDataOutputStream();
			out.writeUTF("raw bytes");
			out.close();
			assertEquals("raw bytes", stream.openDataInputStream().readUTF());
			stream.close();
		} finally {
			rac.close();
		}
	}

	@Test
	public void refusesAClosedSessionAnUnknownServiceAndAServerStartingUp() throws Exception {
		// both clients share one P2P connection, which stays open when the first closes its session
		RemoteAccessClient first = connect("socket", "secret", null);
		RemoteAccessClient second = connect("socket", "secret", null);
		RemoteReference ref = first.getRemoteReference(Echo.class.getName(), Echo.class);
		echo(ref, new Hashtable());
		first.close();
		try {
			echo(ref, new Hashtable());
			fail();
		} catch (InvalidSessionException e) {
			assertEquals("User Session is terminated!", e.getMessage());
		}
		assertEquals(Boolean.TRUE, echo(second.getRemoteReference(Echo.class.getName(), Echo.class), new Hashtable()).get("echoed"));

		try {
			echo(second.getRemoteReference("no.such.Service", null), new Hashtable());
			fail();
		} catch (RPCException e) {
			assertEquals("Remote service no.such.Service is not available", e.getMessage());
		}
		second.close();

		server.systemRPC.addService("system", new Object() {
			public String getState() {
				return "0";
			}
		});
		try {
			connect("socket", "secret", null);
			fail();
		} catch (ManagementException e) {
			assertEquals("The mPRM server is still starting up.", e.getMessage());
		}
	}
}
