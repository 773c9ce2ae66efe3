package com.jalraro.favechic.listener;

import android.os.Bundle;

import java.util.List;

/**
 * No-op implementation of OnLoadListener; override only the callbacks needed.
 */
public class SimpleOnLoadListener<T> implements OnLoadListener<T> {

    @Override
    public void onLoadSucces(List<T> list, Bundle extra) {

    }

    @Override
    public void onLoadFailed(Bundle extras, Exception error) {

    }

    @Override
    public void onLoadFinish(Bundle extras) {

    }
}
