// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): its error type.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
