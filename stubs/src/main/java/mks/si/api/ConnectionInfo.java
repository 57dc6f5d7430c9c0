/* Stand-in for the Integrity server's mks.si.api.ConnectionInfo: where and as whom to connect. */
package mks.si.api;

public class ConnectionInfo {

	private final String user;
	private final String password;
	private final String server;
	private final int port;

	public ConnectionInfo(String user, String password, String server, int port) {
		this.user = user;
		this.password = password;
		this.server = server;
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}
}
