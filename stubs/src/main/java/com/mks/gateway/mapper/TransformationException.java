/* Stand-in for the gateway's com.mks.gateway.mapper.TransformationException: a field value could not be
 * transformed. */
package com.mks.gateway.mapper;

public class TransformationException extends Exception {

	public TransformationException(String message) {
		super(message);
	}
}
