/*
 * Reports a click on an indicator view together with a collapse flag.
 */
package com.jalraro.favechic.listener;

import android.view.View;

public interface OnChangeViewIndicatorListener {

    void onIndicatorClick(View view, boolean isCollapse);
}
