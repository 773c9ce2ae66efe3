/*
 * Facebook permission names held in a fixed-size list that cannot grow.
 */
package com.jalraro.favechic.constant;

import java.util.Arrays;
import java.util.List;

public class URLCons {

	public static final List<String> FB_PERMISSIONS = Arrays.asList("email",
			"user_birthday", "user_friends");

}
