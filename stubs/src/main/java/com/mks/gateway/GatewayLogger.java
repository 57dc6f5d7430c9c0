/* Stand-in for the gateway's com.mks.gateway.GatewayLogger: prints each message with its level. */
package com.mks.gateway;

public class GatewayLogger {

	public static void log(String message) {
		System.out.println(message);
	}

	public static void logMessage(String message, int level) {
		System.out.println("[" + level + "] " + message);
	}

	public static void logError(String message, Throwable error, int level) {
		System.err.println("[" + level + "] " + message + error);
	}
}
