package com.jalraro.favechic;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.jalraro.favechic.dao.DaoMaster;
import com.jalraro.favechic.dao.DaoSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the one DaoSession of the process (chat history, written from the XMPP service and the
 * chat screen) and sets up the image loader, caching in memory and on disc.
 */
public class FaveChicApp extends Application {

	private DaoSession mDaoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());

		SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "favechic-db", null).getWritableDatabase();
		mDaoSession = new DaoMaster(db).newSession();
	}

	public DaoSession getDaoSession() {
		return mDaoSession;
	}
}
