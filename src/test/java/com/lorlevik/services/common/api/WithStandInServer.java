package com.lorlevik.services.common.api;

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
		server = IntegrityServer.start(0, "stubs/data/integrity.txt");
		port = server.getAddress().getPort();
		api = new IntegrityAPI("127.0.0.1", port, "admin", "secret");
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}
}
