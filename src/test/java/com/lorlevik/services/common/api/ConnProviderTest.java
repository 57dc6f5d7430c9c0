/*
 * Checks that constructing a ConnProvider logs in and that disconnect ends the login. A refused
 * password or a port with nothing listening must make the constructor throw ConnectionException,
 * and disconnect must not throw once the server has stopped.
 */
package com.lorlevik.services.common.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import mks.frame.client.ConnectionException;

import org.junit.jupiter.api.Test;

class ConnProviderTest extends WithStandInServer {

	@Test
	void connectsAndDisconnects() throws Exception {
		ConnProvider connection = new ConnProvider("127.0.0.1", port, "admin", "secret");
		assertTrue(connection.getConnectionProvider().isConnected());
		connection.disconnect();
		assertFalse(connection.getConnectionProvider().isConnected());
	}

	@Test
	void wrongPasswordOrUnreachablePortFailsTheConstructor() throws Exception {
		assertThrows(ConnectionException.class, () -> new ConnProvider("127.0.0.1", port, "admin", "wrong"));
		int closedPort;
		// Port 0 takes a free port, and closing the socket at once leaves that port with nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertThrows(ConnectionException.class, () -> new ConnProvider("127.0.0.1", closedPort, "admin", "secret"));
	}

	@Test
	void disconnectSwallowsAServerThatIsGone() throws Exception {
		ConnProvider connection = new ConnProvider("127.0.0.1", port, "admin", "secret");
		// startServer afterwards gives the later tests a server again, on a new free port and with
		// a new api.
		stopServer();
		connection.disconnect();
		startServer();
	}
}
