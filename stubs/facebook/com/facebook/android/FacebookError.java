package com.facebook.android;

/**
 * Stand-in for the Facebook SDK (see README.md): an error the service reported.
 */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
