/*
 * Checked exception with an optional message and a fixed serial version.
 */
package com.health.client.common.engine;

public class TokenException extends Exception {
	
	private static final long serialVersionUID = 1234L;

	public TokenException() {

	}

	public TokenException(String s) {
		super(s);
	}

}
