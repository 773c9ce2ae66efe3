/*
 * Stand-in for com.facebook.Response of the Facebook SDK 3.x (sign-in service): carries the error of
 * a stand-in Request, or none.
 */
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
