/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook SDK 3.x (sign-in service): why a
 * stand-in Request got no answer.
 */
package com.facebook;

public class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + errorMessage + "}";
	}
}
