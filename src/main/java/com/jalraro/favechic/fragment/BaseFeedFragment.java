/*
 * Base fragment for a list of feeds that shows which of those users are online through a bound
 * XMPP chat service, and lets the user follow, chat or send invites from each row. onCreate
 * registers a receiver for "ChatService.Action" broadcasts. onStart binds XMPPService, and once it
 * connects the fragment asks it to broadcast the roster. The receiver rebuilds mOnlineUsers and
 * calls the onOnlineUserUpdated hook. FollowingAdapter reads mOnlineUsers for each row to decide
 * whether to show the online indicator and the animated action menu. Follow toggles go through
 * FollowModifierLoader, whose onComplete calls the empty onRefresh hook on success.
 */
package com.jalraro.favechic.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.BaseListAdapter;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.listener.OnFeedCountListener;
import com.jalraro.favechic.listener.SimpleAnimatorListener;
import com.jalraro.favechic.loader.FollowModifierLoader;
import com.jalraro.favechic.profile.UserProfileAct;
import com.jalraro.favechic.social.xmpp.ChatAct;
import com.jalraro.favechic.social.xmpp.OnConnectListener;
import com.jalraro.favechic.social.xmpp.XMPPService;
import com.jalraro.favechic.social.xmpp.utils.STSender;
import com.jalraro.favechic.social.xmpp.utils.VoiceRecoderDialogFragment;
import com.jalraro.favechic.util.ChatUtils;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * Subclasses react to presence changes by overriding onOnlineUserUpdated, and to follow changes by
 * overriding onRefresh.
 */
public class BaseFeedFragment extends BaseFragment implements
		FollowModifierLoader.OnFollowModifierListener {

	/**
	 * Extra key for the string list that ChatEventReceiver reads; each entry is reduced to a
	 * customer id with ChatUtils.getCustomerID.
	 */
	public static final String ONLINE_USERS = "BaseFeedFragment.ONLINE_USERS";

	protected OnFeedCountListener mFeedCountListener;

	protected static final String FID = "BaseFeedFragment.FID";

	/**
	 * Customer ids of the users currently online. The list is emptied and refilled on every
	 * broadcast, and getView reads it once per row.
	 */
	private final List<String> mOnlineUsers = new ArrayList<String>();

	/**
	 * Current user's id from preferences; modifyFollowState parses it with Long.valueOf, so a
	 * non-numeric value throws NumberFormatException.
	 */
	protected String mID;
	private ImageLoader mImageLoader;
	private FollowModifierLoader mFollowModifierLoader;

	private STSender mStSender;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement OnFeedCountListener, or this cast throws
		// ClassCastException.
		mFeedCountListener = (OnFeedCountListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImageLoader = ImageLoader.getInstance();

		mReceiver = new ChatEventReceiver();
		final IntentFilter intentFilter = new IntentFilter(
				"ChatService.Action");
		// Registered on the activity here and unregistered in onDestroy. Both calls must stay in
		// this matching create/destroy pair so the receiver is neither leaked nor unregistered
		// twice.
		getActivity().registerReceiver(mReceiver, intentFilter);

		mStSender = STSender.getInstance(mContext);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mID = PrefUtils.getIdValue(mContext);
		// The loader is created and given this fragment as its listener before any row can be
		// clicked. modifyFollowState depends on it, and results come back through onComplete.
		mFollowModifierLoader = new FollowModifierLoader(mContext);
		mFollowModifierLoader.setListner(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = mInflater.inflate(R.layout.fragment_follower,
				container, false);

		Views.inject(this, view);

		return view;
	}

	protected void navigateToUserProfile(FeedDao feed) {
		final Intent intent = new Intent(mContext, UserProfileAct.class);
		intent.putExtra("UserCons.CustomerID", feed.getCustomerID());
		intent.putExtra("UserCons.Face", feed.getFace());
		intent.putExtra("userCons.Name", feed.getName());
		intent.putExtra("UserCons.Fid", feed.getFid());
		mContext.startActivity(intent);
	}

	/**
	 * @return the mBinder
	 */
	protected XMPPService.ChatBinder getBinder() {
		// Stays null until onServiceConnected runs.
		return mBinder;
	}

	private XMPPService.ChatBinder mBinder;
	private boolean mBound;
	protected ChatEventReceiver mReceiver;

	/**
	 * Set in onServiceConnected. The expand-button handler in FollowingAdapter calls it directly,
	 * so that handler assumes the service is already bound.
	 */
	private XMPPService mService;

	@Override
	public void onStart() {
		super.onStart();
		final Intent intent = new Intent(mContext, XMPPService.class);
		// Binds through the application context, and onStop unbinds through the same context.
		// Android requires the bind and unbind to use the same context.
		mContext.getApplicationContext().bindService(intent,
				mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onStop() {
		super.onStop();
		// mBound becomes true only in onServiceConnected, so a bind that never connected is not
		// unbound here.
		if (mBound)
			mContext.getApplicationContext().unbindService(mServiceConnection);

	}

	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBound = true;
			mBinder = (XMPPService.ChatBinder) service;
			mService = mBinder.getService();
			try {
				// Asks the service to broadcast the roster so ChatEventReceiver gets the initial
				// online list. Any failure is only logged, so a broken connection does not crash
				// the fragment.
				mService.broadcastRoster();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	};

	protected class ChatEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final Bundle bundle = intent.getExtras();

			// Clearing before refilling drops users who are no longer in the latest broadcast.
			mOnlineUsers.clear();

			// Each broadcast must carry the ONLINE_USERS extra; without it getStringArrayList
			// gives null and the loop throws.
			for (String user : bundle.getStringArrayList(ONLINE_USERS)) {
				mOnlineUsers.add(ChatUtils.getCustomerID(user));
			}

			onOnlineUserUpdated();
		}
	}

	/**
	 * Default hook that only logs the current ids.
	 */
	protected void onOnlineUserUpdated() {
		Logger.log(Log.INFO, Arrays.toString(mOnlineUsers.toArray()));
	}

	static class FollowViewHolder {
		@InjectView(R.id.txtTitle)
		TextView txtTitle;
		@InjectView(R.id.imgContent)
		ImageView imgContent;
		@InjectView(R.id.btnFollowModifier)
		ImageButton btnFollow;
		@InjectView(R.id.btnExpandAction)
		ImageButton btnExpandAction;
		ImageView imgIndicator;
		/**
		 * Recomputed in every getView from mOnlineUsers.
		 */
		public boolean isUserOnline;
		@InjectView(R.id.pbLoad)
		ProgressBar mProgressBar;
		@InjectView(R.id.btnPopChat)
		ImageButton btnChat;
		@InjectView(R.id.btnPopClose)
		ImageButton btnClose;
		@InjectView(R.id.btnPopVoiceChat)
		ImageButton btnVoiceChat;
		@InjectView(R.id.btnPopShopping)
		ImageButton btnShopping;

		public FollowViewHolder(View view) {
			Views.inject(this, view);
			// imgIndicator has no @InjectView, so it is found by hand after injection.
			imgIndicator = (ImageView) view.findViewById(R.id.imgIndicator);
		}
	}

	/**
	 * Only one row's action menu is tracked as open, through mOpenedActionIndex.
	 */
	public class FollowingAdapter extends BaseListAdapter<FeedDao> {
		/**
		 * A value of -1 means no row has its action menu open.
		 */
		private static final int STATE_NONE = -1;
		private int mOpenedActionIndex = STATE_NONE;

		public FollowingAdapter(Context context) {
			super(context);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final FollowViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_following_follower, parent, false);
				holder = new FollowViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FollowViewHolder) convertView.getTag();
				// A recycled row may still show the previous user's online state, so the indicator
				// and expand button are hidden before this user's state is applied.
				holder.imgIndicator.setVisibility(View.INVISIBLE);
				holder.btnExpandAction.setVisibility(View.INVISIBLE);
			}

			final FeedDao feed = mListData.get(position);
			holder.isUserOnline = mOnlineUsers.contains(feed.getCustomerID());

			setDefaultState(holder);

			// Resets the four menu buttons left over from a recycled row, including the animation
			// listener and start delays set earlier by the open and close handlers.
			doTidyActionButton(holder);

			attachAction(holder, position);

			holder.txtTitle.setText(feed.getName());

			if (holder.isUserOnline) {
				holder.imgIndicator.setVisibility(View.VISIBLE);
				holder.btnExpandAction.setVisibility(View.VISIBLE);
			}

			if (feed.getFollowLiked()) {
				holder.btnFollow
						.setImageResource(R.drawable.btn_following);
				// The Boolean tag records the current follow state; modifyFollowState reads it to
				// choose between follow and remove.
				holder.btnFollow.setTag(true);
			} else {
				holder.btnFollow.setImageResource(R.drawable.btn_follow);
				holder.btnFollow.setTag(false);
			}

			if (holder.isUserOnline)
				holder.btnChat.setVisibility(View.VISIBLE);

			final ImageView imageView = holder.imgContent;
			mImageLoader.displayImage(feed.getFace(), imageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Sets the loaded bitmap explicitly and invalidates the view so the
							// new image is drawn.
							imageView.setImageBitmap(loadedImage);
							imageView.invalidateDrawable(imageView
									.getDrawable());
							imageView.invalidate();
						}
					});

			holder.imgContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateToUserProfile(feed);
				}
			});

			// modifyFollowState disables the button while a request is pending, and rebinding the
			// row enables it again.
			holder.btnFollow.setEnabled(true);

			holder.btnFollow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					modifyFollowState(holder.btnFollow, feed
							.getFid());
				}
			});

			holder.btnChat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateToChat(feed);
				}
			});

			holder.btnShopping.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks the feed up again by the captured position at click time, not by the
					// outer feed variable.
					final FeedDao feed = mListData.get(position);
					final Bundle bundle = new Bundle();
					bundle.putParcelable(FeedDao.class.getSimpleName(), feed);
					mStSender.sendInvite(bundle);
				}
			});

			holder.btnVoiceChat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final FeedDao feed = mListData.get(position);
					final VoiceRecoderDialogFragment fragment = VoiceRecoderDialogFragment
							.newInstance(ChatUtils.getChatUsername(feed
									.getCustomerID()));
					fragment.show(getSherlockActivity()
							.getSupportFragmentManager(), VoiceRecoderDialogFragment.class
							.getSimpleName());
				}
			});

			// doTidyActionButton hid the menu, so the open row is restored here at full opacity
			// without animation. For example, if row 3 was opened and scrolled away, it reappears
			// open when row 3 is bound again.
			if (position == mOpenedActionIndex) {
				showExpandButtonItems(holder);
				showAlphaExpandButtonItems(holder);
			}

			return convertView;
		}

		/**
		 * Hides the four menu buttons and sets them fully transparent, so the open animation can
		 * fade them in from alpha 0.
		 */
		private void doTidyActionButton(final FollowViewHolder holder) {
			holder.btnClose.setVisibility(View.GONE);
			holder.btnChat.setVisibility(View.GONE);
			holder.btnVoiceChat.setVisibility(View.GONE);
			holder.btnShopping.setVisibility(View.GONE);
			ViewHelper.setAlpha(holder.btnClose, 0.0f);
			ViewHelper.setAlpha(holder.btnChat, 0.0f);
			ViewHelper.setAlpha(holder.btnVoiceChat, 0.0f);
			ViewHelper.setAlpha(holder.btnShopping, 0.0f);

			// Removing the listener keeps the close handler's onAnimationEnd, attached to
			// btnShopping, from firing on a later open animation. A start delay of 0 clears the
			// staggered delays set when opening.
			ViewPropertyAnimator.animate(holder.btnClose).setListener(null)
					.setStartDelay(0);
			ViewPropertyAnimator.animate(holder.btnChat).setListener(null)
					.setStartDelay(0);
			ViewPropertyAnimator.animate(holder.btnVoiceChat)
					.setListener(null).setStartDelay(0);
			ViewPropertyAnimator.animate(holder.btnShopping).setListener(null)
					.setStartDelay(0);
		}

		private void attachAction(final FollowViewHolder holder,
				final int position) {
			holder.btnExpandAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// For an online user, the menu opens with staggered fades: close at 0 ms,
					// voice chat at 100 ms, shopping at 200 ms and chat at 300 ms.
					if (holder.isUserOnline) {
						mOpenedActionIndex = position;
						showExpandButtonItems(holder);

						ViewPropertyAnimator.animate(holder.btnClose)
								.rotation(360.0f).alpha(1.0f);
						ViewPropertyAnimator.animate(holder.btnVoiceChat)
								.rotation(360.0f).alpha(1.0f).setStartDelay(100);
						ViewPropertyAnimator.animate(holder.btnShopping)
								.rotation(360.0f).alpha(1.0f).setStartDelay(200);
						ViewPropertyAnimator.animate(holder.btnChat)
								.rotation(360.0f).alpha(1.0f).setStartDelay(300);
					} else {
						// For an offline user, the fragment first makes sure the service is logged
						// in, then refreshes presence through a roster broadcast.
						if (!mService.isLoggedIn()) {
							final ProgressDialog progressDialog = ProgressDialog
									.show(mContext,
											null,
											getString(R.string.connecting_to_server_),
											true);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.setCancelable(true);

							// After connecting, the click is replayed. It opens the menu only if
							// holder.isUserOnline has become true by then, since that field
							// changes only when getView rebinds the row.
							mService.connect(new OnConnectListener() {
								@Override
								public void onConnected(XMPPConnection xmppConnection,
										Bundle bundle) {
									mService.broadcastRoster();

									// Posts to the main looper, so the dialog dismissal and the
									// replayed click run on the UI thread whatever thread
									// onConnected is called from.
									new Handler(Looper.getMainLooper())
											.post(new Runnable() {

												@Override
												public void run() {
													progressDialog.dismiss();
													holder.btnExpandAction
															.performClick();
												}
											});

								}
							});
						} else {
							// Already logged in: the fragment announces itself as available and
							// asks for a fresh roster broadcast.
							final Presence presence = new Presence(
									Presence.Type.available);
							mService.getConnection().sendPacket(presence);
							mService.broadcastRoster();
						}
					}

				}
			});

			holder.btnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks that no row is open, so a rebind will not restore this menu.
					mOpenedActionIndex = STATE_NONE;
					ViewPropertyAnimator.animate(holder.btnChat)
							.rotation(-360.0f).alpha(0.0f);

					ViewPropertyAnimator.animate(holder.btnVoiceChat)
							.rotation(-360.0f).alpha(0.0f);

					ViewPropertyAnimator.animate(holder.btnClose)
							.rotation(-360.0f).alpha(0.0f);

					ViewPropertyAnimator
							.animate(holder.btnShopping)
							.rotation(-360.0f)
							.alpha(0.0f)
							.setListener(new SimpleAnimatorListener() {
								@Override
								public void onAnimationEnd(Animator animation) {
									doTidyActionButton(holder);
								}
							});
				}
			});
		}

		/**
		 * Visibility is kept separate from alpha. The open animation shows the buttons while they
		 * are still transparent, and a rebind uses showAlphaExpandButtonItems to make them opaque
		 * at once.
		 */
		private void showExpandButtonItems(FollowViewHolder holder) {
			holder.btnClose.setVisibility(View.VISIBLE);
			holder.btnChat.setVisibility(View.VISIBLE);
			holder.btnVoiceChat.setVisibility(View.VISIBLE);
			holder.btnShopping.setVisibility(View.VISIBLE);
		}

		private void showAlphaExpandButtonItems(FollowViewHolder holder) {
			ViewHelper.setAlpha(holder.btnClose, 1.0f);
			ViewHelper.setAlpha(holder.btnChat, 1.0f);
			ViewHelper.setAlpha(holder.btnVoiceChat, 1.0f);
			ViewHelper.setAlpha(holder.btnShopping, 1.0f);
		}

	}

	/**
	 * Chat starts hidden on every bind; getView shows it again only for online users.
	 */
	private void setDefaultState(FollowViewHolder holder) {
		holder.btnChat.setVisibility(View.GONE);
	}

	private void modifyFollowState(ImageButton btnFollowModifier, long fid) {
		// A tag of true means the user is already followed, so the follow is removed; false means
		// follow. With no tag, nothing happens. Disabling the button blocks repeat requests until
		// the row is rebound.
		if (btnFollowModifier.getTag() != null) {
			if ((Boolean) btnFollowModifier.getTag()) {
				mFollowModifierLoader.remove(Long.valueOf(mID), fid);
			} else {
				mFollowModifierLoader.follow(Long.valueOf(mID), fid);
			}
			btnFollowModifier.setEnabled(false);
		}
	}

	@Override
	public void onComplete(int status, boolean succes, String message) {
		if (succes) {
			onRefresh();
		} else {
			if (message == null)
				message = "Connection error";
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Empty hook that subclasses override to reload their data after a follow change.
	 */
	public void onRefresh() {

	}

	private void navigateToChat(FeedDao feed) {
		final Intent intent = new Intent(mContext, ChatAct.class);
		// The whole feed is passed to ChatAct under the "ChatAct.Feed" key.
		intent.putExtra("ChatAct.Feed", feed);
		startActivity(intent);
	}
}
