package com.lorlevik.services.common.api;

/**
 * A failed read or write of Integrity data.
 */
public class IntegrityException extends Exception {

	/**
	 * Holds only a message; no cause is kept.
	 */
	public IntegrityException(String message) {
		super(message);
	}
}
