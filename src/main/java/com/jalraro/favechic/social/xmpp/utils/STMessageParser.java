/*
 * Rebuilds an STMessage from broadcast extras: extra_username becomes the sender and
 * extra_destination the recipient. The extension is taken from extra_extension or created empty,
 * and either way its name is overwritten with extra_action_name before it is attached.
 */
package com.jalraro.favechic.social.xmpp.utils;

import android.os.Bundle;

import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.social.xmpp.shop.STMessage;

public class STMessageParser {

	public static STMessage parseMessage(Bundle bundle) {
		String action = bundle.getString("extra_action_name");
		
		STMessage message = new STMessage();
		message.setFrom(bundle.getString("extra_username"));
		message.setTo(bundle.getString("extra_destination"));
		
		STExtension extension;
		if (bundle.containsKey("extra_extension")) {
			extension = bundle.getParcelable("extra_extension");
		} else {
			extension = new STExtension();
		}
		
		extension.setName(action);
		
		message.addExtension(extension);
		return message;
	}
}
