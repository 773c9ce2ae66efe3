/*
 * Per-session holder of the chat DAO, built from the configs that DaoMaster registered.
 */
package com.jalraro.favechic.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

	private final ChatMessageDao chatMessageDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Clones the shared config so each session gets its own identity scope; if the map lacks
		// ChatMessageDao, get returns null and this line throws.
		DaoConfig chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
		chatMessageDaoConfig.initIdentityScope(type);
		chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);
		// Registers the DAO so that generic session calls on ChatMessage entities are routed to
		// it.
		registerDao(ChatMessage.class, chatMessageDao);
	}

	public ChatMessageDao getChatMessageDao() {
		return chatMessageDao;
	}
}
