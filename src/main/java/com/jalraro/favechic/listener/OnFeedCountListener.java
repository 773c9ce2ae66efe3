/*
 * Reports a new count for one of three feed kinds, named by the TYPE constants, plus extras.
 */
package com.jalraro.favechic.listener;

import android.os.Bundle;

public interface OnFeedCountListener {

    public static final int TYPE_FOLLOWER = 1;
    public static final int TYPE_FOLLOWING = 2;
    public static final int TYPE_FRIEND = 3;

    public void onChangeCount(int type, int count, Bundle extras);

}
