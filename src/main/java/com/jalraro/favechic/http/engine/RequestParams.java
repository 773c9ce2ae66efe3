/*
 * Adds nothing to loopj's RequestParams. App code builds its request parameters with this type.
 */
package com.jalraro.favechic.http.engine;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
