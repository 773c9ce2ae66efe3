/*
 * Stand-in for com.facebook.model.GraphUser of the Facebook SDK 3.x (sign-in service): the fields
 * of a signed-in user or friend that the app reads.
 */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

	String getId();

	String getName();

	String getFirstName();

	String getMiddleName();

	String getLastName();

	String getBirthday();

	Map<String, Object> asMap();
}
