package com.zalnoren.mprm.rac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.net.impl.connection.ConnectionManagerImpl;
import com.zalnoren.mprm.net.impl.rpc.RPCNode;
import com.zalnoren.mprm.net.impl.rpc.RemoteReferenceImpl;
import com.zalnoren.mprm.net.impl.sysrpc.SystemRPCServer;
import com.zalnoren.mprm.rac.spi.impl.standalone.io.Connector;
import com.zalnoren.mprm.rac.spi.impl.standalone.threadpool.ThreadPool;
import com.zalnoren.mprm.util.tc.ThreadContext;
import com.zalnoren.util.io.Remote;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A client connects through RemoteAccessClient to a server made of the product's own server-side
 * parts (ConnectionManagerImpl accepting, SystemRPCServer, an RPCNode) over loopback, and calls a
 * remote object through the P2P and PMP protocols.
 */
public class RemoteAccessClientTest {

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

	/** The "system" service the client asks for the server's state. */
	public static class SystemService {
		public String state = "8";

		public String getState() {
			return state;
		}
	}

	/** The server end of the RPC: sessions and the named objects. */
	static class ServerRPCNode extends RPCNode {
		public byte[] openSession(String userName, DictionaryInfo credentials, byte[] sessionId) {
			return sessionId != null ? sessionId : (userName + ':' + credentials.get("userPassword")).getBytes();
		}

		public void closeSession(byte[] sessionId) {
		}

		public Remote getRemoteServiceReference(String name, String filter) {
			return Echo.class.getName().equals(name) ? new EchoImpl() : null;
		}

		protected void assignSessionId(RemoteReferenceImpl owner, RemoteReferenceImpl copy) {
			copy.setSessionId(owner.getSessionId());
		}

		protected byte[] getSessionId(RemoteReferenceImpl ref) {
			return ref.getSessionId();
		}
	}

	private static final SystemService system = new SystemService();
	private static ConnectionManagerImpl server;
	private static StreamConnectionNotifier listener;
	private static String url;

	@BeforeClass
	public static void startServer() throws IOException {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		url = "socket://127.0.0.1:" + port;

		ThreadPool pool = new ThreadPool();
		Connector connector = new Connector(pool);
		Hashtable props = new Hashtable();
		props.put("host.roles", new String[] {"mprm.cc"});
		props.put("backend.host", "true");
		props.put("mprm.host.id", "test-server");
		server = new ConnectionManagerImpl(connector, pool, props);
		SystemRPCServer sysRPC = new SystemRPCServer(server);
		sysRPC.addService("system", system);
		sysRPC.addService("ras", new Object());
		server.setNetService("pmp", new ServerRPCNode());

		listener = (StreamConnectionNotifier) connector.open("socket://:" + port);
		Thread accept = new Thread("accept") {
			public void run() {
				try {
					for (;;) {
						StreamConnection sc = listener.acceptAndOpen();
						Dictionary info = (Dictionary) sc;
						server.connectionOpened("socket://" + info.get("address") + ':' + info.get("port"), sc);
					}
				} catch (IOException closed) {
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	@AfterClass
	public static void stopServer() throws IOException {
		listener.close();
		server.close();
	}

	private static RemoteAccessClient connect() throws ManagementException {
		Hashtable credentials = new Hashtable();
		credentials.put("userPassword", "secret");
		return RemoteAccessClient.connect(url, "admin", credentials, null);
	}

	@Test
	public void callsARemoteObjectWithADictionaryAnEnumeratorAndARemoteException() throws Exception {
		RemoteAccessClient rac = connect();
		try {
			assertTrue(rac.isConnectedToControlCenter());
			RemoteReference ref = rac.getRemoteReference(Echo.class.getName(), Echo.class);

			Hashtable sent = new Hashtable();
			sent.put("name", "gw-1");
			sent.put("roles", new String[] {"a", "b"});
			DictionaryInfo back = (DictionaryInfo) ref.invoke("echo", new Class[] {DictionaryInfo.class},
					new Object[] {new DictionaryInfo(sent)});
			assertEquals("gw-1", back.get("name"));
			assertArrayEquals(new String[] {"a", "b"}, (String[]) back.get("roles"));
			assertEquals(Boolean.TRUE, back.get("echoed"));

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
		} finally {
			rac.close();
		}
		assertFalse(rac.isConnected());
	}

	@Test
	public void aFailedConnectLeavesNoParametersOnTheThread() throws Exception {
		ServerSocket free = new ServerSocket(0);
		String closedPort = "socket://127.0.0.1:" + free.getLocalPort();
		free.close();
		try {
			RemoteAccessClient.connect(closedPort, "admin", new Hashtable(), new Hashtable());
			fail();
		} catch (ManagementException e) {
			assertEquals(null, ThreadContext.getContext());
		}
	}

	@Test
	public void aServerThatIsStartingUpRefusesTheClient() throws Exception {
		system.state = "0";
		try {
			connect();
			fail();
		} catch (ManagementException e) {
			assertEquals("The mPRM server is still starting up.", e.getMessage());
		} finally {
			system.state = "8";
		}
	}
}
