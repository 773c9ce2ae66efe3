/*
 * Runs the chat and shop-together flows end to end between two real accounts. Setup registers two
 * fresh users over the backend, makes them follow each other, stores one as the app's account and
 * logs the other in on a separate XMPP connection, while every bindService in the app gets one
 * XMPPService created here. Every message the friend receives lands in a queue that next() drains
 * in order, so a test reads the app's outgoing packets one by one. send() wraps an STExtension in
 * an STMessage addressed to the app user, and tests then drive the UI and poll with Wait.until
 * until the asynchronous effects show.
 */
package com.jalraro.favechic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.favechic.dao.ChatMessage;
import com.jalraro.favechic.dao.ChatMessageDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.fragment.dialog.CategoryDialogFragment;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.profile.DetailMomentAct;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.social.xmpp.ChatAct;
import com.jalraro.favechic.social.xmpp.XMPPService;
import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.social.xmpp.shop.STMessage;
import com.jalraro.favechic.social.xmpp.utils.STParser;
import com.jalraro.favechic.social.xmpp.utils.STSender;
import com.jalraro.favechic.social.xmpp.utils.VoiceRecoderDialogFragment;
import com.jalraro.favechic.util.ChatUtils;
import com.jalraro.favechic.util.PrefUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat and shop together against prosody: the app logs in as a fresh user whose fresh friend is a plain Smack
 * connection in the test, sending and reading what the app's STSender/STExtension would.
 */
@RunWith(FaveTestRunner.class)
public class ChatTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the friend's packet listener on the Smack thread and drained on the test thread by
	 * next(); the blocking queue makes that hand-over thread-safe.
	 */
	private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
	/**
	 * me is the app's user and pal the friend; palJid is pal's chat address as ChatUtils builds
	 * it.
	 */
	private String me, pal, palJid;
	/**
	 * Kept so a test can destroy the service through its lifecycle.
	 */
	private ServiceController<XMPPService> serviceController;
	private XMPPService service;
	private XMPPConnection friend;
	private MainActivity main;

	@Before
	public void twoFriendsOneInTheApp() throws Exception {
		// Base 36 keeps the suffix short and new per run: a nanoTime of 1295 gives "zz".
		String suffix = Long.toString(System.nanoTime(), 36);
		me = "me" + suffix;
		pal = "pal" + suffix;
		palJid = ChatUtils.getChatUsername(pal);
		// register returns each user's backend id as a digit string, parsed for the follow
		// requests below.
		String myId = register(me), palId = register(pal);
		// Following goes both ways, so each user appears as the other's friend.
		post("xmladdfollow.php", ParamsBuilder.buildIDandFIDParam(Long.parseLong(myId), Long.parseLong(palId)));
		post("xmladdfollow.php", ParamsBuilder.buildIDandFIDParam(Long.parseLong(palId), Long.parseLong(myId)));
		PrefUtils.setIdValue(app, myId); // what LoginLoader and UserLoader store
		// The password matches the one both users were registered with, which the friend's
		// connection below also logs in with.
		PrefUtils.setAccount(app, me, "pw");
		PrefUtils.setCustomerIdValue(app, me);
		// Each test is a fresh process: the shop-together singletons keep the first user they saw.
		for (Class<?> c : new Class<?>[] { STSender.class, STParser.class }) {
			// The instance fields are private and static, so reflection reads them by name and
			// sets them with a null target.
			java.lang.reflect.Field f = c.getDeclaredField(c == STSender.class ? "mSender" : "mParser");
			f.setAccessible(true);
			f.set(null, null);
		}
		// A plain Smack connection on the standard XMPP client port; the friend speaks for pal
		// without any app code.
		friend = new XMPPConnection(new ConnectionConfiguration("chat.example", 5222, "social.example"));
		friend.connect();
		friend.login(pal, "pw");
		// The type filter only lets Message packets through, which keeps the cast safe.
		friend.addPacketListener(p -> received.add((Message) p), new PacketTypeFilter(Message.class));
		// Android creates the service once and hands its binder to every bindService.
		serviceController = Robolectric.buildService(XMPPService.class).create();
		service = serviceController.get();
		// The binder from this one service is registered for the service's component, so every
		// bindService the app makes receives it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class), service.onBind(null));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tests start only once the app's service has logged in as me.
		Wait.until(() -> service.isLoggedIn());
	}

	@After
	public void logOut() {
		friend.disconnect();
		PrefUtils.setAccount(app, null, null); // no reconnect
		// The connection may be null if the service never got one, so it is checked first.
		if (service.getConnection() != null) service.getConnection().disconnect();
	}

	@Test
	public void serviceLogsInAndFriendShowsOnline() {
		// Opens the social tab, whose friends list holds the row that row() searches for.
		main.findViewById(R.id.tabSosial).performClick();
		Wait.until(() -> {
			View row = row(main.getWindow().getDecorView());
			// The indicator on pal's row turns visible once pal's presence is online.
			return row != null && row.findViewById(R.id.imgIndicator).getVisibility() == View.VISIBLE;
		});
	}

	@Test
	public void chatSentArrivesAndReceivedIsShownAndStored() throws Exception {
		ChatAct chat = Robolectric.buildActivity(ChatAct.class, new Intent(app, ChatAct.class).putExtra(ChatAct.CHAT_USERNAME, palJid))
				.setup().get();
		((EditText) chat.findViewById(R.id.inpContent)).setText("hello pal");
		// The click sends through the app's chat; next() blocks until the friend has it.
		chat.findViewById(R.id.btnSubmit).performClick();
		assertEquals("hello pal", next().getBody());

		// Passing a null listener is enough: the friend only sends.
		friend.getChatManager().createChat(ChatUtils.getChatUsername(me), null).sendMessage("hello me");
		ListView list = (ListView) chat.findViewById(R.id.lvContent);
		// Two items: the message the app sent and the reply it received.
		Wait.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("hello me", ((com.jalraro.favechic.dao.ChatMessage) list.getAdapter().getItem(1)).getMessage());
		ChatMessageDao dao = ((FaveChicApp) app).getDaoSession().getChatMessageDao();
		// Storage happens apart from the list update, so the test waits for exactly one stored
		// message from pal.
		Wait.until(() -> dao.queryBuilder().where(ChatMessageDao.Properties.From.eq(palJid)).list().size() == 1);
		assertEquals("hello me", dao.queryBuilder().where(ChatMessageDao.Properties.From.eq(palJid)).unique().getMessage());
	}

	@Test
	public void sendTappedBeforeTheChatServiceIsBoundKeepsTheTextUntilItIs() throws Exception {
		// The activity is resumed but not made visible yet, so the chat service connection has not
		// arrived when send is tapped.
		ActivityController<ChatAct> controller = Robolectric.buildActivity(ChatAct.class, chatWith(palJid)).create().start().postCreate(null).resume();
		EditText input = (EditText) controller.get().findViewById(R.id.inpContent);
		input.setText("early");
		controller.get().findViewById(R.id.btnSubmit).performClick(); // the service connection is yet to come
		// A tap with no service must leave the text in the field for later.
		assertEquals("early", input.getText().toString());
		// Making the activity visible lets the service connection arrive; the second tap then
		// sends the kept text.
		controller.visible();
		controller.get().findViewById(R.id.btnSubmit).performClick();
		assertEquals("early", next().getBody());
	}

	@Test
	public void sendWhenTheChatLoginIsRefusedSaysSoAndClosesTheProgress() throws Exception {
		PrefUtils.setAccount(app, me, "changed-elsewhere"); // the stored password no longer holds
		// A second service is bound in place of the shared one, so the refused login does not
		// disturb setup's logged-in service.
		XMPPService refused = Robolectric.buildService(XMPPService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class), refused.onBind(null));
		// Its login attempt runs on another thread; the test waits until it has given up, since
		// connect() drops calls while one is running.
		Wait.until(() -> !connecting(refused));
		ChatAct chat = Robolectric.buildActivity(ChatAct.class, chatWith(palJid)).setup().get();
		// Waited again because setting up the chat screen may start another attempt.
		Wait.until(() -> !connecting(refused));
		((EditText) chat.findViewById(R.id.inpContent)).setText("hello pal");
		chat.findViewById(R.id.btnSubmit).performClick();
		// The send shows a progress dialog before trying to connect; the refusal must close it
		// along with the toast.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Wait.until(() -> "Failed to connect to server".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void chatScreensShowOnlyTheirPeersMessagesUnderTheirName() throws Exception {
		// a chat opened and closed leaves no listener behind on the connection
		Robolectric.buildActivity(ChatAct.class, chatWith(palJid)).setup().pause().stop().destroy();
		// The chat screen built and torn down above must not leave a chat listener behind on the
		// connection.
		assertTrue(service.getConnection().getChatManager().getChatListeners().isEmpty());

		ChatAct chat = Robolectric.buildActivity(ChatAct.class, chatWith(palJid)).setup().get();
		String other = "other" + Long.toString(System.nanoTime(), 36);
		// A third user who is no friend of pal, whose message must not reach pal's chat screen.
		register(other);
		XMPPConnection stranger = new XMPPConnection(new ConnectionConfiguration("chat.example", 5222, "social.example"));
		stranger.connect();
		stranger.login(other, "pw");
		try {
			stranger.getChatManager().createChat(ChatUtils.getChatUsername(me), null).sendMessage("not for pal");
			ChatMessageDao dao = ((FaveChicApp) app).getDaoSession().getChatMessageDao();
			// Waiting until the stranger's message is stored makes sure it has reached the app
			// before pal's message arrives.
			Wait.until(() -> dao.queryBuilder().where(ChatMessageDao.Properties.From.eq(ChatUtils.getChatUsername(other))).list().size() == 1);
			friend.getChatManager().createChat(ChatUtils.getChatUsername(me), null).sendMessage("hello me");
			ListView list = (ListView) chat.findViewById(R.id.lvContent);
			// The list is ready once its last item is pal's message; a count of exactly one then
			// proves the stranger's message was left out.
			Wait.until(() -> list.getAdapter().getCount() > 0
					&& "hello me".equals(((ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getMessage()));
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(palJid, ((ChatMessage) list.getAdapter().getItem(0)).getFrom());
		} finally {
			// The stranger's connection is closed even when an assertion fails.
			stranger.disconnect();
		}
	}

	@Test
	public void serviceDestroyedGoesOfflineAndStaysSo() throws Exception {
		String myJid = ChatUtils.getChatUsername(me);
		// Presence is read from the friend's roster, so it shows what the server announced for me.
		Wait.until(() -> friend.getRoster().getPresence(myJid).isAvailable());
		serviceController.destroy();
		Wait.until(() -> !friend.getRoster().getPresence(myJid).isAvailable());
		// Sleeping and then running due tasks gives any reconnect a chance to show before offline
		// is checked again.
		Thread.sleep(1000);
		settle();
		assertFalse(friend.getRoster().getPresence(myJid).isAvailable());
	}

	@Test
	public void leaderScrollingAProductsPicturesSendsThePictureReached() throws Exception {
		send("acceptInvitation", new STExtension()); // the friend accepted the app's invitation: the app leads
		// The app leads once its sender is connected.
		Wait.until(() -> STSender.getInstance(main).isConnected());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on a phone
		// Opens product 1001, whose three pictures fill the thumbnail strip.
		DetailProductAct detail = Robolectric.buildActivity(DetailProductAct.class, new Intent(app, DetailProductAct.class).putExtra("ItemNo", 1001L))
				.setup().get();
		Wait.until(() -> ((ListView) detail.findViewById(R.id.lvThumbnail)).getAdapter().getCount() == 3);
		settle();
		// the finger drags the first picture up out of sight and rests before lifting
		ListView pictures = (ListView) detail.findViewById(R.id.lvContent);
		// Event times start from uptimeMillis, the clock MotionEvent times use.
		long t = android.os.SystemClock.uptimeMillis();
		pictures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Ten moves of 40 pixels every 20 ms take the finger from y 300 to y -100, dragging the
		// first picture out of view.
		for (int i = 1; i <= 10; i++)
			pictures.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 300 - i * 40, 0));
		// A move at the same spot 900 ms later is the rest, so lifting the finger does not fling
		// the list further.
		pictures.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, -100, 0));
		pictures.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, -100, 0));
		// The first picture is now fully out of sight, so position 1 leads the list.
		assertEquals(1, pictures.getFirstVisiblePosition());
		STExtension scroll;
		// Other packets may come first, so they are skipped until the scroll one.
		do {
			scroll = action(next());
		} while (!"scrollProduct".equals(scroll.getType()));
		assertEquals(1, scroll.getIndex());
		// The message names the picture shown at index 1.
		assertEquals(pictures.getItemAtPosition(1), scroll.getImageName());
	}

	@Test
	public void voiceNoteIsSent() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // a microphone at 8000 samples a second
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				// At 8000 samples a second, n samples take n / 8 ms, so a read of 1024 takes 128
				// ms and the recording lasts in real time.
				try { Thread.sleep(sizeInShorts / 8); } catch (InterruptedException e) { return 0; }
				// A rising ramp, wrapped by the cast to short, gives the recorder samples that are
				// not all zero.
				for (int i = 0; i < sizeInShorts; i++) audioData[offsetInShorts + i] = (short) (i * 300);
				return sizeInShorts;
			}
		});
		VoiceRecoderDialogFragment.newInstance(palJid).show(main.getSupportFragmentManager(), "voice");
		settle();
		View record = ((VoiceRecoderDialogFragment) main.getSupportFragmentManager().findFragmentByTag("voice")).getDialog()
				.findViewById(R.id.btnRecorder);
		// The first click starts recording and the second, 400 ms later, stops and sends it; at
		// this rate that is about 3200 samples.
		record.performClick();
		Thread.sleep(400);
		record.performClick();
		STExtension voice = action(next());
		assertEquals("voiceSnippets", voice.getName());
		// The voice travels as Base64 text, and the decoded bytes must come to at least 2048.
		assertTrue(android.util.Base64.decode(voice.getVoice(), android.util.Base64.DEFAULT).length >= 2048);
	}

	@Test
	public void invitationShowsDialogAndAcceptingConnects() throws Exception {
		follow();
		// Accepting the invitation sends acceptInvitation back, makes the app's parser the
		// connected side, and shows the overlay's close button.
		assertEquals("acceptInvitation", action(next()).getName());
		assertTrue(STParser.getInstance(main).isConnected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnPopClose).getVisibility());
	}

	/** The leader starts this screen: what the follower's main screen opens for it. */
	private Intent screenStarted(STExtension start) throws Exception {
		// The app must already follow before the leader can start a screen on it.
		follow();
		start.setType("startScreen");
		send("stream", start);
		// peek leaves the intent in place while polling; the next call takes it.
		Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The leader starts product 1001's screen. */
	private Intent productScreenStarted() throws Exception {
		STExtension start = new STExtension();
		start.setScreen("product");
		start.setProductID("1001");
		return screenStarted(start);
	}

	@Test
	public void startScreenForAProductOpensIt() throws Exception {
		Intent open = productScreenStarted();
		assertEquals(DetailProductAct.class.getName(), open.getComponent().getClassName());
		// The product arrives as a Parcelable extra carrying the item number sent as a string.
		assertEquals(1001L, (long) ((Product) open.getParcelableExtra("Product")).getItemNo());
	}

	@Test
	public void scrollToAProductPictureWhoseThumbnailIsOutOfSightFollows() throws Exception {
		Intent open = productScreenStarted();
		RuntimeEnvironment.setQualifiers("+land"); // a phone held sideways: the strip shows two of the three thumbnails
		DetailProductAct act = Robolectric.buildActivity(DetailProductAct.class, open).setup().get();
		ListView thumbnails = (ListView) act.findViewById(R.id.lvThumbnail);
		Wait.until(() -> thumbnails.getAdapter().getCount() == 3);
		STExtension scroll = new STExtension();
		scroll.setType("scrollProduct");
		// The scroll names the third picture, whose thumbnail is out of view in landscape.
		scroll.setImageName((String) thumbnails.getAdapter().getItem(2));
		send("stream", scroll);
		highlightLeavesTheFirst(thumbnails);
	}

	@Test
	public void scrollToAMomentPictureWhoseThumbnailIsOutOfSightFollows() throws Exception {
		STExtension start = new STExtension();
		start.setScreen("productUserCuration");
		start.setProductID("7");
		start.setDescription("Eight looks");
		List<String> images = new ArrayList<>();
		// Eight pictures, two more than the strip shows.
		for (int i = 0; i < 8; i++) images.add("http://images.example/i/red-p1001-" + i + ".png");
		start.setImageURLs(images); // the strip shows six
		DetailMomentAct act = Robolectric.buildActivity(DetailMomentAct.class, screenStarted(start)).setup().get();
		STExtension scroll = new STExtension();
		scroll.setType("scrollCategory");
		// Index 7 is the last picture, whose thumbnail starts out of view.
		scroll.setIndex(7);
		send("stream", scroll);
		highlightLeavesTheFirst((ListView) act.findViewById(R.id.lvThumbnail));
	}

	/** Waits until the first thumbnail, highlighted when the screen opens, is covered again: the scroll was followed. */
	private static void highlightLeavesTheFirst(ListView thumbnails) {
		// An overlay alpha of 1 covers the first thumbnail, so the highlight has moved elsewhere.
		Wait.until(() -> thumbnails.getChildAt(0).findViewById(R.id.lyOverlay).getAlpha() == 1f);
	}

	@Test
	public void requestAndSwitchControlSwapRoles() throws Exception {
		follow();
		// Discards the acceptInvitation packet that follow() caused.
		next();
		main.findViewById(R.id.btnPopRequestControl).performClick();
		assertEquals("requestControl", action(next()).getName());
		// The progress message names the friend whose answer is awaited.
		assertEquals("Waiting for " + pal + " confirmation...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The friend hands over control by answering with switchControl.
		send("switchControl", new STExtension());
		// Roles have swapped: the app's sender is connected and its parser is not.
		Wait.until(() -> STSender.getInstance(main).isConnected() && !STParser.getInstance(main).isConnected());
		settle();
		// A leader has no control to request, so the button is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.btnPopRequestControl).getVisibility());

		send("requestControl", new STExtension()); // and back: the follower asks, the leader accepts
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Accepting the follower's request hands control back with a switchControl packet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("switchControl", action(next()).getName());
		Wait.until(() -> STParser.getInstance(main).isConnected() && !STSender.getInstance(main).isConnected());
	}

	@Test
	public void endHidesTheOverlay() throws Exception {
		follow();
		next();
		// Closing the overlay sends stopSharing, hides the overlay and disconnects the parser.
		main.findViewById(R.id.btnPopClose).performClick();
		assertEquals("stopSharing", action(next()).getName());
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.btnPopClose).getVisibility());
		assertFalse(STParser.getInstance(main).isConnected());
	}

	@Test
	public void shopShownAgainTellsTheFollowerTheChosenMenu() throws Exception {
		follow();
		// Requesting control and receiving switchControl makes the app the leader before it picks
		// a menu.
		main.findViewById(R.id.btnPopRequestControl).performClick();
		send("switchControl", new STExtension());
		Wait.until(() -> STSender.getInstance(main).isConnected());
		main.findViewById(R.id.tabShop).performClick();
		settle();
		// The home item opens the category dialog.
		shadowOf(main).clickMenuItem(android.R.id.home);
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag(CategoryDialogFragment.TAG) != null);
		Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CategoryDialogFragment.TAG)).getDialog();
		// The dialog's pages are ready once its progress bar is gone.
		Wait.until(() -> dialog.findViewById(R.id.pbLoad).getVisibility() == View.GONE);
		((ViewGroup) dialog.findViewById(R.id.lyContainer)).getChildAt(3).performClick(); // the Accessories page: Bags & Watches
		ViewGroup pager = (ViewGroup) dialog.findViewById(R.id.pager);
		// The pager builds two pages; the one whose list has a single group is the Accessories
		// page.
		Wait.until(() -> pager.getChildCount() == 2);
		ExpandableListView page = (ExpandableListView) pager.getChildAt(1).findViewById(R.id.lvContent);
		if (page.getExpandableListAdapter().getGroupCount() != 1) page = (ExpandableListView) pager.getChildAt(0).findViewById(R.id.lvContent);
		// The first group's child view is the grid of menus.
		GridView menus = (GridView) page.getExpandableListAdapter().getChildView(0, 0, true, null, page);
		menus.getAdapter().getView(1, null, menus).findViewById(R.id.imgContent).performClick(); // Watches
		STExtension chosen;
		while ((chosen = action(next())) == null || chosen.getMenuID() == null);

		main.findViewById(R.id.tabFeed).performClick();
		// Leaving the shop and coming back makes the leader send a new startScreen.
		main.findViewById(R.id.tabShop).performClick();
		settle();
		STExtension start;
		while ((start = action(next())) == null || !"startScreen".equals(start.getType()) || start.getBannerGroup() == null);
		assertEquals(chosen.getMenuID(), start.getMenuID());
	}

	@Test
	public void categoriesHiddenBeforeTheyWereShownThenShown() throws Exception {
		follow();
		main.findViewById(R.id.tabShop).performClick();
		settle();
		STExtension hide = new STExtension(), show = new STExtension();
		// The hide arrives before the categories were ever shown; the later show must still open
		// the dialog.
		hide.setType("setCategorySelectionView");
		hide.setShow("no");
		send("stream", hide);
		show.setType("setCategorySelectionView");
		show.setShow("yes");
		send("stream", show);
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag(CategoryDialogFragment.TAG) != null);
	}

	/** The friend invites; the app shows the invitation and the user accepts: the app follows the friend. */
	private void follow() throws Exception {
		send("invite", new STExtension());
		// The invitation arrives asynchronously as an alert dialog naming the friend.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pal + " invite you to shop together", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the accept take effect before the caller goes on.
		settle();
	}

	private void send(String name, STExtension extension) {
		// The extension's name tells the app which action it carries.
		extension.setName(name);
		STMessage message = new STMessage();
		// Only the recipient is set; the friend's connection sends it as pal.
		message.setTo(ChatUtils.getChatUsername(me));
		message.addExtension(extension);
		friend.sendPacket(message);
	}

	private Message next() throws Exception {
		// Polling first means take() never blocks, since this thread is the only one taking.
		Wait.until(() -> !received.isEmpty());
		return received.take();
	}

	private Intent chatWith(String jid) {
		return new Intent(app, ChatAct.class).putExtra(ChatAct.CHAT_USERNAME, jid);
	}

	/** Whether the service's login thread is still running (its connect() drops calls until then). */
	private static boolean connecting(XMPPService service) throws Exception {
		// isConnecting is private to the service, so reflection reads it.
		java.lang.reflect.Field f = XMPPService.class.getDeclaredField("isConnecting");
		f.setAccessible(true);
		return f.getBoolean(service);
	}

	private static STExtension action(Message m) {
		// The action extension sits under an empty namespace; Smack returns null when the message
		// has none.
		return (STExtension) m.getExtension("action", "");
	}

	private static void settle() {
		// Advances the main looper's clock one second and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The friends list row that names the friend (the backend names a user without names by customer id). */
	private View row(View v) {
		// Depth first: children are searched before the view itself, so the innermost matching row
		// is returned.
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View r = row(((android.view.ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		}
		TextView title = v.findViewById(R.id.txtTitle);
		// A view counts as pal's row when it holds both a title and an indicator, is not the title
		// itself, and its title reads pal.
		return v.getId() != R.id.txtTitle && title != null && v.findViewById(R.id.imgIndicator) != null
				&& pal.equals(title.getText().toString()) ? v : null;
	}

	private static String register(String cid) throws Exception {
		// Registers with the name as username, password pw and an e-mail built from the name,
		// paying in USD.
		String reply = post("xmlregister.php", ParamsBuilder.buildRegisterParam(0, cid, "pw", "", "", cid + "@mail.example", "", "", "", "USD", "en", "", ""));
		// Keeps only the digits inside the id element, so a reply with id 42 gives "42"; with no
		// id element the reply comes back unchanged and the caller's parseLong fails.
		return reply.replaceAll("(?s).*<id>(\\d+)</id>.*", "$1");
	}

	private static String post(String page, String xml) {
		String reply = People.post(page, xml);
		// The reply itself is the failure message, so a refusal shows what the backend said.
		assertTrue(reply, reply.contains("Success"));
		return reply;
	}
}
