/* Stand-in for the Integrity server's mks.ci.exception.CIException: a checked error of the server's client
 * internals, named by a message key and its arguments, or wrapping another exception. */
package mks.ci.exception;

import java.util.Arrays;

public class CIException extends Exception {

	private final Throwable wrapped;

	public CIException(String key, String[] args) {
		super(key + " " + Arrays.toString(args));
		wrapped = null;
	}

	public CIException(Throwable wrapped) {
		super(wrapped);
		this.wrapped = wrapped;
	}

	public Throwable getWrappedException() {
		return wrapped;
	}
}
