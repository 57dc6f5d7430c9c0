/* Stand-in for the Integrity server's mks.frame.security.ICredential: what a login is made with. */
package mks.frame.security;

public interface ICredential {
}
