/* Stand-in for the Integrity server's mks.frame.security.PasswordCredential: a user name and password. */
package mks.frame.security;

public class PasswordCredential implements ICredential {

	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
