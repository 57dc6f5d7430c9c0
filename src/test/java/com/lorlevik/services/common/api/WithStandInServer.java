package com.lorlevik.services.common.api;

import com.mks.api.CmdRunner;
import com.mks.api.IntegrationPointFactory;
import com.mks.api.response.APIException;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.IntegrityServer;

/**
 * Starts the stand-in Integrity server of stubs/ with its data file on a free loopback port, anew
 * for each test class, and opens an IntegrityAPI session to it.
 */
abstract class WithStandInServer {

	static HttpServer server;
	static int port;
	static IntegrityAPI api;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back on the next line.
		server = IntegrityServer.start(0, "stubs/data/integrity.txt");
		port = server.getAddress().getPort();
		api = new IntegrityAPI("127.0.0.1", port, "admin", "secret");
	}

	/** A command runner of the real jar of its own, as the gateway hands one in. */
	static CmdRunner gatewayRunner() throws APIException {
		// A session of its own, apart from api's.
		return IntegrationPointFactory.getInstance().createIntegrationPoint("127.0.0.1", port)
				.createSession("admin", "secret").createCmdRunner();
	}

	@AfterAll
	static void stopServer() {
		// stop(0) closes at once, without waiting for exchanges in progress.
		server.stop(0);
	}
}
