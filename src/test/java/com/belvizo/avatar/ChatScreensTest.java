/*
 * Drives the app's chat screens end to end under Robolectric, with a ChatServer launched before
 * each test and stopped after it. Each test reaches a screen the way a user would: start() builds
 * an activity and records its controller, follow() starts whatever activity the previous screen
 * asked for, and until() polls a condition while AppStart.run keeps the app going. Other users are
 * separate Client objects made by user() and client() and kept in others, so endApp can disconnect
 * them. The app's static chat client and open count are reset by newProcess() before and after
 * every test, because both outlive any one activity. shot() saves PNGs of screens along the way.
 */
package com.belvizo.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import chat.data.ChatContent;
import chat.data.GroupChatData;
import chat.data.PersonalChatData;
import chat.data.User;
import chat.data.UserBehavior;
import chat.util.function.Consumer;
import chat.webSocketObject.Response;

import chatClient.client.ChatLogManager;
import chatClient.client.Client;
import chatClient.client.UserStateManager.UserState;
import chatClient.client.friendManager.FriendManager;

import chatReqHandlers.ChatServer;

import melnoVan.PullUserHistory;

import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatClientActivity;
import com.belvizo.doodlechat.DoodleAppEventReceiver;
import com.belvizo.doodlechat.activitys.AvatarChooseActivity_;
import com.belvizo.doodlechat.activitys.FriendInfoActivity_;
import com.belvizo.doodlechat.activitys.FriendListActivity_;
import com.belvizo.doodlechat.activitys.FriendReqActivity;
import com.belvizo.doodlechat.activitys.FriendReqActivity_;
import com.belvizo.doodlechat.activitys.GroupChatActivity_;
import com.belvizo.doodlechat.activitys.LoginActivity_;
import com.belvizo.doodlechat.activitys.MainActivity_;
import com.belvizo.doodlechat.activitys.ModifyUserActivity_;
import com.belvizo.doodlechat.activitys.NotifiesActivity_;
import com.belvizo.doodlechat.activitys.NotifyActivity_;
import com.belvizo.doodlechat.activitys.PasswordInputActivity_;
import com.belvizo.doodlechat.activitys.PersonalChatActivity;
import com.belvizo.doodlechat.activitys.PersonalChatActivity_;
import com.belvizo.doodlechat.activitys.ShowNotifyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat screens, from the app's start, against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = AppStart.DisplaySurfaceView.class)
public class ChatScreensTest {
	/**
	 * Launched fresh by startServer. A test that stops it must put a new one here, so that endApp
	 * stops that one.
	 */
	ChatServer server;
	/**
	 * The first activity, started by startApp or taken from AppStart.start. endProcess stops its
	 * controller but never destroys it.
	 */
	MainActivity app;
	/**
	 * The app's own chat client, read from App_ once the app has started. befriend, logIn and most
	 * checks act on it.
	 */
	Client client;
	/**
	 * Controllers in the order start() made them, so endProcess can stop the newest first.
	 */
	final ArrayList<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Every client made by client(), disconnected in endApp after the app's screens have ended.
	 */
	final ArrayList<Client> others = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		newProcess(); // the app may have run before in this JVM (AppStart)
		server = ChatServer.launch();
	}

	@After
	public void endApp() throws Exception {
		// The screens end first. Then the other clients disconnect, and the properties that the
		// login and profile tests set are cleared so that the next test starts without them. The
		// server stops last.
		endProcess();
		for (Client other : others) other.getConnection().disConnect();
		System.clearProperty("facebook.id");
		System.clearProperty("facebook.name");
		server.stop();
	}

	/** Ends the app's screens; the app's own end (System.exit) would end the test run, so its process's static state is reset instead. */
	void endProcess() throws Exception {
		// Walks backwards, so each screen stops before the screen that started it.
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = started.get(i);
			// A screen that has already called finish is not paused or stopped here; every other
			// screen is.
			if (!controller.get().isFinishing()) controller.pause().stop();
			// Every controller except the app's is destroyed.
			if (controller.get() != app) controller.destroy();
		}
		// Cleared so that a second startApp in the same test, as in guestRegistersThenLogsInAgain,
		// begins with an empty list.
		started.clear();
		newProcess();
	}

	static void newProcess() throws Exception {
		// openCount is private and static in ChatClientActivity. It is reached by reflection, and
		// the AtomicInteger it holds is set back to 0.
		Field openCount = ChatClientActivity.class.getDeclaredField("openCount");
		openCount.setAccessible(true);
		((AtomicInteger) openCount.get(null)).set(0);
		// The old client is disconnected before the static field is dropped, so no earlier
		// connection stays open on the server.
		if (ChatClientActivity.chatClient != null) ChatClientActivity.chatClient.getConnection().disConnect();
		ChatClientActivity.chatClient = null;
	}

	/** Another user on a client of its own, with the given games installed. */
	Client user(String name, final String... games) throws Exception {
		Client other = client(games);
		// Every user made this way has the password "secret1", which the login screen test types
		// in later.
		other.getUserStateManager().registe(name, "secret1");
		other.getUserStateManager().login(name, "secret1", Client.commandOperate);
		// Login is asynchronous. The nickname update is sent only after the server has accepted
		// the login.
		until(() -> other.isLoginServer());
		// Sets the nickname to the user name, so lists and titles show the given name, such as
		// "Carol".
		other.getUserStateManager().updateNickName(name, null);
		until(() -> name.equals(other.getUserStateManager().getUser().getNickname()));
		return other;
	}

	/** A client of its own, connected, with the given games installed. */
	Client client(final String... games) throws Exception {
		// The override reports exactly the package names passed in, as a fresh list on each call,
		// instead of asking the device.
		final Client other = new Client("PC_Console", new URI("ws://chat.example:9000")) {
			@Override
			public void getInstalledApp(Consumer<ArrayList<String>> callBack) {
				callBack.accept(new ArrayList<>(Arrays.asList(games)));
			}
		};
		// Recorded before connecting, so that endApp disconnects it even if a later wait fails.
		others.add(other);
		// Reads return null and writes do nothing, so this client's chats exist only in memory and
		// on the server.
		other.getChatLogManager().setNativeDataLoader(new ChatLogManager.NativeReaderWriter() { // keeps no chats
			public List<PersonalChatData> readPData(String me, String other) { return null; }
			public List<GroupChatData> readGData(String me, String group) { return null; }
			public void writePData(String other, List<PersonalChatData> chats) { }
			public void writeGData(String group, List<GroupChatData> chats) { }
		});
		// With auto-login off, client() alone gives a connected client that has not logged in;
		// user() decides when the client logs in and as whom.
		other.setAutoLogin(false);
		other.getConnection().connect();
		until(() -> other.getConnection().connIsOpen());
		return other;
	}

	/**
	 * The server's id for the user, available once the client has logged in.
	 */
	static String id(Client client) {
		return client.getUserStateManager().getUserId();
	}

	static FriendManager.Friend friend(Client client, Client other) {
		// Null when the other user is not in this client's friend list.
		return client.getFriendManager().findFriend(id(other));
	}

	static boolean friends(Client client, Client other) {
		FriendManager.Friend friend = friend(client, other);
		// A friend counts only once the relation exists and is acked. A pending request alone
		// gives false.
		return friend != null && friend.relation != null && friend.relation.isAcked();
	}

	/** The other user asks the app's user to be friends, and the app's user agrees. */
	void befriend(Client other) throws Exception {
		// The request comes from the other client. The app's client first sees a friend entry, and
		// the relation on it appears later.
		other.getFriendManager().makeFriend(id(client), "hi");
		until(() -> friend(client, other) != null && friend(client, other).relation != null);
		// Accepts the request with 0 as the second argument. Both sides are then polled, because
		// each learns of the ack separately.
		client.getFriendManager().handleMakeFriendReq(friend(client, other).relation, 0);
		until(() -> friends(client, other) && friends(other, client));
	}

	static void until(Callable<Boolean> done) throws Exception {
		// Checks up to 300 times, calling AppStart.run(50) between checks. The final assertTrue
		// checks once more, so a condition that turns true on the last run still passes, and one
		// that stays false fails the test instead of returning quietly.
		for (int i = 0; i < 300 && !done.call(); i++) AppStart.run(50);
		assertTrue(done.call());
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume before the controller is
		// recorded.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The activity that the given one starts next, started as Android would. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T follow(Activity from) throws Exception {
		// Waits, because some screens start the next one only after a server reply.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so the next follow on the same
		// screen sees the intent after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is looked up from the intent's component name, so the exact subclass named
		// there is built.
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Starts the app; its chat client logs in on connect. */
	void startApp() throws Exception {
		app = start(MainActivity.class, null);
		// This is the client that App_ holds. The test waits for the login that happens on
		// connect.
		client = App_.getInstance().getChatClient();
		until(() -> client.isLoginServer());
	}

	/** The chat home, as the menu's chat button opens it. */
	MainActivity_ home() throws Exception {
		startApp();
		// A second MainActivity_ is built from the intent the menu's chat button sends, without
		// tapping the menu.
		return start(MainActivity_.class, MainActivity_.intent(app).get());
	}

	/** Writes what the screen's window shows to target/screens/chat_NAME.png. */
	static void shot(Activity screen, String name) throws Exception {
		shot(screen.getWindow().getDecorView(), name);
	}

	static void shot(View view, String name) throws Exception {
		// Runs the app first so that pending layout and drawing finish. A view with zero width or
		// height would make Bitmap.createBitmap throw.
		AppStart.run(600);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		AppStart.save(bitmap, "chat_" + name + ".png");
	}

	/** A portrait saved as the editor saves it: the menu's chat button needs one. */
	static void savePortrait(Activity activity) throws Exception {
		// A 64 by 64 image in a single colour. The same PNG bytes are written to both paths.
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		// One path comes from PortraitScreen.updateGameDefault and the other from
		// Portrait.getFullSavePath, both with indices 0 and 0.
		for (String path : new String[] { PortraitScreen.updateGameDefault(activity, 0, 0), Portrait.getFullSavePath(0, 0) }) {
			// The parent directories may not exist yet on a fresh run.
			new File(path).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(path)) {
				// PNG is lossless, so the quality argument of 100 does not change the bytes.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/**
	 * Starts through AppStart on a display, so the taps below reach the main view at pixel
	 * positions on the 480 by 800 mdpi screen.
	 */
	@Test
	public void chatButtonOpensTheChatHome() throws Exception {
		app = AppStart.start(); // on a display, up to the menu
		client = App_.getInstance().getChatClient();
		until(() -> client.isLoginServer());
		savePortrait(app);
		AppStart.tap(app.mainView, 240, 400); // past the first-run tutorial
		AppStart.tap(app.mainView, 360, 440); // the chat button
		MainActivity_ home = follow(app);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// The chat home has two pages.
		assertEquals(2, pager.getAdapter().getCount());
		ListView games = (ListView) home.findViewById(R.id.group_list);
		// The list of three recommended games fills in asynchronously.
		until(() -> games.getCount() == 3);
		shot(home, "home");

		// Each button's screen is followed straight after its click, so each follow takes the
		// intent from that click.
		home.findViewById(R.id.button_contacts).performClick();
		assertTrue(follow(home) instanceof FriendListActivity_);
		home.findViewById(R.id.button_recommend).performClick();
		assertTrue(follow(home) instanceof NotifiesActivity_);

		// the recommended games are listed to join; a tap joins one and opens its forum
		games.performItemClick(null, 0, 0);
		// Row 0 opens the first game's forum, and its title is shown in upper case.
		GroupChatActivity_ forum = follow(home);
		TextView title = (TextView) forum.findViewById(R.id.title_text);
		assertEquals("DOODLE JUMP", title.getText().toString());
		// The join goes to the server, and the joined list grows to one only after the server
		// replies.
		until(() -> client.getGroupManager().getJoinedGroupList().length == 1);
	}

	@Test
	public void guestRegistersThenLogsInAgain() throws Exception {
		startApp();
		// A guest gets a generated nickname, which must appear in the english_names asset with a
		// space before it.
		String name = client.getUserStateManager().getUser().getNickname();
		assertTrue(name, new String(Files.readAllBytes(Paths.get("src/main/assets/english_names"))).contains(" " + name));
		String userId = id(client);
		// The account outlives the reset of the process state, so the second start logs in with
		// the same id.
		endProcess();
		startApp(); // with the account kept from the first start
		assertEquals(userId, id(client));
	}

	/**
	 * At 300 dp tall, only part of the contact list fits on screen, which the visible-position
	 * checks rely on.
	 */
	@Test
	@Config(qualifiers = "w480dp-h300dp-mdpi")
	public void contactsAreListedByLetterAndSearched() throws Exception {
		MainActivity_ home = home();
		// Each name gets its own client and is befriended in turn. The list is still ordered by
		// name, not by the order of befriending.
		for (String name : new String[] { "Carol", "Bob", "Bill" }) befriend(user(name));
		home.findViewById(R.id.button_contacts).performClick();
		FriendListActivity_ contacts = follow(home);
		ListView list = (ListView) contacts.findViewById(R.id.friendList);
		// A letter heads each group and an empty row ends it: "B", Bill, "", Bob, "C", Carol, ""
		// gives seven rows, index 0 to 6.
		assertEquals(Arrays.asList("B", "Bill", "", "Bob", "C", "Carol", ""), rows(list));
		shot(contacts, "contacts");
		assertEquals(4, list.getLastVisiblePosition()); // a short screen: Carol is below
		((TextView) contacts.findViewById(R.id.search_textbox)).setText("car");
		AppStart.run(100);
		// After "car" is typed, the last visible index becomes 6.
		assertEquals(6, list.getLastVisiblePosition());
	}

	/**
	 * Users appear by nickname and every other row by its toString, which gives the letter and
	 * empty rows checked above.
	 */
	static ArrayList<String> rows(ListView list) {
		ArrayList<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			rows.add(row instanceof User ? ((User) row).getNickname() : row.toString());
		}
		return rows;
	}

	@Test
	public void profileShowsGamesAndOpensTheChat() throws Exception {
		MainActivity_ home = home();
		// Carol's client reports three packages, but the profile's game list is expected to show
		// only two rows.
		befriend(user("Carol", "com.example.spacejump", "com.example.birdgame", "org.other.app"));
		home.findViewById(R.id.button_contacts).performClick();
		FriendListActivity_ contacts = follow(home);
		ListView list = (ListView) contacts.findViewById(R.id.friendList);
		// Child 1 is the first user row, because child 0 is the "C" header.
		list.getChildAt(1).performClick();
		FriendInfoActivity_ profile = follow(contacts);
		assertEquals("Carol", ((TextView) profile.findViewById(R.id.friend_nick_name)).getText().toString());
		assertEquals(2, ((ViewGroup) profile.findViewById(R.id.game_installed_list)).getChildCount());
		assertEquals(View.GONE, profile.findViewById(R.id.title_detail).getVisibility()); // a friend already
		shot(profile, "profile");
		profile.findViewById(R.id.button_send_msg).performClick();
		PersonalChatActivity_ chat = follow(profile);
		// The chat title shows the friend's nickname in upper case.
		assertEquals("CAROL", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void friendRequestReachesTheOtherUser() throws Exception {
		// Dave is created before the home screen, and the recommendation list then holds exactly
		// one row.
		Client dave = user("Dave");
		MainActivity_ home = home();
		home.findViewById(R.id.button_recommend).performClick();
		NotifiesActivity_ notifies = follow(home);
		ListView list = (ListView) notifies.findViewById(R.id.notification_list);
		until(() -> list.getCount() == 1);
		list.getChildAt(0).findViewById(R.id.button_add).performClick();
		FriendReqActivity_ request = follow(notifies);
		((TextView) request.findViewById(R.id.edit_box)).setText("Hello Dave");
		// On this screen, title_detail sends the request. The typed message reaches Dave's client
		// with it.
		request.findViewById(R.id.title_detail).performClick();
		until(() -> friend(dave, client) != null);
		assertEquals("Hello Dave", friend(dave, client).relation.userRelMsgGo.getVerifyMessage());
	}

	@Test
	public void friendRequestScreenClosesForAFriendOrAnAsker() throws Exception {
		MainActivity_ home = home();
		Client carol = user("Carol");
		befriend(carol);
		// The request screen opened for someone who is already a friend finishes at once and shows
		// a toast.
		FriendReqActivity.open(home, friend(client, carol).user, 1);
		assertTrue(follow(home).isFinishing());
		assertEquals("you are friend now.", toast());

		Client dave = user("Dave");
		dave.getFriendManager().makeFriend(id(client), "hi"); // asked first by the other side
		until(() -> friend(client, dave) != null && friend(client, dave).relation != null);
		// Dave now has a pending request to the app's user, so the screen finishes with a
		// different toast.
		FriendReqActivity.open(home, friend(client, dave).user, 1);
		assertTrue(follow(home).isFinishing());
		assertEquals("The user is asking to be your friend.", toast());
	}

	@Test
	public void acceptedRequestMakesBothFriends() throws Exception {
		MainActivity_ home = home();
		Client erin = user("Erin");
		// The request is sent before the notifications screen opens. The list shows it once the
		// server has passed it on.
		erin.getFriendManager().makeFriend(id(client), "I'm Erin");
		home.findViewById(R.id.button_recommend).performClick();
		NotifiesActivity_ notifies = follow(home);
		ListView list = (ListView) notifies.findViewById(R.id.notification_list);
		// Waits for both the adapter count and the laid-out children, because getChildAt(0) needs
		// an actual row view.
		until(() -> list.getCount() == 1 && list.getChildCount() == 1);
		shot(notifies, "requests");
		list.getChildAt(0).findViewById(R.id.button_accept).performClick();
		NotifyActivity_ notify = follow(notifies);
		// The notify screen shows the message that Erin sent with her request.
		assertEquals("I'm Erin", ((TextView) notify.findViewById(R.id.vertify_words)).getText().toString());
		notify.findViewById(R.id.vertify_button).performClick();
		until(() -> friends(client, erin) && friends(erin, client));
	}

	static ChatContent text(String text) {
		// Only the text content is set.
		ChatContent content = new ChatContent();
		content.setTextContent(text);
		return content;
	}

	/** The chat texts a chat screen lists, in order. */
	static ArrayList<String> texts(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatDataList);
		ArrayList<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Rows of any other type are skipped, so only chat texts are returned.
			if (row instanceof PersonalChatData) texts.add(((PersonalChatData) row).getChatContent().getTextContent());
			if (row instanceof GroupChatData) texts.add(((GroupChatData) row).getChatContent().getTextContent());
		}
		return texts;
	}

	static String last(ArrayList<String> texts) {
		// Returning null for an empty list lets until compare with equals instead of failing on an
		// index.
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	/** A finger pulls the view down from its top. */
	static void pull(View view) throws Exception {
		// All three events share one down time, so they form a single gesture: the finger goes
		// down at x 100, y 10 and moves to y 300.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		// Gives the list time to load older chats after the pull.
		AppStart.run(600);
	}

	@Test
	public void aChatWithSomeoneWhoIsNoFriendClosesAtOnce() throws Exception {
		MainActivity_ home = home();
		Client dave = user("Dave");
		// Dave is not a friend, so the screen finishes during setup.
		PersonalChatActivity_ chat = start(PersonalChatActivity_.class,
				PersonalChatActivity_.intent(home).extra(PersonalChatActivity.PERSONAL_CHAT_ACTIVITY_PARA, id(dave)).get());
		assertTrue(chat.isFinishing());
	}

	@Test
	public void personalChatBothWaysKeptInTheStore() throws Exception {
		MainActivity_ home = home();
		Client carol = user("Carol");
		befriend(carol);
		// Carol sends 35 chats, all before the chat screen opens.
		for (int i = 1; i <= 35; i++) carol.getChatLogManager().postPersonalChat(id(client), text("old " + i));
		until(() -> carol.getChatLogManager().getOrCreatePersonalChats(id(client)).getChatLogCount() == 35);
		PersonalChatActivity_ chat = start(PersonalChatActivity_.class,
				PersonalChatActivity_.intent(home).extra(PersonalChatActivity.PERSONAL_CHAT_ACTIVITY_PARA, id(carol)).get());
		// The screen loads the latest 30, so the first one shown is "old 6": 35 minus 30 leaves
		// old 1 to old 5 unloaded.
		until(() -> texts(chat).size() == 30); // the latest 30
		assertEquals("old 6", texts(chat).get(0));
		AppStart.run(1500);
		((ListView) chat.findViewById(R.id.chatDataList)).setSelection(0); // scrolled up to the top
		AppStart.run(100);
		pull(chat.findViewById(R.id.chatDataListWraper)); // 10 more
		// The pull brings in the five older chats that were left, so 30 plus 5 gives all 35.
		assertEquals(35, texts(chat).size());

		((TextView) chat.findViewById(R.id.inputEditorBox)).setText("hello Carol");
		chat.findViewById(R.id.btn_send).performClick();
		// Carol's count reaches 36 once the app's message arrives.
		until(() -> carol.getChatLogManager().getOrCreatePersonalChats(id(client)).getChatLogCount() == 36);
		carol.getChatLogManager().postPersonalChat(id(client), text("hi back"));
		until(() -> "hi back".equals(last(texts(chat))));
		// Index 35, right after the 35 old chats, holds the app's message, and "hi back" follows
		// it.
		assertEquals("hello Carol", texts(chat).get(35));
		shot(chat, "personal");
		String key = PersonalChatData.genQuickFindKey(id(client), id(carol));
		// The app's own database holds all 37 chats for this pair under the key built from both
		// ids: 35 old ones, the app's message and the reply.
		until(() -> app.getHelper().getPersonalDataDao().queryBuilder().where().eq("quickFindKey", key).countOf() == 37);
	}

	@Test
	public void forumChatBothWays() throws Exception {
		MainActivity_ home = home();
		Client carol = user("Carol");
		// Carol joins the game's group, with null as the first argument.
		carol.getGroupManager().joinInGameDiscuss(null, "com.example.birdgame");
		ListView games = (ListView) home.findViewById(R.id.group_list);
		until(() -> games.getCount() == 3);
		games.performItemClick(null, 1, 0); // Bird Game
		GroupChatActivity_ forum = follow(home);
		((TextView) forum.findViewById(R.id.inputEditorBox)).setText("anyone flying?");
		forum.findViewById(R.id.send).performClick();
		// Messages are addressed by the group's foreign id, which both clients use.
		String group = client.getGroupManager().getGroup("com.example.birdgame").group.getForeignId();
		until(() -> "anyone flying?".equals(carol.getChatLogManager().getOrCreateGroupChats(group).getRecentTextChat()));
		carol.getChatLogManager().postGroupChat(group, text("me!"));
		until(() -> Arrays.asList("anyone flying?", "me!").equals(texts(forum)));
		ListView list = (ListView) forum.findViewById(R.id.chatDataList);
		// Waits until the last drawn row is Carol's, with the sender shown as "Carol:".
		until(() -> "Carol:".equals(((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.sender_name)).getText().toString()));
		shot(forum, "forum");
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.avatar).performClick(); // not a friend yet
		FriendInfoActivity_ profile = follow(forum);
		until(() -> "Carol".equals(((TextView) profile.findViewById(R.id.friend_nick_name)).getText().toString()));
		// The send button is hidden for someone who is not a friend yet. Here title_detail is the
		// "+" that opens the request screen.
		assertEquals(View.GONE, profile.findViewById(R.id.button_send_msg).getVisibility());
		profile.findViewById(R.id.title_detail).performClick(); // "+"
		assertTrue(follow(profile) instanceof FriendReqActivity_);
	}

	static void install(String packageName) {
		// Only the package name is set before the package is installed into the shadow package
		// manager.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void mePageShowsRecentChatsAndGamesAndLogsOut() throws Exception {
		// Installed before the home screen opens, so the ME page's game list includes it.
		install("com.example.spacejump");
		MainActivity_ home = home();
		Client carol = user("Carol");
		befriend(carol);
		carol.getChatLogManager().postPersonalChat(id(client), text("hi"));
		// Waits until getRecentChats(null) holds the one chat with Carol.
		until(() -> client.getChatLogManager().getRecentChats(null).size() == 1);
		home.findViewById(R.id.tab_me).performClick();
		AppStart.run(100);
		assertEquals(client.getUserStateManager().getUser().getNickname(), ((TextView) home.findViewById(R.id.NickName)).getText().toString());
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.chat_history_list)).getChildCount());
		// Only the one installed package is listed.
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.game_installed_list)).getChildCount());
		shot(home, "me");
		home.findViewById(R.id.button_logout).performClick();
		assertTrue(follow(home) instanceof LoginActivity_);
		// Logging out ends the client's login, not just the screen.
		assertFalse(client.isLoginServer());
	}

	/** The login screen, as logging out on the ME page opens it. */
	LoginActivity_ loginScreen() throws Exception {
		MainActivity_ home = home();
		home.findViewById(R.id.tab_me).performClick();
		home.findViewById(R.id.button_logout).performClick();
		return follow(home);
	}

	/** Taps a login button; the login screen goes back to the chat home once logged in. */
	void logIn(LoginActivity_ login, int button) throws Exception {
		// Waits for the client's connection to reopen after the logout before a button is tapped.
		until(() -> client.getConnection().connIsOpen());
		login.findViewById(button).performClick();
		// The login screen finishes once the login succeeds.
		until(() -> client.isLoginServer() && login.isFinishing());
	}

	/** The login screen again, after logging out. */
	LoginActivity_ loginAgain() throws Exception {
		// After logOut the connection closes. The new login screen is started directly, not
		// followed.
		client.getUserStateManager().logOut(null);
		until(() -> !client.getConnection().connIsOpen() && client.getUserStateManager().getUserState() == UserState.LogOut);
		return start(LoginActivity_.class, null);
	}

	@Test
	public void loginScreenLogsInByNameFacebookOrAsGuest() throws Exception {
		LoginActivity_ login = loginScreen();
		shot(login, "login");
		// Frank is registered with "secret1" through another client, and then logs in on the app's
		// screen with the same name and password.
		user("Frank");
		((TextView) login.findViewById(R.id.login_name)).setText("Frank");
		((TextView) login.findViewById(R.id.login_password)).setText("secret1");
		logIn(login, R.id.button_login);
		assertEquals("Frank", client.getUserStateManager().getUser().getUserName());

		// The asserts below expect these values back as the user's Facebook id and nickname.
		System.setProperty("facebook.id", "4242");
		System.setProperty("facebook.name", "Gina");
		logIn(loginAgain(), R.id.button_facebook);
		assertEquals(4242, client.getUserStateManager().getUser().getFacebookId());
		assertEquals("Gina", client.getUserStateManager().getUser().getNickname());

		logIn(loginAgain(), R.id.button_guest);
		// A guest login leaves the Facebook id at 0.
		assertEquals(0, client.getUserStateManager().getUser().getFacebookId());
	}

	/** A finished screen's result, handed back to the screen that started it. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Passes the child's intent, result code and result data to the parent, as Android would
		// after the child finishes.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The text of the latest toast, plain or the app's own. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Toasts that have a custom view with toast_text are read from it. Other toasts fall back
		// to their plain text.
		TextView text = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** My profile, as the ME page opens it. */
	ModifyUserActivity_ editProfile() throws Exception {
		MainActivity_ home = home();
		home.findViewById(R.id.tab_me).performClick();
		home.findViewById(R.id.user_info).performClick();
		return follow(home);
	}

	/** Types into an input screen that the profile opened and taps its done button. */
	<T extends Activity> T input(Activity from, int editId, String text) throws Exception {
		T input = follow(from);
		((TextView) input.findViewById(editId)).setText(text);
		// On these input screens, title_detail is the done button.
		input.findViewById(R.id.title_detail).performClick();
		return input;
	}

	@Test
	public void profileEditsReachTheServer() throws Exception {
		ModifyUserActivity_ profile = editProfile();
		savePortrait(app);
		profile.findViewById(R.id.user_avatar).performClick();
		AvatarChooseActivity_ choose = follow(profile);
		// Picks the first avatar in the grid.
		choose.findViewById(R.id.row1).findViewById(R.id.col1).findViewById(R.id.user_avatar).performClick();
		back(profile, choose);
		User me = client.getUserStateManager().getUser();
		until(() -> me.getAvatarFileName() != null); // uploaded: the server named the file

		profile.findViewById(R.id.change_nick_name).performClick();
		back(profile, input(profile, R.id.edit_box, "Zed"));
		// The nickname change is awaited, while the email check below expects the change at once.
		until(() -> "Zed".equals(me.getNickname()));

		profile.findViewById(R.id.change_email).performClick();
		back(profile, input(profile, R.id.edit_box, "zed@example.com"));
		assertEquals("zed@example.com", me.getEmail());

		profile.findViewById(R.id.change_password).performClick();
		back(profile, input(profile, R.id.new_password, "secret9"));
		until(() -> "PASSWORD CHANGED SUCCESSFULLY!".equals(toast()));

		install("com.facebook.katana");
		System.setProperty("facebook.id", "888"); // the app keeps the last Facebook id it saw: the same in each test
		profile.findViewById(R.id.facebook_button).performClick();
		until(() -> me.getFacebookId() == 888);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.facebook_bound_tip).getVisibility());
		shot(profile, "my_profile");
	}

	@Test
	public void aPasswordChangeThatNeverReachedTheServerKeepsTheAccount() throws Exception {
		ModifyUserActivity_ profile = editProfile();
		String me = id(client);
		profile.findViewById(R.id.change_password).performClick();
		PasswordInputActivity_ password = input(profile, R.id.new_password, "secret9");
		client.getConnection().disConnect(); // the change is sent while the connection is down
		back(profile, password);
		until(() -> client.isLoginServer()); // the send connected again, and the app logged in again
		assertEquals(me, id(client));
	}

	@Test
	public void emailAndPasswordAreChecked() throws Exception {
		ModifyUserActivity_ profile = editProfile();
		profile.findViewById(R.id.change_email).performClick();
		// "zed@" is rejected, so the input screen stays open and shows a toast.
		assertFalse(input(profile, R.id.edit_box, "zed@").isFinishing());
		assertEquals("zed@ is not a email address.", toast());
		profile.findViewById(R.id.change_password).performClick();
		PasswordInputActivity_ password = input(profile, R.id.new_password, "abc");
		// Three characters fail the length rule, which needs at least six.
		assertEquals("AT LEAST 6 CHARACTERS", toast());
		((TextView) password.findViewById(R.id.new_password)).setText("abc-123");
		password.findViewById(R.id.title_detail).performClick();
		// "abc-123" is long enough, but the hyphen breaks the letters-and-digits rule.
		assertEquals("ONLY NUMBER, LETTER ARE ALLOWED.", toast());
		assertFalse(password.isFinishing());
	}

	@Test
	public void facebookIdOfAnotherUserIsRefused() throws Exception {
		Client ivy = user("Ivy");
		// Ivy binds 888 first, so the app's user cannot bind the same id.
		ivy.getUserStateManager().bindFacebookId(888, res -> {});
		ModifyUserActivity_ profile = editProfile();
		install("com.facebook.katana");
		System.setProperty("facebook.id", "888");
		profile.findViewById(R.id.facebook_button).performClick();
		until(() -> "THE FACEBOOK ACCOUNT BOUND ALREADY. \n YOU CAN USE THIS ACCOUNT TO LOGIN.".equals(toast()));
		// The app's user keeps the id 0, and the bind button stays visible.
		assertEquals(0, client.getUserStateManager().getUser().getFacebookId());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.facebook_button).getVisibility());
	}

	/** The disconnect dialog, once it shows, with the window focus that binds its buttons. */
	static Dialog disconnectDialog() throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.onWindowFocusChanged(true);
		return dialog;
	}

	@Test
	public void disconnectDialogReconnectsWhenTheServerIsBack() throws Exception {
		home();
		// Stopping the server drops the app's connection, and the dialog appears.
		server.stop();
		Dialog dialog = disconnectDialog();
		shot(dialog.getWindow().getDecorView(), "disconnected");
		dialog.findViewById(R.id.button_reconnect).performClick(); // the server is still down
		// After the failed attempt, the group button becomes visible.
		until(() -> dialog.findViewById(R.id.button_group).getVisibility() == View.VISIBLE);
		assertFalse(client.isLoginServer());
		// Replaces the field so that endApp stops the new server.
		server = ChatServer.launch();
		dialog.findViewById(R.id.button_reconnect).performClick();
		until(() -> !dialog.isShowing() && client.isLoginServer());
	}

	@Test
	public void loginOnAnotherDeviceIsShown() throws Exception {
		home();
		String name = client.getUserStateManager().getUser().getUserName();
		client().getUserStateManager().login(name, name, Client.commandOperate); // a guest's password is its name
		TextView tip = (TextView) disconnectDialog().findViewById(R.id.disconnect_tip);
		assertEquals("YOU HAVE LOGGED IN ON OTHER DEVICE", tip.getText().toString());
		// The first device is logged out as a result.
		assertFalse(client.isLoginServer());
	}

	@Test
	public void pushInTheBackgroundIsNotifiedAndOpensTheChat() throws Exception {
		home();
		Client carol = user("Carol");
		befriend(carol);
		for (ActivityController<?> controller : started) controller.pause().stop(); // the app goes to the background
		carol.getChatLogManager().postPersonalChat(id(client), text("are you there?"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Carol's message produces exactly one notification.
		until(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("A new message from your friend!", shadowOf(notification).getContentText());
		// The saved intent is what a tap on the notification would start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		ShowNotifyHelper helper = start(ShowNotifyHelper.class, tap);
		// ShowNotifyHelper finishes at once after asking for MainActivity.
		assertTrue(helper.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openedAppsReachTheServer() throws Exception {
		home();
		// The broadcast carries the opened app's package name to DoodleAppEventReceiver.
		Intent opened = new Intent(app, DoodleAppEventReceiver.class).putExtra(DoodleAppEventReceiver.packageNameKey, "com.example.birdgame");
		app.sendBroadcast(opened);
		AppStart.run(1000);
		ArrayList<UserBehavior> history = new ArrayList<>();
		// A history request whose reply adds every behaviour it carries to the history list.
		PullUserHistory pull = new PullUserHistory() {
			@Override
			public void onResponse(Response response) {
				// The reply is cast to PullUserHistoryRes to read its history.
				history.addAll(((PullUserHistoryRes) response).history);
			}
		};
		// Asks for the app user's own history.
		pull.userId = id(client);
		client.getConnection().send(pull);
		// A single open_app entry is expected, for the one broadcast sent.
		until(() -> history.size() == 1);
		assertEquals("com.example.birdgame", history.get(0).getBehaviorPara());
		assertEquals("open_app", history.get(0).getBehaviorType());
	}
}
