package com.belvizo.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import chatClient.client.Client;
import chatReqHandlers.ChatServer;

import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatClientActivity;
import com.belvizo.doodlechat.activitys.FriendListActivity_;
import com.belvizo.doodlechat.activitys.GroupChatActivity_;
import com.belvizo.doodlechat.activitys.MainActivity_;
import com.belvizo.doodlechat.activitys.NotifiesActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The chat screens, from the app's start, against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = AppStart.DisplaySurfaceView.class)
public class ChatScreensTest {
	ChatServer server;
	MainActivity app;
	Client client;
	final ArrayList<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = ChatServer.launch();
	}

	/** Ends what a test started; the app's own end (System.exit) would end the test run, so its process state is reset instead. */
	@After
	public void endApp() throws Exception {
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = started.get(i);
			if (!controller.get().isFinishing()) controller.pause().stop();
			if (controller.get() != app) controller.destroy();
		}
		Field openCount = ChatClientActivity.class.getDeclaredField("openCount");
		openCount.setAccessible(true);
		((AtomicInteger) openCount.get(null)).set(0);
		if (ChatClientActivity.chatClient_2 != null) ChatClientActivity.chatClient_2.getConnection().disConnect();
		ChatClientActivity.chatClient_2 = null;
		server.stop();
	}

	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) AppStart.run(50);
		assertTrue(done.call());
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The activity that the given one starts next, started as Android would. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T follow(Activity from) throws Exception {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Starts the app; its chat client logs in on connect. */
	void startApp() throws Exception {
		app = start(MainActivity.class, null);
		client = App_.getInstance().getChatClient();
		until(() -> client.isLoginServer());
	}

	/** The chat home, as the menu's chat button opens it. */
	MainActivity_ home() throws Exception {
		startApp();
		return start(MainActivity_.class, MainActivity_.intent(app).get());
	}

	/** A portrait saved as the editor saves it: the menu's chat button needs one. */
	static void savePortrait(Activity activity) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		for (String path : new String[] { PortraitScreen.updateGameDefault(activity, 0, 0), Portrait.getFullSavePath(0, 0) }) {
			new File(path).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(path)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void chatButtonOpensTheChatHome() throws Exception {
		startApp();
		savePortrait(app);
		((AppStart.Display) app.mainView.getHolder()).create();
		AppStart.run(8000);
		AppStart.tap(app.mainView, 240, 400); // past the first-run tutorial
		AppStart.tap(app.mainView, 360, 440); // the chat button
		MainActivity_ home = follow(app);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());

		home.findViewById(R.id.button_contacts).performClick();
		assertTrue(follow(home) instanceof FriendListActivity_);
		home.findViewById(R.id.button_recommend).performClick();
		assertTrue(follow(home) instanceof NotifiesActivity_);

		// the recommended games are listed to join; a tap joins one and opens its forum
		ListView games = (ListView) home.findViewById(R.id.group_list);
		until(() -> games.getCount() == 3);
		games.performItemClick(null, 0, 0);
		GroupChatActivity_ forum = follow(home);
		TextView title = (TextView) forum.findViewById(R.id.title_text);
		assertEquals("DOODLE JUMP", title.getText().toString());
		until(() -> client.getGroupManager().getJoinedGroupList().length == 1);
	}

	static void dump(View v, String indent) {
		System.out.println(indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
