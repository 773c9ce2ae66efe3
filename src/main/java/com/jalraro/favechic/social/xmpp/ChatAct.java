/*
 * Runs a one-to-one XMPP chat screen with a single peer, whose customer ID comes either from a
 * parcelled feed or from a chat username in the launch extras. On creation it loads the latest
 * stored messages for that peer. In onStart it binds XMPPService, and once a connection exists it
 * registers a chat listener and opens a Chat to the peer. Incoming messages travel from the Smack
 * listener as a local broadcast to ChatBroadcastReceiver, which appends them to the adapter, while
 * outgoing ones are sent, shown at once and stored on a background thread. onStop removes the
 * receiver, the listener and the binding.
 */
package com.jalraro.favechic.social.xmpp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.FaveChicApp;
import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.ChatMessage;
import com.jalraro.favechic.dao.ChatMessageDao;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.util.ChatUtils;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class ChatAct extends BaseActivity implements View.OnClickListener {
    /**
     * Action of the local broadcast that carries each incoming message from the Smack listener to
     * ChatBroadcastReceiver; both the sender and the filter use this one constant.
     */
    private static final String CHAT_ACTION = "ChatAct.ChatAction";
    /**
     * Extras key holding a chat username; onCreate reads it only when the extras lack FEED.
     */
    public static final String CHAT_USERNAME = "ChatAct.ChatUsername";
    public static final String FEED = "ChatAct.Feed";
    /**
     * How many of the newest stored messages onCreate loads for the peer.
     */
    private static final int DATA_LIMIT = 30;

    @InjectView(R.id.inpContent)
    EditText inpContent;
    @InjectView(R.id.lvContent)
    ListView lvContent;
    @InjectView(R.id.btnSubmit)
    ImageButton btnSend;

    /**
     * mID is the current user's ID from preferences, used as the sender of outgoing messages and
     * the destination of incoming ones; mCustomerID identifies the peer.
     */
    private String mID, mName, mFace, mCustomerID;

    private ChatAdapter mAdapter;
    private XMPPService mChatService;
    private Chat mChat;
    /**
     * A single worker thread, so database inserts run off the UI thread, one at a time, in the
     * order they were submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private ChatMessageDao mDao;
    private ChatBroadcastReceiver mBroadcastReceiver = new ChatBroadcastReceiver();
    /**
     * Set when the service connection arrives, and cleared only when it is lost; onStop unbinds
     * only while it is true.
     */
    private boolean mBound;
    /**
     * Holds the exact listener instance that createChat registered, so createChat can test for it
     * and onStop can remove it.
     */
    private ChatManagerListener mChatListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Views.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey(FEED)) {
            FeedDao feed = bundle.getParcelable(FEED);
            mName = feed.getName();
            mCustomerID = feed.getCustomerID();
            mFace = feed.getFace();
        } else {
            String username = bundle.getString(CHAT_USERNAME);
            mCustomerID = ChatUtils.getCustomerID(username);
            // Without a feed, the title shows the customer ID and mFace stays null.
            mName = mCustomerID;
        }
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(mName);
        btnSend.setOnClickListener(this);
        mID = PrefUtils.getIdValue(this);
        mAdapter = new ChatAdapter(this);
        lvContent.setAdapter(mAdapter);
        // Always-scroll transcript mode keeps the list pinned to the newest row as messages are
        // appended.
        lvContent.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lvContent.setCacheColorHint(0);
        lvContent.setDividerHeight(0);
        lvContent.setDivider(null);
        mDao = ((FaveChicApp) getApplication()).getDaoSession().getChatMessageDao();
        String user = ChatUtils.getChatUsername(mCustomerID);
        QueryBuilder<ChatMessage> qb = mDao.queryBuilder();
        // Matches messages sent either by the peer or to the peer.
        qb.whereOr(ChatMessageDao.Properties.From.eq(user), ChatMessageDao.Properties.Dest.eq(user));
        // Descending id plus the limit picks the newest rows, and the reverse below puts them
        // oldest first; with ids 1 to 50 the query returns 50 down to 21, which become 21 to 50.
        qb.orderDesc(ChatMessageDao.Properties.Id);
        qb.limit(DATA_LIMIT);
        List<ChatMessage> listData = qb.list();
        Collections.reverse(listData);
        mAdapter.pushData(listData, null);
        scrollMyListViewToBottom();
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has laid out the rows the adapter just
        // received.
        lvContent.post(new Runnable() {
            @Override
            public void run() {
                lvContent.setSelection(mAdapter.getCount() - 1);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            doSendMessage();
        }
    }

    private void doSendMessage() {
        // mChatService is only set once the service binds in onStart, so a tap before that point
        // does nothing and the typed text stays.
        if (mChatService == null) {
            return;
        }
        // When disconnected, this connects first and, on success, opens the chat and calls itself
        // again on the UI thread, so the text still in the box is sent then; on failure it only
        // dismisses the dialog and shows a toast, leaving the text in place.
        if (!mChatService.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Connecting to server..");
            progressDialog.show();
            mChatService.connect(new OnConnectListener() {
                @Override
                public void onConnected(final XMPPConnection connection, Bundle bundle) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createChat(connection);
                            progressDialog.dismiss();
                            doSendMessage();
                        }
                    });
                }

                @Override
                public void onFailedConnect() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(ChatAct.this, "Failed to connect to server", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

        } else if (mChat != null) {
            // mChat is null until createChat has run on the connection; a tap before then does
            // nothing and the typed text stays.
            try {
                // Trimmed, so a message of only spaces is not sent, but the box below is still
                // cleared.
                String content = inpContent.getText().toString().trim();
                if (!content.isEmpty()) {
                    Message packet = new Message();
                    packet.setBody(content);
                    packet.setProperty("from", ChatUtils.getChatUsername("qwerty"));
                    // The packet is sent before anything is shown or stored; if sending throws,
                    // the message is neither listed nor saved, yet the box is still cleared.
                    mChat.sendMessage(packet);
                    Logger.log(Log.INFO, "Listener size:" + mChat.getListeners().size());
                    ChatMessage message = new ChatMessage();
                    message.setMessage(content);
                    message.setDate(new Date(System.currentTimeMillis()));
                    message.setFrom(mID);
                    // The destination is the chat's participant address, the peer this screen
                    // opened the chat with.
                    message.setDest(mChat.getParticipant());
                    message.setHasRead(true);
                    // The packet ID becomes the stored message's chat ID, tying the saved row to
                    // the packet that went out.
                    message.setChatID(packet.getPacketID());
                    mAdapter.addMessage(message);
                    scrollMyListViewToBottom();
                    // Saved after it is shown, on the executor, so the UI does not wait for the
                    // database.
                    insertChat(message);
                }
            } catch (XMPPException e) {
                Logger.log(e);
            }
            // Runs after the try, whether the text was sent, was empty or failed to send.
            inpContent.getEditableText().clear();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, XMPPService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running; the result arrives
        // later in mConnection.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        IntentFilter intentFilter = new IntentFilter(CHAT_ACTION);
        // Registered only between onStart and onStop, so incoming messages reach the list only
        // while the screen is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        // The connection outlives this screen, so its chat listener goes here; onStart binds again
        // and createChat adds a new one.
        if (mChatService != null && mChatService.getConnection() != null) {
            mChatService.getConnection().getChatManager().removeChatListener(mChatListener);
        }
        if (mBound) {
            unbindService(mConnection);
        }
    }

    /**
     * Keeps the bound service and ensures a chat exists, either at once on a live connection or
     * after connect reports success; this connect call handles no failure callback.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mBound = true;
            XMPPService.ChatBinder binder = (XMPPService.ChatBinder) service;
            mChatService = binder.getService();
            Logger.log(Log.INFO, "Chat service connected:" + mChatService.isConnected());
            if (mChatService.isConnected()) {
                createChat(mChatService.getConnection());
            } else {
                mChatService.connect(new OnConnectListener() {
                    @Override
                    public void onConnected(XMPPConnection connection, Bundle bundle) {
                        createChat(connection);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only marks the binding lost; mChatService and mChat keep their last values.
            mBound = false;
        }

    };


    private void createChat(XMPPConnection connection) {
        ChatManager chatManager = connection.getChatManager();
        // Adds this screen's listener only when the manager lacks it, so calling this again on the
        // same connection does not stack listeners; onStop removes it.
        if (!chatManager.getChatListeners().contains(mChatListener)) {
            chatManager.addChatListener(mChatListener = new ChatManagerListener() {
                // Smack calls this for each chat the manager creates, local or remote, so every
                // chat, including the one createChat opens below, gets this message listener.
                public void chatCreated(final Chat chat, final boolean createdLocally) {
                    chat.addMessageListener(new MessageListener() {
                        public void processMessage(Chat chat, Message msg) {
                            Logger.log(Log.WARN, "get message from " + msg.getFrom() + " :" + msg.getBody());
                            // Messages with no body text are dropped here and never broadcast.
                            if (!TextUtils.isEmpty(msg.getBody())) {
                                ChatMessage message = new ChatMessage();
                                // The sender's bare address, as XMPPService stores it; the
                                // receiver shows only messages from this screen's peer.
                                message.setFrom(StringUtils.parseBareAddress(msg.getFrom()));
                                // Incoming messages are addressed to the current user, which lets
                                // the adapter show them as the peer's rows.
                                message.setDest(mID);
                                message.setDate(new Date(System.currentTimeMillis()));
                                message.setMessage(msg.getBody());
                                message.setChatID(msg.getPacketID());
                                Intent intent = new Intent(CHAT_ACTION);
                                // The extra key is the ChatMessage class string, and the receiver
                                // reads it back with the same key.
                                intent.putExtra(ChatMessage.class.toString(), message);
                                LocalBroadcastManager.getInstance(ChatAct.this).sendBroadcast(intent);
                            }
                        }
                    });
                }
            });
        }
        // Passing no message listener is enough because the chat listener above attaches one when
        // this chat is created.
        mChat = chatManager.createChat(ChatUtils.getChatUsername(mCustomerID), null);
    }

    private void insertChat(final ChatMessage message) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Insert-or-replace, so writing a message whose key already exists overwrites that
                // row rather than failing.
                mDao.insertOrReplace(message);
            }
        });
    }


    private class ChatBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatMessage msg = intent.getParcelableExtra(ChatMessage.class.toString());
            // Adds a message only when its sender equals the peer's chat username, ignoring case;
            // messages from other users are dropped, and nothing here stores them.
            if (ChatUtils.getChatUsername(mCustomerID).equalsIgnoreCase(msg.getFrom())) {
                mAdapter.addMessage(msg);
            }
        }
    }
}
