/* Stand-in for the gateway's com.mks.gateway.mapper.ItemMapperSession: runs each command on the Integrity
 * Java API command runner that its creator hands it. */
package com.mks.gateway.mapper;

import com.mks.api.CmdRunner;
import com.mks.api.Command;
import com.mks.api.response.APIException;
import com.mks.api.response.Response;

public class ItemMapperSession {

	private final CmdRunner runner;

	public ItemMapperSession(CmdRunner runner) {
		this.runner = runner;
	}

	public Response executeCmd(Command cmd) throws APIException {
		return runner.execute(cmd);
	}
}
