package com.zalnoren.mprm.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.util.tc.ThreadContext;

import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.Test;

/**
 * RemoteAccessClient's own rules. Its jobs against a server run in stubs/server, the stand-in server built
 * from the product's server-side parts.
 */
public class RemoteAccessClientTest {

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
}
