/*
 * Sets up the greenDAO schema: DevOpenHelper creates CHAT_MESSAGE on a new database, and the
 * DaoMaster constructor registers ChatMessageDao so that each DaoSession it makes can build its
 * own DAO.
 */
package com.jalraro.favechic.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO master for the schema (one table, CHAT_MESSAGE).
 */
public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Passed to SQLiteOpenHelper; raising it triggers onUpgrade, which deletes every stored
	 * message.
	 */
	public static final int SCHEMA_VERSION = 1;

	/**
	 * Creates the table on first open; an upgrade drops and recreates it.
	 */
	public static class DevOpenHelper extends SQLiteOpenHelper {

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			ChatMessageDao.createTable(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS lets the upgrade go on when the table is absent; rows are not carried
			// over.
			ChatMessageDao.dropTable(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(ChatMessageDao.class);
	}

	@Override
	public DaoSession newSession() {
		// The default session uses a session-wide identity scope, so loading the same row twice
		// returns the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
