/*
 * Wraps every subclass screen in an overlay of four shared-shopping buttons and relays session
 * actions between that screen and a bound XMPP chat service. Incoming actions arrive as a parse
 * broadcast and go through onHandleSTAction. Outgoing actions arrive as a send broadcast, update
 * local state, and are then passed to the service as a message. Two singletons hold the session:
 * the sender is connected when this screen is shared out, and the parser is connected when it
 * follows another user. Which one is connected decides the overlay layout, the chat partner and
 * whether touches are blocked.
 */
package com.jalraro.favechic;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalraro.favechic.dao.ImageMoment;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.listener.SimpleAnimatorListener;
import com.jalraro.favechic.profile.DetailMomentAct;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.social.xmpp.ChatAct;
import com.jalraro.favechic.social.xmpp.XMPPService;
import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.social.xmpp.shop.STMessage;
import com.jalraro.favechic.social.xmpp.utils.STMessageParser;
import com.jalraro.favechic.social.xmpp.utils.STParser;
import com.jalraro.favechic.social.xmpp.utils.STSender;
import com.jalraro.favechic.social.xmpp.utils.VoicePlayer;
import com.jalraro.favechic.social.xmpp.utils.VoiceRecoderDialogFragment;
import com.jalraro.favechic.util.ChatUtils;
import com.jalraro.favechic.util.FileUtils;
import com.jalraro.favechic.util.Logger;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;

@SuppressLint("InflateParams")
public class BaseSTActivity extends BaseActivity implements View.OnClickListener, VoiceRecoderDialogFragment.VoiceDialogListener {
    /**
     * Activity reference used for dialogs, intents and temp files from inner listeners and
     * receivers.
     */
    private Context mContext = this;

    private ImageButton btnChat;
    private ImageButton btnEnd;
    private ImageButton btnRequestControl;
    private ImageButton btnVoice;
    private ProgressDialog mProgressDialog;
    /**
     * A new receiver is created on each resume, and the field keeps that instance so onPause
     * unregisters the same object.
     */
    private ShopTogetherParserReceiver mShoptTogetherParserReceiver;
    private ShopTogetherSenderReceiver mShopTogetherSenderReceiver;
    /**
     * Set only by the connection callbacks, so onStop unbinds only after onServiceConnected has
     * run.
     */
    private boolean mBound;
    /**
     * Null until binding completes, so every use outside the connection callback checks for null
     * first.
     */
    private XMPPService mXmppService;

    /**
     * Both collaborators are shared singletons from getInstance, so session state survives moving
     * between activities built on this base.
     */
    protected STParser mSTParser;
    protected STSender mSTSender;

    /**
     * Runs after bindService in onStart; on connect it stores the service and starts a connection
     * if the service has none.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBound = true;
            XMPPService.ChatBinder binder = (XMPPService.ChatBinder) service;
            mXmppService = binder.getService();
            if (!mXmppService.isConnected()) {
                mXmppService.connect(null);
            }
            Logger.log(Log.INFO, "Chat service connected:" + mXmppService.isLoggedIn());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSTParser = STParser.getInstance(this);
        mSTSender = STSender.getInstance(this);
    }

    /**
     * Inflates the subclass layout and the overlay layout, then installs the overlay through the
     * View overload of setContentView, so the call does not recurse. The buttons are looked up
     * only after that, because they exist only in the overlay layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        View childView = getLayoutInflater().inflate(layoutResID, null);
        RelativeLayout parentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_shop_together, null);
        // Index 0 puts the subclass content beneath the overlay's own children, so the buttons
        // draw above it.
        parentView.addView(childView, 0);
        setContentView(parentView);

        btnChat = (ImageButton) findViewById(R.id.btnPopChat);
        btnEnd = (ImageButton) findViewById(R.id.btnPopClose);
        btnRequestControl = (ImageButton) findViewById(R.id.btnPopRequestControl);
        btnVoice = (ImageButton) findViewById(R.id.btnPopVoiceChat);

        btnChat.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
        btnRequestControl.setOnClickListener(this);
        btnVoice.setOnClickListener(this);

        // All buttons start fully transparent, and showSTOverlay fades them in once a session
        // exists.
        ViewHelper.setAlpha(btnChat, 0);
        ViewHelper.setAlpha(btnEnd, 0);
        ViewHelper.setAlpha(btnRequestControl, 0);
        ViewHelper.setAlpha(btnVoice, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Trial mode skips receivers, overlay state and reconnection together. The matching
        // teardown in onPause is skipped under the same check.
        if (!isInTrialMode()) {
            setupShotTogetherBroadcast();

            /* Show button on resume if still connect to another session */
            showSTOverlay(mSTSender.isConnected() || mSTParser.isConnected());

            // Binding finishes asynchronously, so on the first resume the service may still be
            // null; onServiceConnected covers that case.
            if (mXmppService != null && !mXmppService.isLoggedIn()) {
                Logger.log(Log.INFO, "Not logged in..");
                mXmppService.connect(null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isInTrialMode()) {
            Intent intent = new Intent(this, XMPPService.class);
            // BIND_AUTO_CREATE creates the service if needed. The binding alone does not keep it
            // alive after unbind, which is what startChatService is for.
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Starts the service in its own right, so it can keep running after this activity unbinds in
     * onStop.
     */
    protected void startChatService() {
        if (!isInTrialMode()) {
            Intent intent = new Intent(this, XMPPService.class);
            startService(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so receivers are only active while the activity
        // is in the foreground.
        if (!isInTrialMode()) {
            unregisterShopTogetherBroadcast();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            unbindService(mServiceConnection);
        }
    }

    private void unregisterShopTogetherBroadcast() {
        /* Unregister shop together broadcast */
        unregisterReceiver(mShopTogetherSenderReceiver);
        unregisterReceiver(mShoptTogetherParserReceiver);
    }

    private void setupShotTogetherBroadcast() {
        /* Shop together broadcast */
        Logger.log(Log.WARN, "Setup broadcast...");
        mShoptTogetherParserReceiver = new ShopTogetherParserReceiver();
        mShopTogetherSenderReceiver = new ShopTogetherSenderReceiver();

        // These action strings must match the ones broadcasters use; a mismatch means the receiver
        // is never called.
        IntentFilter parseFilter = new IntentFilter("Broadcast_Action_ShopTogether_Parse");
        registerReceiver(mShoptTogetherParserReceiver, parseFilter);

        IntentFilter sendFilter = new IntentFilter("Broadcast_Action_ShopTogether_Send");
        registerReceiver(mShopTogetherSenderReceiver, sendFilter);
    }

    /**
     * The dialog is created lazily and reused. It stays up until an incoming accept or switch
     * action, or stopSharing, dismisses it.
     */
    private void showWaitingDialog(String from) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        String message = "Waiting for " + ChatUtils.getCustomerID(from) + " confirmation...";
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Dispatches an incoming action by its case-insensitive name, using the destination for the
     * connect calls. The bundle must carry an action name, and names not listed here are ignored.
     */
    protected void onHandleSTAction(Bundle bundle) {
        String actionName = bundle.getString("extra_action_name");
        String to = bundle.getString("extra_destination");

        if (actionName.equalsIgnoreCase("invite")) {
            showInviteShopTogetherDialog(bundle);
        } else if (actionName.equalsIgnoreCase("acceptInvitation")) {
            // The peer accepted our invitation, so this side connects as the sender toward that
            // peer and leads the shared screen.
            mSTSender.connect(to);
            handleAcceptInvitation();
        } else if (actionName.equalsIgnoreCase("acceptInvitation")) {
            handleAcceptInvitation();
        } else if (actionName.equalsIgnoreCase("requestControl")) {
            showRequestControlSTDialog(bundle);
        } else if (actionName.equalsIgnoreCase("switchControl")) {
            // Roles swap: the pending request-control dialog is closed, following stops, and this
            // side starts sending to the peer.
            dismissDialog();
            mSTParser.disconnect();
            mSTSender.connect(to);
            showSTOverlay(true);
        } else if (actionName.equalsIgnoreCase("stopSharing")) {
            // The peer ended the session, so both roles are dropped and the overlay fades out.
            mSTSender.disconnect();
            mSTParser.disconnect();
            showSTOverlay(false);
        }
        else if(actionName.equalsIgnoreCase("voiceSnippetsIndication")) {
            // The name shown is the parser's sender, which is the user this side is following.
            Toast.makeText(getApplication(), ChatUtils.getCustomerID(mSTParser.getSender()) + " is recording..", Toast.LENGTH_SHORT).show();
        }
        else if(actionName.equalsIgnoreCase("voiceSnippets")) {
            handleVoice(bundle);
        }
        else if(actionName.equalsIgnoreCase("stream")) {
            handleStartScreen(bundle);
        }
    }

    /**
     * Decodes the Base64 voice payload into the audio temp file and plays that file. Any failure
     * is only logged, and each stream is closed in finally even if it was never opened.
     */
    private void handleVoice(Bundle bundle) {
        STExtension extension = (STExtension) bundle.getParcelable("extra_extension");
        String voice = extension.getVoice();

        InputStream in = null;
        OutputStream out = null;
        try {
            File file = FileUtils.getAudioTempFile(mContext);
            FileUtils.createNewFile(file);
            byte[] audioBuffer = Base64.decode(voice, Base64.DEFAULT);

            in = new ByteArrayInputStream(audioBuffer);
            out = new FileOutputStream(file);
            IoUtils.copyStream(in, out);
            VoicePlayer.playAudioFileViaAudioTrack(file.getPath());
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
    }

    /**
     * Closes the waiting dialog and shows the overlay, then moves to the category view.
     */
    private void handleAcceptInvitation() {
        dismissDialog();
        showSTOverlay(true);

        // MainActivity switches to fragment 1 in place. Other activities start MainActivity with a
        // category flag and finish.
        if (this instanceof MainActivity) {
            ((MainActivity) this).displayFragment(1);
        } else {
            navigateToCategory();
        }
    }

    /**
     * Follows the leader's screen. Only extensions of type startScreen are handled, and screen
     * names other than the three listed do nothing.
     */
    private void handleStartScreen(Bundle bundle) {
        STExtension extension = (STExtension) bundle.getParcelable("extra_extension");
        if (extension.getType().equalsIgnoreCase("startScreen")) {
            String screenName = extension.getScreen();
            if (screenName.equalsIgnoreCase("category")) {
                if (this instanceof MainActivity) {
                    ((MainActivity) this).displayFragment(1);
                } else {
                    navigateToCategory();
                }
            } else if (screenName.equalsIgnoreCase("product")) {
                navigateToProduct(bundle);
            } else if (screenName.equalsIgnoreCase("productUserCuration")) {
                navigateToMomentDetail(bundle);
            }
        }

    }

    /**
     * Turns each image URL into an ImageMoment and opens the moment detail screen. Every activity
     * except MainActivity finishes afterwards.
     */
    private void navigateToMomentDetail(Bundle bundle) {
        STExtension extension = (STExtension) bundle.getParcelable("extra_extension");

        // The cast assumes the extension returns an ArrayList, which the parcelable list extra
        // below needs.
        ArrayList<String> images = (ArrayList<String>) extension.getImageURLs();
        ArrayList<ImageMoment> moments = new ArrayList<ImageMoment>();
        for (int i = 0; i < images.size(); i++) {
            ImageMoment moment = new ImageMoment();
            moment.setUrl(images.get(i));
            moments.add(moment);
        }

        Intent i = new Intent(this, DetailMomentAct.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("DetailMomentAct.Description", extension.getDescription());
        i.putExtra("DetailMomentAct.ID", extension.getProductID());
        i.putParcelableArrayListExtra("DetailMomentAct.Moment", moments);
        startActivity(i);

        if (!(this instanceof MainActivity)) {
            finish();
        }
    }

    /**
     * Opens product detail with only the item number set. The product ID must be a numeric string,
     * or Long.valueOf throws NumberFormatException.
     */
    private void navigateToProduct(Bundle bundle) {
        STExtension extension = (STExtension) bundle.getParcelable("extra_extension");
        Product product = new Product();
        product.setItemNo(Long.valueOf(extension.getProductID()));
        Intent intent = new Intent(mContext, DetailProductAct.class);
        intent.putExtra("Product", product);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The extra asks MainActivity to show the category view, and finish removes this screen from
     * the back stack.
     */
    private void navigateToCategory() {
        Logger.log(Log.INFO, "Navigate to category..");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("IntentExtraCons.Navigate_To_Category", true);
        startActivity(intent);
        finish();
    }

    /**
     * Matches the clicked view by identity against the four overlay buttons; other views are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == btnChat) {
            doChat();
        } else if (v == btnEnd) {
            doStopSharing();
        } else if (v == btnRequestControl) {
            doRequestControl();
        } else if (v == btnVoice) {
            doVoiceMessage();
        }
    }

    /**
     * The chat partner is the sender's destination while leading, otherwise the parser's sender.
     */
    private void doChat() {
        String sender;

        if (mSTSender.isConnected()) {
            sender = mSTSender.getDestination();
        } else {
            sender = mSTParser.getSender();
        }
        Intent i = new Intent(this, ChatAct.class);
        i.putExtra("ChatAct.ChatUsername", sender);
        startActivity(i);
    }

    /**
     * Picks the peer the same way as doChat, tells it to stop, then drops both roles and hides the
     * overlay.
     */
    protected void doStopSharing() {
        String to;
        if (mSTSender.isConnected()) {
            to = mSTSender.getDestination();
        } else {
            to = mSTParser.getSender();
        }
        mSTSender.sendStopSharing(to);
        mSTSender.disconnect();
        mSTParser.disconnect();
        showSTOverlay(false);
    }

    /**
     * Asks the user being followed for control. The button is hidden while the sender is
     * connected, so only a follower can reach this.
     */
    private void doRequestControl() {
        String to = mSTParser.getSender();
        mSTSender.sendRequestControl(to);
    }

    /**
     * The dialog reports back through onStartRecording and onFinishRecording.
     */
    private void doVoiceMessage() {
        VoiceRecoderDialogFragment dialog = VoiceRecoderDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), VoiceRecoderDialogFragment.class.getSimpleName());
    }

    /**
     * The recording notice is only sent while this side leads.
     */
    @Override
    public void onStartRecording() {
        if(mSTSender.isConnected()){
            mSTSender.sendVoiceSnippetIndication();
        }
    }

    /**
     * Reads the recording from the audio temp file and sends it Base64-encoded. The destination is
     * the given recipient if there is one. Otherwise, as a follower (sender off, parser on), it is
     * the parser's sender; if neither case applies, the bundle has no destination.
     */
    @Override
    public void onFinishRecording(String to) {

        // This is the same temp file that handleVoice writes incoming audio into before playback.
        File file = FileUtils.getAudioTempFile(mContext);
        String audioEncoded = Base64.encodeToString(FileUtils.convertFileToByteArray(file), Base64.DEFAULT);
        STExtension extension = new STExtension();
        extension.setVoice(audioEncoded);

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_extension", extension);
        if (to != null) {
            bundle.putString("extra_destination", to);
        } else {
            if (!mSTSender.isConnected() && mSTParser.isConnected()) {
                bundle.putString("extra_destination", mSTParser.getSender());
            }
        }
        mSTSender.sendVoiceSnippet(bundle);
    }

    /**
     * Any touch or key on this activity sends an available presence, as long as the service is
     * logged in.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mXmppService != null && mXmppService.isLoggedIn()) {
            Presence.Type userPresence = Presence.Type.available;
            Presence presence = new Presence(userPresence);
            mXmppService.getConnection().sendPacket(presence);
        }
    }

    /**
     * Handles incoming session actions, but skips them once the activity reports itself stopped.
     */
    private class ShopTogetherParserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInstanceStopped()) {
                Logger.log(Log.INFO, "Receive shop together parse broadcast");
                Bundle bundle = intent.getExtras();

                onHandleSTAction(bundle);
            }
        }

    }

    /**
     * Updates local state for an outgoing action, then forwards the parsed message through the
     * service. A message with an empty from address throws instead of being sent.
     */
    private class ShopTogetherSenderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(Log.INFO, "Receive shop together send broadcast");

            Bundle bundle = intent.getExtras();
            String actionName = bundle.getString("extra_action_name");
            STMessage message = STMessageParser.parseMessage(bundle);
            Logger.log(Log.INFO, "STMessage:" + message.toXML());
            if (actionName.equalsIgnoreCase("invite")) {
                // After sending an invite, this side waits for the invitee to confirm.
                showWaitingDialog(message.getTo());
            } else if (actionName.equalsIgnoreCase("acceptInvitation")) {
                // Here this side accepted an invitation, so it follows the inviter through the
                // parser. This is the mirror image of the incoming accept.
                mSTParser.connect(message.getTo());
                handleAcceptInvitation();
                showSTOverlay(true);
            } else if (actionName.equalsIgnoreCase("requestControl")) {
                showWaitingDialog(message.getTo());
            } else if (actionName.equalsIgnoreCase("switchControl")) {
                // Handing control away: this side stops sending and starts following the
                // recipient.
                mSTSender.disconnect();
                mSTParser.connect(message.getTo());
                showSTOverlay(true);
            }

            if (!TextUtils.isEmpty(message.getFrom())) {
                mXmppService.sendSTMessage(message);
            } else {
                throw new IllegalStateException("Message not well formatted");
            }
        }
    }

    /* While the session is controlled remotely, touches outside the overlay buttons are swallowed */
    Rect outRect = new Rect();
    /**
     * These buffers are reused on every touch event, which avoids an allocation per event.
     */
    int[] location = new int[2];

    /**
     * While the parser is connected, touches are consumed by returning true unless they land on an
     * overlay button. Raw screen coordinates are checked against each button's on-screen
     * rectangle.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSTParser == null) {
            return super.dispatchTouchEvent(ev);
        } else if (!mSTParser.isConnected()) {
            return super.dispatchTouchEvent(ev);
        }
        int tx = (int) ev.getRawX();
        int ty = (int) ev.getRawY();
        if (inViewBounds(btnChat, tx, ty) || inViewBounds(btnEnd, tx, ty) || inViewBounds(btnRequestControl, tx, ty) || inViewBounds(btnVoice, tx, ty)) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * The drawing rect is in view-local coordinates and is shifted by the view's screen position.
     * For example, a 48-pixel button at screen (20,100) covers x 20 to 67 and y 100 to 147, so a
     * touch at (30,120) counts as inside.
     */
    private boolean inViewBounds(View view, int x, int y) {
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    /**
     * Does nothing until setContentView(int) has found the buttons. Showing fades in all four
     * buttons, and the visibility and layout changes run in the start callback of the voice
     * button's animation. Hiding fades them out and sets them GONE when that animation ends.
     */
    protected void showSTOverlay(boolean visible) {

        if (btnChat != null) {
            if (visible) {
                ViewPropertyAnimator.animate(btnChat).alpha(1);
                ViewPropertyAnimator.animate(btnEnd).alpha(1);
                ViewPropertyAnimator.animate(btnRequestControl).alpha(1);
                ViewPropertyAnimator.animate(btnVoice).alpha(1).setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        btnChat.setVisibility(View.VISIBLE);
                        btnEnd.setVisibility(View.VISIBLE);
                        btnVoice.setVisibility(View.VISIBLE);

                        if (mSTSender.isConnected()) {
                            // While leading, the request-control button is hidden and the chat
                            // button is placed right of the end button; otherwise chat sits right
                            // of request control.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnChat.getLayoutParams();
                            params.addRule(RelativeLayout.RIGHT_OF, btnEnd.getId());
                            btnRequestControl.setVisibility(View.GONE);
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnChat.getLayoutParams();
                            params.addRule(RelativeLayout.RIGHT_OF, btnRequestControl.getId());
                            btnRequestControl.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                ViewPropertyAnimator.animate(btnChat).alpha(0f);
                ViewPropertyAnimator.animate(btnEnd).alpha(0f);
                ViewPropertyAnimator.animate(btnRequestControl).alpha(0f);
                ViewPropertyAnimator.animate(btnVoice).alpha(0f).setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        btnChat.setVisibility(View.GONE);
                        btnEnd.setVisibility(View.GONE);
                        btnRequestControl.setVisibility(View.GONE);
                        btnVoice.setVisibility(View.GONE);
                    }
                });

            }
        }
    }

    /**
     * Hiding the search bar moves each button down by the action bar height plus padding and spins
     * it 1080 degrees, which is three turns. Showing returns both values to zero. The start delays
     * stagger the buttons at 0, 50, 100 and 150 ms.
     */
    public void adaptSearchBar(boolean hideSearchBar) {
        int transY = 0;
        if (hideSearchBar) {
            transY = getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height) + getResources().getDimensionPixelSize(R.dimen.view_padding);
        }
        float rotation = 0;
        if (hideSearchBar) {
            rotation = 1080;
        }
        ViewPropertyAnimator.animate(btnEnd).translationY(transY).rotation(rotation);
        ViewPropertyAnimator.animate(btnRequestControl).translationY(transY).rotation(rotation).setStartDelay(50);
        ViewPropertyAnimator.animate(btnChat).translationY(transY).rotation(rotation).setStartDelay(100);
        ViewPropertyAnimator.animate(btnVoice).translationY(transY).rotation(rotation).setStartDelay(150);
    }

}
