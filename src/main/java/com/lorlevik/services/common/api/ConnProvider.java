/*
 * Opens a password-authenticated connection to a server from host, port, user and password, then
 * builds and syncs a Driver on it. All of this runs in the constructor, so a constructed object is
 * already connected, and disconnect closes it. A provider whose credential is not a
 * PasswordCredential is rejected before any connect.
 */
package com.lorlevik.services.common.api;

import java.io.IOException;
import java.util.TimeZone;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import mks.ci.exception.CIException;
import mks.ci.exception.NoConnectionException;
import mks.ci.exception.UserNotFoundException;
import mks.ci.server.Driver;
import mks.ci.server.engine.EngineSQL;
import mks.frame.client.ConnectionException;
import mks.frame.client.ConnectionProviderFactory;
import mks.frame.client.FirstNonNTSSSchemeSelector;
import mks.frame.client.IConnectionProvider;
import mks.frame.security.ICredential;
import mks.frame.security.PasswordCredential;
import mks.si.api.ConnectionInfo;

public class ConnProvider

{
	/**
	 * Driver
	 */
	private Driver driver = null;

	/**
	 * EngineSQL
	 */
	private EngineSQL engine = null;

	IConnectionProvider connectionProvider = null;

	ConnProvider(String host, int port, String user, String passwd) throws CIException, ConnectionException, IOException {
		ConnectionInfo connectionInfo = new ConnectionInfo(user, passwd, host, port);
		driver = null;
		try {
			connectionProvider = ConnectionProviderFactory.create(connectionInfo.getServer(), connectionInfo.getPort(),
					new FirstNonNTSSSchemeSelector(null));

			ICredential cred = connectionProvider.getCredential();
			if (!(cred instanceof PasswordCredential)) {
				// The error carries the credential's class name as its argument.
				throw new CIException("MKS127204_BadCredentials", new String[] { cred.getClass().getName() });
			}

			PasswordCredential pc = (PasswordCredential) cred;
			pc.setUserName(connectionInfo.getUser());
			pc.setPassword(connectionInfo.getPassword());
			connectionProvider.connect();

			// The driver is built on a connected provider, so it is created only after connect()
			// returns. If it fails, the connection is closed before the exception goes on.
			try {
				driver = this.createDriver(connectionProvider);
				driver.sync();
			} catch (Exception e) {
				disconnect();
				throw e;
			}

		} catch (ConnectionException ce) {
			throw ce;
		} catch (CIException ce) {
			throw ce;
		} catch (NamingException ne) {
			// A NamingException reaching here is wrapped as a ConnectionException. The other
			// caught types are rethrown unchanged.
			throw new ConnectionException(ne);
		} catch (IOException e) {
			throw e;
		}
	}

	public IConnectionProvider getConnectionProvider() {
		return connectionProvider;
	}

	/**
	 * Errors from closing are swallowed, so the failure path in the constructor rethrows the
	 * original exception rather than a disconnect error.
	 */
	public void disconnect() {
		try {
			connectionProvider.disconnect();
		} catch (ConnectionException ex) {

		}
	}

	/**
	 * Initializes a Driver in the default time zone on the connected provider. A CIException that
	 * wraps a NameNotFoundException is unwrapped, so the naming catch below maps it to
	 * ConnectionException. No-connection and user-not-found errors are also mapped to
	 * ConnectionException because they are caught ahead of the general CIException. Other
	 * CIExceptions and runtime exceptions pass through, and any remaining checked exception is
	 * wrapped in a CIException.
	 */
	private Driver createDriver(IConnectionProvider cp) throws ConnectionException, CIException {
		Driver driver = new Driver(TimeZone.getDefault());
		try {
			try {
				driver.initializeConnection(cp, null);
			} catch (CIException cie) {
				Throwable cause = cie.getWrappedException();

				if (cause instanceof NameNotFoundException)
					throw (NameNotFoundException) cause;
				throw cie;
			}
		} catch (NamingException ex) {
			throw new ConnectionException(ex);
		} catch (NoConnectionException ex) {
			throw new ConnectionException(ex);
		} catch (UserNotFoundException ex) {
			throw new ConnectionException(ex);
		} catch (CIException ex) {
			throw ex;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CIException(ex);
		}
		return driver;
	}
}
