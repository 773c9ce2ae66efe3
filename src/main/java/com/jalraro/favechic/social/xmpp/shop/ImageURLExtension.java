/*
 * A Smack packet extension holding one image URL. toXML writes it as an element with escaped text,
 * and ImageURLExtensionProvider builds it back when parsing.
 */
package com.jalraro.favechic.social.xmpp.shop;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One <imageURL>url</imageURL> element inside an STExtension action.
 */
public class ImageURLExtension implements PacketExtension {

	public static final String ELEMENT_NAME = "imageURL";

	private final String url;

	public ImageURLExtension(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		// The namespace is reported to Smack, but toXML writes no xmlns attribute.
		return "jabber:client";
	}

	@Override
	public String toXML() {
		// Escaping stops characters in the URL from breaking the stanza. For example, a&b becomes
		// a&amp;b.
		return "<" + ELEMENT_NAME + ">" + StringUtils.escapeForXML(url) + "</"
				+ ELEMENT_NAME + ">";
	}

}
