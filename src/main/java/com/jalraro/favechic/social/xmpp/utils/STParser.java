/*
 * Turns incoming STMessages into in-app broadcasts with action BROADCAST_ACTION_PARSE. parse reads
 * the message's "action" extension and dispatches on its name, and for "stream" also on its type,
 * to a helper. Each helper builds an intent with getIntent and adds the action name and usually
 * the extension. Every intent addresses the local chat user as extra_username and the message's
 * sender as extra_destination. A single shared instance is kept through getInstance; connect,
 * disconnect and isConnected only track the current peer name, and parse does not consult them.
 */
package com.jalraro.favechic.social.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.social.xmpp.shop.STMessage;
import com.jalraro.favechic.util.ChatUtils;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

public class STParser {

	/**
	 * Intent action of every broadcast this class sends; it differs from the action STSender uses
	 * for outgoing messages.
	 */
	public static final String BROADCAST_ACTION_PARSE = "Broadcast_Action_ShopTogether_Parse";

	/**
	 * Element name of the extension parse looks up; getExtansion uses the same literal.
	 */
	public static final String ELEMENT_NAME = "action";

	/**
	 * Shared instance created lazily by getInstance; it keeps the Context passed on first use.
	 */
	private static STParser mParser;

	private Context mContext;

	private String mSender;

	/**
	 * Chat user name of the local customer, fixed at construction; it becomes extra_username in
	 * every broadcast.
	 */
	private String mUsername;

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static STParser getInstance(Context context) {
		if (mParser == null) {
			mParser = new STParser(context);
		}
		return mParser;
	}

	/**
	 * The customer id is read from preferences once, so a later change of customer does not reach
	 * mUsername.
	 */
	public STParser(Context context) {
		mContext = context;
		String username = PrefUtils.getCustomerIdValue(mContext);
		mUsername = ChatUtils.getChatUsername(username);
	}

	public String getSender() {
		return mSender;
	}

	/**
	 * Only records the peer name, which getSender and isConnected report and disconnect clears.
	 */
	public void connect(String sender) {
		Logger.log(Log.INFO, "=============================");
		Logger.log(Log.INFO, "Parser connected to " + sender);
		mSender = sender;
	}

	public void disconnect() {
		Logger.log(Log.INFO, "===================================");
		Logger.log(Log.INFO, "Parser disconnected from " + mSender);
		mSender = null;
	}
	
	/**
	 * True between connect and disconnect; a connect with null also leaves it false.
	 */
	public boolean isConnected() {
		return (mSender != null);
	}
	
	/**
	 * The reply address is the incoming message's sender, so receivers see the local user as
	 * extra_username and the remote peer as extra_destination, the same keys STMessageParser
	 * reads. setPackage limits delivery to receivers in this app.
	 */
	private Intent getIntent(STMessage message) {
		Intent intent = new Intent(BROADCAST_ACTION_PARSE);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("extra_username", mUsername);
		intent.putExtra("extra_destination", message.getFrom());
		return intent;
	}
	
	public void parse(STMessage message) {
		Logger.log(Log.INFO, "Parse message...");
		Logger.log(Log.INFO, "====================================");
		// The extension is looked up by element name with an empty namespace argument.
		STExtension extension = (STExtension) message.getExtension(ELEMENT_NAME, "");
		String action = extension.getName();
		String type = extension.getType();
		
		// Names and types are compared ignoring case, so "INVITE" dispatches like "invite"; a name
		// or stream type that matches no branch sends nothing but is still logged below.
		if (action.equalsIgnoreCase("invite")) {
			parseInvite(message);
		} else if (action.equalsIgnoreCase("acceptInvitation")) {
			parseAcceptInvitation(message);
		} else if (action.equalsIgnoreCase("stream")) {
			// Both scroll types share one handler; no extra_action_type is added, so the receiver
			// can tell them apart only by the type inside the extension.
			if (type.equalsIgnoreCase("scrollCategory") || type.equalsIgnoreCase("scrollProduct")) {
				parseScroll(message, extension);
			} else if (type.equalsIgnoreCase("startScreen")) {
				parseStartScreen(message, extension);
			} else if (type.equalsIgnoreCase("showSearch")) {
				parseSearch(message, extension);
			} else if (type.equalsIgnoreCase("showBannerPage")){
				parseGoToBannerPage(message, extension);
			} else if (type.equalsIgnoreCase("showBanner")) {
				parseShowBanner(message, extension);
			} else if (type.equalsIgnoreCase("setCategory")) {
				parseSetCategory(message, extension);
			} else if (type.equalsIgnoreCase("setCategorySelectionView")) {
				parseSetCategorySelectionView(message, extension);
			}
		} else if (action.equalsIgnoreCase("requestControl")) {
			parseRequestControl(message);
		} else if (action.equalsIgnoreCase("switchControl")) {
			parseSwitchControl(message);
		} else if (action.equalsIgnoreCase("stopSharing")) {
			parseStopSharing(message);
		} else if (action.equalsIgnoreCase("voiceSnippetsIndication")) {
			parseVoiceSnippetIndication(message);
		} else if (action.equalsIgnoreCase("voiceSnippets")) {
			parseVoice(message, extension);
		}
		Logger.log(Log.INFO, "Parse extenstion:" + extension.getName());
		Logger.log(Log.INFO, "=================================");
	}
	
	private void parseScroll(STMessage message,STExtension extension) {
		Intent intent = getIntent(message);
		intent.putExtra("extra_action_name", "stream");
		intent.putExtra("extra_extension", extension);
		
		mContext.sendBroadcast(intent);
	}
	
	private void parseInvite(STMessage message) {
		Intent intent = getIntent(message);
		intent.putExtra("extra_action_name", "invite");
		
		mContext.sendBroadcast(intent);
	}
	
	private void parseAcceptInvitation(STMessage message) {
		Intent intent = getIntent(message);
		intent.putExtra("extra_action_name", "acceptInvitation");
		
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Besides the whole extension, the screen is copied to extra_screen on its own; unlike the
	 * other stream handlers no extra_action_type is set.
	 */
	private void parseStartScreen(STMessage message, STExtension extension) {
		Intent intent = getIntent(message);
		intent.putExtra("extra_action_name", "stream");
		intent.putExtra("extra_screen", extension.getScreen());
		intent.putExtra("extra_extension", extension);
		mContext.sendBroadcast(intent);
	}
	
	private void parseRequestControl(STMessage message) {
		Intent intent = getIntent(message);
		intent.putExtra("extra_action_name", "requestControl");
		
		mContext.sendBroadcast(intent);
	}
	
	private void parseSwitchControl(STMessage message) {
		Intent intent = getIntent(message);
		intent.putExtra("extra_action_name", "switchControl");
		
		mContext.sendBroadcast(intent);
	}

    private void parseVoiceSnippetIndication(STMessage message) {
        Intent intent = getIntent(message);
        intent.putExtra("extra_action_name", "voiceSnippetsIndication");

        mContext.sendBroadcast(intent);
    }

    private void parseVoice(STMessage message, STExtension extension) {
        Intent intent = getIntent(message);
        intent.putExtra("extra_action_name", "voiceSnippets");
        intent.putExtra("extra_extension", extension);
        mContext.sendBroadcast(intent);
    }

    /**
     * The remaining stream handlers differ only in the extra_action_type they set next to the
     * whole extension.
     */
    private void parseSetCategorySelectionView(STMessage message, STExtension extension) {
        Intent intent = getIntent(message);
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "setCategorySelectionView");
        intent.putExtra("extra_extension", extension);
        mContext.sendBroadcast(intent);
    }

    private void parseGoToBannerPage(STMessage message, STExtension extension) {
        Intent intent = getIntent(message);
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "showBannerPage");
        intent.putExtra("extra_extension", extension);
        mContext.sendBroadcast(intent);
    }

    private void parseSearch(STMessage message, STExtension extension) {
        Intent intent = getIntent(message);
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "showSearch");
        intent.putExtra("extra_extension", extension);
        mContext.sendBroadcast(intent);
    }

    private void parseShowBanner(STMessage message, STExtension extension) {
        Intent intent = getIntent(message);
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "showBanner");
        intent.putExtra("extra_extension", extension);
        mContext.sendBroadcast(intent);
    }

    private void parseSetCategory(STMessage message, STExtension extension) {
        Intent intent = getIntent(message);
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "setCategory");
        intent.putExtra("extra_extension", extension);
        mContext.sendBroadcast(intent);
    }

	private void parseStopSharing(STMessage message) {
		Intent intent = getIntent(message);
		intent.putExtra("extra_action_name", "stopSharing");

		mContext.sendBroadcast(intent);
	}

	/**
	 * Returns null for a null message or one with no extensions; otherwise the extension stored
	 * under "action", the same name as ELEMENT_NAME. Being static, it needs no instance.
	 */
	public static STExtension getExtansion(STMessage message){

		STExtension extension;
		if(message!=null) {
			if (message.getExtensions().size() > 0) {
				extension = (STExtension) message.getExtension("action", "");
			} else {
				extension = null;
			}
		}else{
			extension = null;
		}

		return extension;
	}
}
