/*
 * Checks that buildParamLogin wraps id, customer ID and password in XML, escaping &, <, > and
 * double quotes.
 */
package com.jalraro.favechic.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamsBuilderTest {

	@Test
	public void loginParamsEscapeWhatTheUserTyped() {
		assertEquals("<xml><id>7</id><customerid>a&lt;b&gt;&amp;c</customerid><password>p&quot;w</password></xml>",
				ParamsBuilder.buildParamLogin(7, "a<b>&c", "p\"w"));
	}
}
