package com.jalraro.favechic.social.xmpp.shop;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the text of an <imageURL> element and leaves the parser on its end tag.
 */
public class ImageURLExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		return new ImageURLExtension(parser.nextText());
	}

}
