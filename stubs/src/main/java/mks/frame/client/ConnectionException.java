/* Stand-in for the Integrity server's mks.frame.client.ConnectionException: a connection could not be made
 * or used. */
package mks.frame.client;

public class ConnectionException extends Exception {

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
