/* Stand-in for the Integrity server's mks.ci.exception.NoConnectionException: there is no live connection. */
package mks.ci.exception;

public class NoConnectionException extends CIException {

	public NoConnectionException(String key, String[] args) {
		super(key, args);
	}
}
