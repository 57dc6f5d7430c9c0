/* Stand-in for the Integrity server's mks.frame.client.FirstNonNTSSSchemeSelector: chooses the first
 * authentication scheme that is not Windows single sign-on, which here is always the password. */
package mks.frame.client;

public class FirstNonNTSSSchemeSelector {

	public FirstNonNTSSSchemeSelector(String[] schemes) {
	}
}
