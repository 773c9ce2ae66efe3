/*
 * Maps ChatMessage to rows of CHAT_MESSAGE for greenDAO's AbstractDao. bindValues fills statement
 * slots 1 to 7, and readEntity reads cursor columns offset to offset+6, both in the order
 * Properties lists, so all three must change together. Null fields are left unbound or read back
 * as null. The key is the row id, which is written back into the entity after insert.
 */
package com.jalraro.favechic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for ChatMessage (greenDAO 1.3). Dates are stored as millis, hasRead as 0/1.
 */
public class ChatMessageDao extends AbstractDao<ChatMessage, Long> {

	public static final String TABLENAME = "CHAT_MESSAGE";

	/**
	 * Columns in table order; DaoConfig finds this class by name.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property From = new Property(1, String.class, "from", false, "FROM");
		public final static Property Dest = new Property(2, String.class, "dest", false, "DEST");
		public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
		public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
		public final static Property HasRead = new Property(5, Boolean.class, "hasRead", false, "HAS_READ");
		public final static Property ChatID = new Property(6, String.class, "chatID", false, "CHAT_ID");
	}

	public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	// Column names are quoted as greenDAO 1.3 quotes them in its own statements; FROM is an SQL keyword.
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'CHAT_MESSAGE' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "'FROM' TEXT,"
				+ "'DEST' TEXT,"
				+ "'MESSAGE' TEXT,"
				+ "'DATE' INTEGER,"
				+ "'HAS_READ' INTEGER,"
				+ "'CHAT_ID' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHAT_MESSAGE'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ChatMessage entity) {
		// Clears earlier bindings so a field left null here is not sent with a value bound for a
		// previous entity on the same statement.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id leaves slot 1 as NULL, so the AUTOINCREMENT primary key assigns one.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String from = entity.getFrom();
		if (from != null) {
			stmt.bindString(2, from);
		}
		String dest = entity.getDest();
		if (dest != null) {
			stmt.bindString(3, dest);
		}
		String message = entity.getMessage();
		if (message != null) {
			stmt.bindString(4, message);
		}
		Date date = entity.getDate();
		if (date != null) {
			// Stored as epoch millis in an INTEGER column.
			stmt.bindLong(5, date.getTime());
		}
		Boolean hasRead = entity.getHasRead();
		if (hasRead != null) {
			// Stored as 1 or 0 and read back by readEntity with getShort != 0.
			stmt.bindLong(6, hasRead ? 1L : 0L);
		}
		String chatID = entity.getChatID();
		if (chatID != null) {
			stmt.bindString(7, chatID);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// The key is the first of this entity's columns, at offset; a NULL cell gives a null key.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected ChatMessage readEntity(Cursor cursor, int offset) {
		ChatMessage entity = new ChatMessage();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, ChatMessage entity, int offset) {
		// Columns are read relative to offset in Properties order, and a NULL cell yields null
		// rather than 0 or an empty string.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setDest(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setDate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
		// Any nonzero value reads as true, so 1 gives true and 0 gives false.
		entity.setHasRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
		entity.setChatID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	@Override
	protected Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
		// Copies the new row id into the entity so later updates and deletes find its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(ChatMessage entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
