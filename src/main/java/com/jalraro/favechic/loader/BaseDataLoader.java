/*
 * Base for loaders that hand a typed list to one OnLoadListener. Subclasses call onLoadSucces or
 * one of the onLoadError forms, and each posts its listener callback to the main-thread handler
 * and then calls onFinish, which posts onLoadFinish. All of these posts go to the same handler
 * from the same thread, so the listener sees onLoadSucces or onLoadFailed before onLoadFinish. An
 * error message travels in a Bundle under the string form of Log.ERROR.
 */
package com.jalraro.favechic.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalraro.favechic.FaveChicApp;
import com.jalraro.favechic.dao.DaoSession;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.util.Logger;

import java.util.List;

public class BaseDataLoader<T> extends BaseLoader {
    public final static int PAGE_SIZE = 15;

    protected DaoSession mDaoSession;

    protected OnLoadListener<T> mListener;

    public BaseDataLoader(Context context) {
        super(context);
        // The context must be an Activity whose application is a FaveChicApp, or the casts throw
        // ClassCastException.
        mDaoSession = ((FaveChicApp) ((Activity) context).getApplication()).getDaoSession();
    }

    public void setListener(OnLoadListener<T> listener) {
        mListener = listener;
    }

    protected void onLoadError(String errorMessage) {
        onLoadError(errorMessage, null);
    }

    protected void onLoadError(String errorMessage, Throwable throwable) {
        // A null message gives a null bundle, so onLoadFailed and onLoadFinish both receive null.
        if (errorMessage == null) {
            onLoadError(null, null, throwable);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(String.valueOf(Log.ERROR), errorMessage);
        onLoadError(bundle, null, throwable);
    }

    protected void onLoadError(final Bundle bundle, final Exception exception, final Throwable throwable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (throwable != null) {
                    Logger.log(throwable);
                }

                if (exception != null) {
                    Logger.log(exception);
                }

                if (bundle != null) {
                    if (bundle.containsKey(String.valueOf(Log.ERROR))) {
                        Logger.log(Log.ERROR, bundle.getString(String.valueOf(Log.ERROR)));
                    }
                }

                if (mListener != null) mListener.onLoadFailed(bundle, exception);
            }
        });

        // Called after the post, so the finish callback is queued behind onLoadFailed.
        onFinish(bundle);
    }

    protected void onLoadSucces(final List<T> listData, final Bundle bundle) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onLoadSucces(listData, bundle);
            }
        });

        onFinish(bundle);
    }

    protected void onFinish(final Bundle bundle) {
        // The warning reflects the listener at call time; the posted runnable checks again, so a
        // listener set before it runs still gets onLoadFinish.
        if (mListener == null)
            Logger.log(Log.WARN, "OnLoadListener still null");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onLoadFinish(bundle);
            }
        });
    }
}
