/*
 * Stand-in for com.facebook.SessionState of the Facebook SDK 3.x (sign-in service): the states a
 * stand-in Session passes through.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
