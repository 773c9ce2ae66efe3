/*
 * Keeps one XMPP connection for the app inside an Android service that clients can bind to and the
 * system can start. connect runs connection and login on a background thread. It then announces
 * presence, installs message listeners and broadcasts which roster contacts are online. Incoming
 * chat messages that have a body are stored through the DAO, and fc_shoptogether messages are
 * rebuilt as STMessage and passed to STParser. A closed connection, a failed reconnection, a
 * network change or a start command each lead back to connect, which returns at once while an
 * attempt is running or a logged-in connection exists.
 */
package com.jalraro.favechic.social.xmpp;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;

import com.jalraro.favechic.FaveChicApp;
import com.jalraro.favechic.dao.ChatMessage;
import com.jalraro.favechic.dao.ChatMessageDao;
import com.jalraro.favechic.social.xmpp.shop.ImageURLExtensionProvider;
import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.social.xmpp.shop.STExtensionProvider;
import com.jalraro.favechic.social.xmpp.shop.STMessage;
import com.jalraro.favechic.social.xmpp.utils.STParser;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.NetworkUtils;
import com.jalraro.favechic.util.PrefUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

public class XMPPService extends Service {
    /**
     * Action of the Intent sent by broadcastRoster; receivers must filter on this exact string to
     * get the online-user list.
     */
    public static final String BROADCAST_ACTION = "ChatService.Action";
    /**
     * Service domain, host and port passed to ConnectionConfiguration for every attempt; 5222 is
     * the standard XMPP client port.
     */
    private static final String SERVICE = "social.example";
    private static final String HOST = "chat.example";
    private static final int PORT = 5222;
    /**
     * Set on the connect thread before the socket opens, and cleared to null on any failure or
     * close; null is how isConnected and the connection listener tell that there is no connection.
     */
    private XMPPConnection mConnection;
    /**
     * True from the start of an attempt until its thread finishes on either the success or the
     * failure path; while it is set, further connect calls do nothing.
     */
    private boolean isConnecting;
    /**
     * Credentials of the last connect call, which connect(listener) and every automatic retry
     * reuse; they stay null until onCreate finds a saved account or a caller passes them.
     */
    private String mUsername;
    private String mPassword;
    private NotificationManager mNotificationManager;
    /**
     * Roster of the latest successful login; broadcastRoster sends nothing while this is null.
     */
    private Roster mRoster;
    private STParser mParser;
    private ChatMessageDao mDao;
    /**
     * Value from PrefUtils.getIdValue, stored as the destination of every received chat message.
     */
    private String mID;
    private NetworkStateReceiver mNetworkStateReceiver;
    /**
     * Bound to the main looper and used for the delayed offline retry; onDestroy clears its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Attached only after connect() succeeds, so failures before that are handled inside connect
     * itself; a close clears mConnection and asks for a new connection.
     */
    ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void reconnectionSuccessful() {

        }

        // Smack retries only a connection that closed on error, which connectionClosedOnError has
        // already dropped for a fresh one; a failed retry starts another only while the service
        // has no connection of its own, so a live or starting one is kept.
        @Override
        public void reconnectionFailed(Exception e) {
            if (mConnection == null) {
                reconnectIfPossible();
            }
        }

        @Override
        public void reconnectingIn(int seconds) {

        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Logger.log(android.util.Log.WARN, "connection closed on error");
            // Cleared before reconnectIfPossible so that connect passes its null check and builds
            // a new connection object instead of reusing the dead one.
            mConnection = null;
            reconnectIfPossible();
        }

        @Override
        public void connectionClosed() {
            Logger.log(android.util.Log.WARN, "connection closed");
            // Fires on a normal disconnect as well as a server close, so every close of a listened
            // connection leads to a retry while an account is saved.
            mConnection = null;
            reconnectIfPossible();
        }
    };
    /**
     * Every binding client gets this same binder.
     */
    private final IBinder mBinder = new ChatBinder();

    /**
     * Reuses the stored credentials; if none were ever set, null username and password are passed
     * on.
     */
    public void connect(final OnConnectListener connectListener) {
        connect(mUsername, mPassword, connectListener);
    }

    /**
     * Starts one background thread that connects, logs in, sends available presence, installs the
     * message and roster listeners and then reports to connectListener; the call itself returns at
     * once. Either failure disconnects, clears mConnection and calls onFailedConnect; with a null
     * listener, results are only logged.
     */
    public void connect(final String username, final String password, final OnConnectListener connectListener) {
        Logger.log(android.util.Log.INFO, "=================================");
        Logger.log(android.util.Log.INFO, "Try to connect with username:" + username);
        Logger.log(android.util.Log.INFO, "Connection:" + mConnection);
        Logger.log(android.util.Log.INFO, "Is logged in: " + isLoggedIn());
        Logger.log(android.util.Log.INFO, "Is connecting:" + isConnecting);
        Logger.log(android.util.Log.INFO, "=================================");
        // Skips if an attempt is running or a connection is logged in; a connection that exists
        // but has no user yet still allows a new attempt.
        if (!isConnecting && (mConnection == null || !isLoggedIn())) {
            // Set before the thread starts, so a second call made right after this one returns
            // without starting another thread.
            isConnecting = true;
            mUsername = username;
            mPassword = password;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ConnectionConfiguration connConfig =
                            new ConnectionConfiguration(HOST, PORT, SERVICE);
                    // Smack's own reconnection is allowed here, which is what drives
                    // reconnectionFailed in the listener above.
                    connConfig.setReconnectionAllowed(true);
                    connConfig.setCompressionEnabled(false);
                    // Assigned before connect, so isConnected already reports true while the
                    // socket is still opening.
                    mConnection = new XMPPConnection(connConfig);
                    try {
                        Logger.log(android.util.Log.INFO, "Connecting...");
                        mConnection.connect();
                        // Added only after connect returns, so a failed connect does not reach
                        // reconnectIfPossible through the listener; the catch below cleans up
                        // instead.
                        mConnection.addConnectionListener(connectionListener);
                        Logger.log(android.util.Log.INFO, "Connected to " + mConnection.getHost());
                    } catch (Exception e) {
                        if (mConnection != null) {
                            Logger.log(android.util.Log.ERROR, "Failed to connect to " + mConnection.getHost());
                        }
                        Logger.log(e);
                        if (mConnection != null) {
                            mConnection.disconnect();
                        }
                        mConnection = null;
                    }

                    // A null connection here means connect() threw; a later login failure
                    // reports onFailedConnect too.
                    if (mConnection == null) {
                        if (connectListener != null) {
                            connectListener.onFailedConnect();
                        }
                        isConnecting = false;
                    } else {
                        try {
                            Logger.log(android.util.Log.INFO, "Login...");
                            // Reads the fields, which hold the same values that were set from the
                            // parameters before the thread started.
                            mConnection.login(mUsername, mPassword);
                            Logger.log(android.util.Log.INFO, "Logged in as " + mConnection.getUser());

                            // Available presence makes this user show as online to roster
                            // contacts.
                            Presence presence = new Presence(Presence.Type.available);
                            mConnection.sendPacket(presence);
                            // Adds a fresh set of message listeners to this new connection object.
                            setConnection(mConnection);
                            // Rechecked because the connection listener can clear the field from
                            // another thread once the connection closes.
                            if (connectListener != null && mConnection != null) {
                                connectListener.onConnected(mConnection, null);
                            }

                            // Only presence changes trigger a new broadcast; entries that are
                            // added, updated or deleted do not.
                            mRoster = mConnection.getRoster();
                            mRoster.addRosterListener(new RosterListener() {

                                        @Override
                                        public void presenceChanged(Presence presence) {
                                            Logger.log(android.util.Log.INFO, "Presence changed: " + presence.getFrom() + " " + presence);
                                            broadcastRoster();
                                        }

                                        @Override
                                        public void entriesUpdated(Collection<String> addresses) {

                                        }

                                        @Override
                                        public void entriesDeleted(Collection<String> addresses) {

                                        }

                                        @Override
                                        public void entriesAdded(Collection<String> addresses) {
                                        }
                                    }
                            );
                            // Sends the first online list right after login, before any presence
                            // change arrives.
                            broadcastRoster();
                        } catch (Exception e) {
                            Logger.log(android.util.Log.ERROR, "Failed to log in as "
                                    + mUsername);
                            Logger.log(e);
                            if (mConnection != null) {
                                mConnection.disconnect();
                            }
                            // A failed login leaves no connection, so the next connect call starts
                            // from scratch.
                            mConnection = null;
                            if (connectListener != null) {
                                connectListener.onFailedConnect();
                            }
                        }
                        isConnecting = false;
                    }
                }
            });
            thread.start();
        }
    }


    /**
     * Collects the user IDs of roster entries whose current presence type is available and sends
     * them in one broadcast. An empty list is still sent, and a null roster sends nothing.
     * Example: entries a, b and c with b unavailable give [a, c]. It is called from the connect
     * thread and from Smack's listener thread.
     */
    public void broadcastRoster() {
        if (mRoster != null) {
            ArrayList<String> onlineUsers = new ArrayList<>();
            Collection<RosterEntry> entries = mRoster.getEntries();
            for (RosterEntry entry : entries) {
                Presence entryPresence = mRoster.getPresence(entry.getUser());
                Presence.Type type = entryPresence.getType();
                if (type == Presence.Type.available) {
                    onlineUsers.add(entry.getUser());
                }
            }
            Intent intent = new Intent(BROADCAST_ACTION);
            // Receivers read the list under this exact extra key.
            intent.putStringArrayListExtra("BaseFeedFragment.ONLINE_USERS", onlineUsers);
            sendBroadcast(intent);
        }
    }

    /**
     * Registers the parsers for the action element and its imageURL children with Smack's
     * process-wide ProviderManager. It then adds one listener for chat messages and one for
     * fc_shoptogether messages to the given connection. A null connection does nothing.
     */
    public void setConnection(XMPPConnection connection) {
        if (connection != null) {
            ProviderManager pm = ProviderManager.getInstance();
            pm.addExtensionProvider(STExtension.ELEMENT_NAME, "jabber:client", new STExtensionProvider());
            pm.addExtensionProvider("imageURL", "jabber:client", new ImageURLExtensionProvider());
            // Only messages of type chat reach this listener; other types are ignored here.
            PacketFilter filter = new MessageTypeFilter(
                    Message.Type.chat);
            connection.addPacketListener(
                    new PacketListener() {
                        public void processPacket(Packet packet) {
                            Message message = (Message) packet;
                            // Messages with no body are logged but not stored.
                            if (message.getBody() != null) {
                                // The resource is dropped so that all of a contact's clients store
                                // under one address; for example, a@host/phone becomes a@host.
                                String fromName = StringUtils.parseBareAddress(message.getFrom());
                                Logger.log(android.util.Log.INFO, "Text Recieved " + message.getBody() + " from " + fromName);

                                // Store the incoming chat message
                                ChatMessage msg = new ChatMessage();
                                // Stamped with the local receive time rather than any time carried
                                // in the packet.
                                msg.setDate(new Date(System.currentTimeMillis()));
                                msg.setDest(mID);
                                msg.setFrom(fromName);
                                msg.setMessage(message.getBody());
                                msg.setChatID(message.getPacketID());
                                // Runs on the thread Smack delivers packets on, so the insert
                                // happens off the main thread.
                                mDao.insert(msg);
                            }
                            Logger.log(android.util.Log.DEBUG, packet.toXML());
                        }
                    }
                    , filter);
            PacketFilter stFilter = new MessageTypeFilter(
                    Message.Type.fc_shoptogether);
            connection.addPacketListener(
                    new PacketListener() {
                        public void processPacket(Packet packet) {
                            Logger.log(android.util.Log.DEBUG, "ST XML:" + packet.toXML());
                            // Smack parses every message as a plain Message, so the STMessage is
                            // built from its sender and action extension.
                            STMessage message = new STMessage();
                            message.setFrom(packet.getFrom());
                            // The extension is looked up by STParser.ELEMENT_NAME with an empty
                            // namespace, matching STExtension.getNamespace.
                            message.addExtension(packet.getExtension(STParser.ELEMENT_NAME, ""));
                            // Hands the rebuilt message to the shared STParser instance fetched in
                            // onCreate.
                            mParser.parse(message);
                        }
                    }
                    , stFilter);
        }
    }

    /**
     * Sends only while a connection exists and is connected; otherwise the message is dropped,
     * with no queueing and no error.
     */
    public void sendSTMessage(STMessage msg) {
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.sendPacket(msg);
        }
    }

    /**
     * True as soon as a connection object exists, including while connect or login is still
     * running, so it is weaker than isLoggedIn.
     */
    public boolean isConnected() {
        return mConnection != null;
    }

    /**
     * Requires a connection, an open socket and an authenticated user; getUser stays null until
     * login succeeds.
     */
    public boolean isLoggedIn() {
        return mConnection != null && mConnection.isConnected() && mConnection.getUser() != null;
    }

    public XMPPConnection getConnection() {
        return mConnection;
    }

    public Roster getRoster() {
        return mRoster;
    }

    /**
     * Retries only when an account is saved. When the network is online it connects at once with
     * the stored credentials. When offline it schedules one check 30 seconds later, which connects
     * only if there is still no login; that check schedules nothing further by itself.
     */
    private void reconnectIfPossible() {
        if (PrefUtils.getAccount(this) != null) {
            if (NetworkUtils.isOnline(this)) {
                //login with the latest username and password
                connect(null);
            } else {
                // Posted to the main looper; onDestroy removes it if the service ends first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoggedIn()) {
                            connect(null);
                        }
                    }
                }, 30000L);
            }
        }
    }

    /**
     * Loads the credentials and the receiver ID before the first connect so that the thread has
     * them, then watches connectivity changes for the life of the service.
     */
    public void onCreate() {
        super.onCreate();
        Logger.log(android.util.Log.WARN, "onServiceCreated");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mParser = STParser.getInstance(this);
        Pair<String, String> userNameAndPassword = PrefUtils.getAccount(this);
        if (userNameAndPassword != null) {
            mUsername = userNameAndPassword.first;
            mPassword = userNameAndPassword.second;
        }
        mID = PrefUtils.getIdValue(this);
        // The cast requires the application class to be FaveChicApp; the DAO comes from its DAO
        // session.
        mDao = ((FaveChicApp) getApplication()).getDaoSession().getChatMessageDao();
        // Runs even with no saved account, in which case the attempt uses null credentials.
        connect(null);


        mNetworkStateReceiver = new NetworkStateReceiver();
        // Handler(Callback) binds to the looper of the creating thread, here the main thread, so
        // the callback runs there.
        mNetworkStateReceiver.registerHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message message) {
                // connectivity change reported by NetworkStateReceiver
                if (message.what == NetworkStateReceiver.MSG_NETWORK_CHANGED) {
                    // isConnected is true during an attempt, so a network change never starts a
                    // second one while one is running; it also does nothing while a connection
                    // object exists but is not logged in.
                    if (!isConnected()) {
                        connect(null);
                    }
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // for a plain Handler.
                return false;
            }
        }));
        // The system sends CONNECTIVITY_ACTION on each connectivity change, and
        // NetworkStateReceiver turns it into MSG_NETWORK_CHANGED.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
    }

    public void onDestroy() {
        super.onDestroy();
        Logger.log(android.util.Log.WARN, "ChatService Destroyed!");
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }
        // A pending retry is dropped, and the listener goes before the disconnect so its close
        // does not start a new connection.
        handler.removeCallbacksAndMessages(null);
        if (mConnection != null) {
            mConnection.removeConnectionListener(connectionListener);
            mConnection.disconnect();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(android.util.Log.WARN, "On unbind!");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.log(android.util.Log.WARN, "On Rebind Connection:" + mConnection);
        super.onRebind(intent);
    }

    /**
     * Each start request tries to connect; START_STICKY asks the system to recreate the service
     * after it is killed and to call this again with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(android.util.Log.INFO, "ChatService onStartCommand");
        connect(null);
        return Service.START_STICKY;
    }

    /**
     * Clients get the same binder, whose getService returns this instance for direct calls.
     */
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class ChatBinder extends Binder {
        public XMPPService getService() {
            return XMPPService.this;
        }
    }


}
