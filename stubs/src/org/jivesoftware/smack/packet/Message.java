/*
 * Replacement for org.jivesoftware.smack.packet.Message of Smack 3.2.1 (XMPP client), compiled
 * ahead of the smack jar so it shadows that class. The app was built on a Smack whose Message.Type
 * also has fc_shoptogether (the shop-together messages); that build can't be had. Written from the
 * members the app and Smack 3.2.1 / smackx 3.2.1 call, with the same signatures.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Message extends Packet {

	private Type type = Type.normal;
	private String thread;
	private String language;
	/** Subjects and bodies by language. */
	private final Map<String, Subject> subjects = new LinkedHashMap<String, Subject>();
	private final Map<String, Body> bodies = new LinkedHashMap<String, Body>();

	public Message() {
	}

	public Message(String to) {
		setTo(to);
	}

	public Message(String to, Type type) {
		setTo(to);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** The subject in the message's own language. */
	public String getSubject() {
		return getSubject(null);
	}

	public String getSubject(String language) {
		Subject subject = subjects.get(determineLanguage(language));
		return subject == null ? null : subject.subject;
	}

	/** Sets the subject in the message's own language; null removes it. */
	public void setSubject(String subject) {
		if (subject == null) {
			subjects.remove(determineLanguage(null));
		} else {
			addSubject(null, subject);
		}
	}

	public Subject addSubject(String language, String subject) {
		language = determineLanguage(language);
		Subject messageSubject = new Subject(subject, language);
		subjects.put(language, messageSubject);
		return messageSubject;
	}

	/** The body in the message's own language. */
	public String getBody() {
		return getBody(null);
	}

	public String getBody(String language) {
		Body body = bodies.get(determineLanguage(language));
		return body == null ? null : body.message;
	}

	/** Sets the body in the message's own language; null removes it. */
	public void setBody(String body) {
		if (body == null) {
			bodies.remove(determineLanguage(null));
		} else {
			addBody(null, body);
		}
	}

	public Body addBody(String language, String body) {
		language = determineLanguage(language);
		Body messageBody = new Body(body, language);
		bodies.put(language, messageBody);
		return messageBody;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/** No language given means the message's own, or the default one when it has none. */
	private String determineLanguage(String language) {
		if (language == null || language.equals("")) {
			language = this.language;
		}
		return language == null ? getDefaultLanguage() : language;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<message");
		if (getXmlns() != null) {
			buf.append(" xmlns=\"").append(getXmlns()).append("\"");
		}
		if (language != null) {
			buf.append(" xml:lang=\"").append(language).append("\"");
		}
		if (getPacketID() != null) {
			buf.append(" id=\"").append(getPacketID()).append("\"");
		}
		if (getTo() != null) {
			buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
		}
		if (getFrom() != null) {
			buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
		}
		if (type != Type.normal) {
			buf.append(" type=\"").append(type).append("\"");
		}
		buf.append(">");
		String ownLanguage = determineLanguage(null);
		for (Subject subject : subjects.values()) {
			buf.append("<subject");
			appendLanguage(buf, subject.language, ownLanguage);
			buf.append(">").append(StringUtils.escapeForXML(subject.subject)).append("</subject>");
		}
		for (Body body : bodies.values()) {
			buf.append("<body");
			appendLanguage(buf, body.language, ownLanguage);
			buf.append(">").append(StringUtils.escapeForXML(body.message)).append("</body>");
		}
		if (thread != null) {
			buf.append("<thread>").append(StringUtils.escapeForXML(thread)).append("</thread>");
		}
		buf.append(getExtensionsXML());
		if (getError() != null) {
			buf.append(getError().toXML());
		}
		buf.append("</message>");
		return buf.toString();
	}

	private static void appendLanguage(StringBuilder buf, String language, String ownLanguage) {
		if (!language.equals(ownLanguage)) {
			buf.append(" xml:lang=\"").append(language).append("\"");
		}
	}

	public static class Subject {

		private final String subject;
		private final String language;

		private Subject(String subject, String language) {
			this.subject = subject;
			this.language = language;
		}
	}

	public static class Body {

		private final String message;
		private final String language;

		private Body(String message, String language) {
			this.message = message;
			this.language = language;
		}
	}

	public enum Type {
		normal, chat, groupchat, headline, error,
		/** The app's shop-together messages. */
		fc_shoptogether;

		/** The type of that name; no name, or an unknown one, is normal. */
		public static Type fromString(String name) {
			if (name != null) {
				try {
					return valueOf(name);
				} catch (IllegalArgumentException e) {
				}
			}
			return normal;
		}
	}
}
