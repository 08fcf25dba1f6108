// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): the answer to a Request.
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return error;
	}
}
