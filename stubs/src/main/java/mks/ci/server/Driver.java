/* Stand-in for the Integrity server's mks.ci.server.Driver: the server-side driver built on a connected
 * provider. Here it only checks that the provider's login to the server holds. */
package mks.ci.server;

import java.io.IOException;
import java.util.TimeZone;

import mks.ci.exception.CIException;
import mks.ci.exception.NoConnectionException;
import mks.frame.client.IConnectionProvider;

public class Driver {

	private IConnectionProvider provider;

	public Driver(TimeZone timeZone) {
	}

	/** Refuses a provider that is not connected. */
	public void initializeConnection(IConnectionProvider provider, Object context) throws CIException {
		this.provider = provider;
		try {
			sync();
		} catch (IOException e) {
			throw new CIException(e);
		}
	}

	/** Asks the server again whether the login still holds. */
	public void sync() throws CIException, IOException {
		if (!provider.isConnected()) {
			throw new NoConnectionException("MKS_NotConnected", new String[0]);
		}
	}
}
