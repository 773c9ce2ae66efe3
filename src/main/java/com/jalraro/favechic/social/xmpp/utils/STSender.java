/*
 * Turns local shopping actions into in-app broadcasts with action BROADCAST_ACTION_SEND. Each
 * intent is built by getIntent with the local chat user name and, once connect has set it, the
 * peer as destination. Stream events carry "stream" as extra_action_name and a type in
 * extra_action_type, while other actions carry their own name. Bound list views track a current
 * item in view tags while scrolling and call sendListBroadcast when they go idle at a new item. A
 * single shared instance is kept through getInstance and holds both the destination and the bound
 * lists.
 */
package com.jalraro.favechic.social.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.util.ChatUtils;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class STSender {
	public static final String BROADCAST_ACTION_SEND = "Broadcast_Action_ShopTogether_Send";

	private static STSender mSender;

	private Context mContext;

	private String mUsername;

	private String mDestination;
	
	/**
	 * Lists currently bound; used only to skip a second bind of the same list and to drop it on
	 * unbind.
	 */
	private List<AbsListView> mListViews;
	
	/**
	 * The chat user name comes from the stored customer id, or from the first element of the
	 * stored account pair when no id is stored; the result is passed through
	 * ChatUtils.getChatUsername.
	 */
	public STSender(Context context) {
		mListViews = new ArrayList<AbsListView>();
		mContext = context;
		String username = PrefUtils.getCustomerIdValue(mContext);
		if (username == null ){
            Pair<String, String> account = PrefUtils.getAccount(context);
            if (account != null) {
                String customerId = account.first;
				username = customerId;
			}
		}
        username = ChatUtils.getChatUsername(username);
		mUsername = username;
		Logger.log(Log.INFO, "Create sender with username: " + username);
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static STSender getInstance(Context context) {
		if (mSender == null) {
			mSender = new STSender(context);
		}

		return mSender;
	}

	public String getDestination() {
		return mDestination;
	}

	public boolean isConnected() {
		return mDestination != null;
	}

	public void connect(String destination) {
		Logger.log(Log.INFO, "Connect Sender to " + destination);
		
		mDestination = destination;
	}

	public void disconnect() {
		Logger.log(Log.INFO, "Disconnect Sender from " + mDestination);
		
		mDestination = null;
	}
	
	/**
	 * Without a destination the key is left out; several send methods put their own
	 * extra_destination afterwards, which replaces this one.
	 */
	private Intent getIntent() {
		Intent intent = new Intent(BROADCAST_ACTION_SEND);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("extra_username", mUsername);
		if(mDestination!=null) {
			intent.putExtra("extra_destination", mDestination);
		}
		return intent;
	}
	
	/**
	 * Binding the same list twice is a no-op. The list is held strongly until unbindListViewIndex,
	 * and any scroll listener it already had is replaced. Its position tags start at 0, and each
	 * scroll stores the current item for the next idle state.
	 */
	public void bindListViewIndex(final AbsListView listView, final String screenType, final String actionType) {
		if (mListViews.contains(listView)) {
			return;
		}
		mListViews.add(listView);
		initListView(listView);
		
		// The listener captures screenType and actionType at bind time; binding again with other
		// values changes nothing while the list stays in mListViews.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onScrollStateChange(listView, scrollState, actionType, screenType);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				STSender.this.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}
	
	/**
	 * onScrollStateChange unboxes both tags as Integer, so they must be set before the list's
	 * first idle state; calling this again resets tracking to item 0.
	 */
	public void initListView(final AbsListView listView) {
		listView.setTag(R.id.tagPosition, 0);
		listView.setTag(R.id.tagLastPosition, 0);
	}
	
	public void onScrollStateChange(AbsListView listView, int scrollState, String actionType, String screenType) {
		// Only the idle state sends anything; the other scroll states are ignored.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Logger.log(Log.WARN, "---onScrollStateChanged---");
			
			// Without an adapter there are no items to report.
			if (listView.getAdapter() == null) {
				return;
			}
			
			// A selected item wins; otherwise the item computed by onScroll is used. For example,
			// with no selection (-1), tagPosition 4 and tagLastPosition 2, position is 4, the test
			// below passes since -1 differs from 2, and 4 is sent and stored.
			int selectedPosition = listView.getSelectedItemPosition();
			int lastPosition = (Integer) listView.getTag(R.id.tagLastPosition);
			int position = selectedPosition != AbsListView.INVALID_POSITION ? selectedPosition : (Integer) listView.getTag(R.id.tagPosition);
			
			if (selectedPosition != lastPosition) {
				// Other action types send nothing, though the position below is still stored.
				if (actionType.equalsIgnoreCase("scrollCategory")) {
					sendListBroadcast(position, null, screenType, actionType);
				} else if (actionType.equalsIgnoreCase("scrollProduct")) {
					// For scrollProduct the list's items are picture names; the list reads them
					// through the adapter that wraps the product list's footer.
					sendListBroadcast(position, (String) listView.getItemAtPosition(position), screenType, actionType);
				}
				// Stores the chosen position, not the selected one, as the value the next idle
				// state compares against.
				listView.setTag(R.id.tagLastPosition, position);
			}
		
		}
	}
	
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pick the item considered current from the visible range
		int position = 0;
		// With two items visible the first counts, unless the list is scrolled to its end: first
		// 8, two visible and 10 in total give 9. With three visible the middle one counts, so
		// first 4 gives 5; any other count gives 0.
		if (visibleItemCount == 2) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				position = firstVisibleItem + visibleItemCount - 1;
			} else {
				position = firstVisibleItem;
			}
		} else if (visibleItemCount == 3) {
			position = firstVisibleItem + 1;
		}
		
		listView.setTag(R.id.tagPosition, position);
	}
	
	/**
	 * The listener is cleared even for a list that was never bound, and the position tags stay on
	 * the view.
	 */
	public void unbindListViewIndex(ListView listView) {
		if (mListViews.contains(listView)) {
			mListViews.remove(listView);
		}
		listView.setOnScrollListener(null);
	}
	
	/**
	 * STMessageParser rebuilds a message from only the action name, the two user names and
	 * extra_extension, so the type, screen and index travel in the extension as well as in the
	 * plain extras. The index is set for every type; scrollProduct also adds the picture name, and
	 * other types add nothing more.
	 */
	public void sendListBroadcast(int index, String imageName, String screenType, String actionType) {
		Intent intent = getIntent();
		intent.putExtra("extra_action_name", "stream");
		intent.putExtra("extra_action_type", actionType);
		intent.putExtra("extra_screen", screenType);
		intent.putExtra("extra_list_position", index);
		
		STExtension extension = new STExtension();
		extension.setType(actionType);
		extension.setScreen(screenType);
		extension.setIndex(index);
		if (actionType.equalsIgnoreCase("scrollCategory")) {
			extension.setIndex(index);
		} else if (actionType.equalsIgnoreCase("scrollProduct")) {
			extension.setImageName(imageName);
		}
		intent.putExtra("extra_extension", extension);
		
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Extras from bundle are added last, so any key in it replaces the one set here, including the
	 * action name or screen.
	 */
	public void sendStartScreen(String screen, Bundle bundle) {
		Intent intent = getIntent();
		intent.putExtra("extra_screen", screen);
		intent.putExtra("extra_action_name", "stream");
		intent.putExtra("extra_action_type", "startScreen");
		intent.putExtras(bundle);
		
		if (screen.equalsIgnoreCase("product") || screen.equalsIgnoreCase("category")
				|| screen.equalsIgnoreCase("productUserCuration")) {
		}
		
		mContext.sendBroadcast(intent);
	}
	
	public void sendInvite(Bundle bundle) {
		Intent intent = getIntent();
		intent.putExtra("extra_action_name", "invite");

        // The bundle must hold a FeedDao under its class's simple name; its customer id, turned
        // into a chat user name, replaces any destination from getIntent.
        FeedDao user = bundle.getParcelable(FeedDao.class.getSimpleName());
        String id =  user.getCustomerID();
        String destination = ChatUtils.getChatUsername(id);
		intent.putExtra("extra_destination", destination);
		
		mContext.sendBroadcast(intent);
	}
	
	public void sendAcceptInvite(Bundle bundle) {
		Intent intent = getIntent();
		intent.putExtra("extra_action_name", "acceptInvitation");

		// The destination comes from the bundle and replaces the connected one; a missing key
		// stores null as the value.
		String destination = bundle.getString("extra_destination");
		intent.putExtra("extra_destination", destination);
		
		mContext.sendBroadcast(intent);
	}

    /**
     * In this and the following bundle-based senders the caller's bundle supplies the payload; its
     * keys are added last and replace any same-named ones set here.
     */
    public void sendSetCategorySelectionView(Bundle bundle) {
        Intent intent = getIntent();
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "setCategorySelectionView");
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    public void sendVoiceSnippet(Bundle bundle) {
        Intent intent = getIntent();
        intent.putExtra("extra_action_name", "voiceSnippets");
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    public void sendVoiceSnippetIndication() {
        Intent intent = getIntent();
        intent.putExtra("extra_action_name", "voiceSnippetsIndication");
        mContext.sendBroadcast(intent);
    }
	
	/**
	 * The given destination replaces the connected one, so control can be requested before
	 * connect.
	 */
	public void sendRequestControl(String destination) {
		Intent intent = getIntent();
		intent.putExtra("extra_action_name", "requestControl");
		intent.putExtra("extra_destination", destination);
		
		mContext.sendBroadcast(intent);
	}
	
	public void sendSwitchControl() {
		Intent intent = getIntent();
		intent.putExtra("extra_action_name", "switchControl");
		
		mContext.sendBroadcast(intent);
	}

    public void sendSearch(Bundle bundle) {
        Intent intent = getIntent();
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "showSearch");
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    public void sendGoToBannerPage(Bundle bundle) {
        Intent intent = getIntent();
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "showBannerPage");
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * The flag travels as "yes" or "no" inside the extension, typed showBanner, so the receiving
     * side gets it through extra_extension.
     */
    public void sendShowBanner(boolean isShow) {
        STExtension extension = new STExtension();
        if (isShow) {
            extension.setShow("yes");
        } else {
            extension.setShow("no");
        }
        extension.setType("showBanner");

        Intent intent = getIntent();
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "showBanner");

        intent.putExtra("extra_extension", extension);

        mContext.sendBroadcast(intent);
    }

    public void sendSetCategory(Bundle bundle) {
        Intent intent = getIntent();
        intent.putExtra("extra_action_name", "stream");
        intent.putExtra("extra_action_type", "setCategory");
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

	/**
	 * destinationId is used only when no destination is connected; otherwise the connected one
	 * from getIntent stays.
	 */
	public void sendStopSharing(String destinationId){
		Intent intent = getIntent();
		intent.putExtra("extra_action_name", "stopSharing");

		if(mDestination==null) {
			intent.putExtra("extra_destination", destinationId);
		}

		mContext.sendBroadcast(intent);
	}
}
