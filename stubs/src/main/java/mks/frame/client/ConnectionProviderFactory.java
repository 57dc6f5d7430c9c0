/* Stand-in for the Integrity server's mks.frame.client.ConnectionProviderFactory: gives a provider that logs
 * in to a server the way the Integrity Java API does (HEAD /icapi with Basic authorization). */
package mks.frame.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import mks.frame.security.ICredential;
import mks.frame.security.PasswordCredential;

public class ConnectionProviderFactory {

	/** A host name that does not resolve is a NameNotFoundException. The credential is a password. */
	public static IConnectionProvider create(String host, int port, FirstNonNTSSSchemeSelector selector) throws NamingException {
		try {
			return new HttpConnectionProvider(InetAddress.getByName(host).getHostAddress(), port);
		} catch (UnknownHostException e) {
			NameNotFoundException notFound = new NameNotFoundException("Unknown host " + host);
			notFound.setRootCause(e);
			throw notFound;
		}
	}

	private static class HttpConnectionProvider implements IConnectionProvider {

		private final PasswordCredential credential = new PasswordCredential();
		private final String host;
		private final int port;
		// The session the server gave at login; null while not connected.
		private String session;

		HttpConnectionProvider(String host, int port) {
			this.host = host;
			this.port = port;
		}

		@Override
		public ICredential getCredential() {
			return credential;
		}

		/** 302 is a login; any other answer, such as 403 for a wrong password, or no answer, is refused. */
		@Override
		public void connect() throws ConnectionException {
			try {
				HttpURLConnection login = head("/icapi", "AppSession", "new");
				if (login.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
					throw new ConnectionException("Login of " + credential.getUserName() + " refused: HTTP " + login.getResponseCode());
				}
				session = login.getHeaderField("Location");
			} catch (IOException e) {
				throw new ConnectionException(e);
			}
		}

		@Override
		public void disconnect() throws ConnectionException {
			try {
				if (session != null) {
					head(session, "AppConnection", "close").getResponseCode();
				}
			} catch (IOException e) {
				throw new ConnectionException(e);
			} finally {
				session = null;
			}
		}

		@Override
		public boolean isConnected() throws IOException {
			return session != null && head(session, null, null).getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP;
		}

		private HttpURLConnection head(String path, String header, String value) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL("http", host, port, path).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setInstanceFollowRedirects(false);
			String login = credential.getUserName() + ":" + credential.getPassword();
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
			if (header != null) {
				connection.setRequestProperty(header, value);
			}
			return connection;
		}
	}
}
