/* Stand-in for the Integrity server's mks.frame.client.IConnectionProvider: a login to one server. */
package mks.frame.client;

import java.io.IOException;

import mks.frame.security.ICredential;

public interface IConnectionProvider {

	ICredential getCredential();

	void connect() throws ConnectionException;

	void disconnect() throws ConnectionException;

	/** Whether the server still holds this login; false without asking once disconnected. */
	boolean isConnected() throws IOException;
}
