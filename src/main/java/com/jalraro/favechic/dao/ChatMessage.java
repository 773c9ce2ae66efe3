/*
 * Chat line that greenDAO stores and that can be passed in a Parcel. All its fields are nullable
 * wrappers. writeToParcel uses writeValue for id and hasRead to keep null apart from 0 or false,
 * and turns the date into epoch millis. The Parcel constructor reads the seven values back in
 * exactly the same order.
 */
package com.jalraro.favechic.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * The one greenDAO entity: a chat line stored by ChatMessageDao in table CHAT_MESSAGE.
 */
public class ChatMessage implements Parcelable {

	public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
		@Override
		public ChatMessage createFromParcel(Parcel in) {
			return new ChatMessage(in);
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};

	private Long id;
	private String from;
	private String dest;
	private String message;
	private Date date;
	private Boolean hasRead;
	private String chatID;

	public ChatMessage() {
	}

	protected ChatMessage(Parcel in) {
		// readValue gives back null when null was written, so an unsaved message keeps a null id.
		id = (Long) in.readValue(Long.class.getClassLoader());
		from = in.readString();
		dest = in.readString();
		message = in.readString();
		// The date travels as millis and null stays null; for example, 1000 becomes new
		// Date(1000).
		Long time = (Long) in.readValue(Long.class.getClassLoader());
		date = time != null ? new Date(time) : null;
		hasRead = (Boolean) in.readValue(Boolean.class.getClassLoader());
		chatID = in.readString();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Boolean getHasRead() {
		return hasRead;
	}

	public void setHasRead(Boolean hasRead) {
		this.hasRead = hasRead;
	}

	public String getChatID() {
		return chatID;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(from);
		// this.dest is needed because the parameter named dest shadows the field.
		dest.writeString(this.dest);
		dest.writeString(message);
		dest.writeValue(date != null ? date.getTime() : null);
		dest.writeValue(hasRead);
		dest.writeString(chatID);
	}
}
