/*
 * Callbacks for a load that yields a list of T, fails with an exception, or finishes.
 */
package com.jalraro.favechic.listener;

import android.os.Bundle;

import java.util.List;

public interface OnLoadListener<T> {

    public void onLoadSucces(List<T> list, Bundle extra);

    public void onLoadFailed(Bundle extras, Exception ex);

    public void onLoadFinish(Bundle extras);
}
