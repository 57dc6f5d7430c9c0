/* Stand-in for the Integrity server's mks.ci.exception.UserNotFoundException: the server knows no such user.
 * Nothing in the stand-ins throws it; ConnProvider catches it. */
package mks.ci.exception;

public class UserNotFoundException extends CIException {

	public UserNotFoundException(String key, String[] args) {
		super(key, args);
	}
}
