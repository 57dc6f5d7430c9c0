package com.lorlevik.services.common.api;

import com.mks.api.CmdRunner;
import com.mks.api.IntegrationPoint;
import com.mks.api.IntegrationPointFactory;
import com.mks.api.Session;
import com.mks.api.response.APIException;
import com.mks.api.response.Response;

/**
 * One session of the Integrity Java API to a server; every command runs on its command runner.
 */
public class IntegrityAPI {

	private CmdRunner cmdRunner;

	/**
	 * The server checks the user and password with the first command, so a wrong password shows up
	 * as an APIConnectionException from executeCmd.
	 */
	public IntegrityAPI(String host, int port, String user, String password) throws APIException {
		IntegrationPoint integrationPoint = IntegrationPointFactory.getInstance().createIntegrationPoint(host, port);
		Session session = integrationPoint.createSession(user, password);
		cmdRunner = session.createCmdRunner();
	}

	public Response executeCmd(com.mks.api.Command cmd) throws APIException {
		// Every command is logged at level 2 before it runs, as in "[2] Running: im types".
		log("Running: " + String.join(" ", cmd.toStringArray()), 2);
		return cmdRunner.execute(cmd);
	}

	public void log(String text, int level) {
		System.out.println("[" + level + "] " + text);
	}

	public void logException(Exception ex) {
		// Exceptions log at level 1 as the class's simple name and its message; a null message
		// prints as "null".
		log(ex.getClass().getSimpleName() + ": " + ex.getMessage(), 1);
	}
}
