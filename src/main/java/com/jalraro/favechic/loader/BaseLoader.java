/*
 * Holds what loaders share: a Handler bound to the main looper for listener callbacks, and a
 * per-instance single-thread executor, so tasks submitted by one loader run one at a time in
 * submission order.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseLoader {
    protected Context mContext;
    protected Handler mHandler;
    protected ExecutorService mExecutorService;

    public BaseLoader(Context context) {
        this.mContext = context;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mExecutorService = Executors.newSingleThreadExecutor();
    }
}
