package com.belvizo.avatar;

import static com.belvizo.avatar.AppStart.drag;
import static com.belvizo.avatar.AppStart.key;
import static com.belvizo.avatar.AppStart.run;
import static com.belvizo.avatar.AppStart.shot;
import static com.belvizo.avatar.AppStart.start;
import static com.belvizo.avatar.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.File;

import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.mainMenu.GameChooseScene;
import lorveRel.belvizo.avatar.ui.mainMenu.RoleChooseScene;
import lorveRel.belvizo.avatar.ui.mainMenu.SceneManager;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The avatar maker's jobs from the started app, driven as a user drives it:
 * touches at the scenes' coordinates (the display is the app's 480x800 space), keys, the soft
 * keyboard. Each test is one app start that goes through a few jobs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = AppStart.DisplaySurfaceView.class)
public class AvatarJobsTest {
	MainActivity activity;

	@After
	public void stopRendering() {
		activity.mainView.onPaused();
	}

	/** How often the ads stand-in was handed a message. */
	static int adMessages(String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Platform"))
			if (item.msg.equals("message " + message)) count++;
		return count;
	}

	/** Taps a button of the gender choice (boy 110,360; girl 368,361); returns once the editor shows. */
	PortraitScreen openEditor(float x, float y) throws InterruptedException {
		tap(activity.mainView, x, y);
		while (!(activity.mainView.getScreen() instanceof PortraitScreen)) run(100);
		run(800);
		return (PortraitScreen) activity.mainView.getScreen();
	}

	/** A sum over a screen area, to tell whether what it shows changed. */
	static long area(Bitmap bitmap, int left, int top, int right, int bottom) {
		long sum = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				sum = sum * 31 + bitmap.getPixel(x, y);
		return sum;
	}

	/** An app on the device whose activity takes the given action (if any) on a type or scheme. */
	static void install(String packageName, String activityName, String action, String data) throws Exception {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(packageName, activityName);
		packages.addActivityIfNotPresent(component);
		if (action == null) return;
		IntentFilter filter = new IntentFilter(action);
		if (data.contains("/")) filter.addDataType(data);
		else filter.addDataScheme(data);
		packages.addIntentFilterForActivity(component, filter);
	}

	/** Taps a share target; returns the package of the app the chooser offers first. */
	String share(float x, float y) throws InterruptedException {
		tap(activity.mainView, x, y);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage();
	}

	/** Saves from the editor's open menu, then leaves it with the back key. */
	void saveAndLeave() throws InterruptedException {
		tap(activity.mainView, 434, 218);
		key(activity, KeyEvent.KEYCODE_BACK);
	}

	SceneManager menu() {
		return (SceneManager) activity.mainView.getScreen();
	}

	/** Start, settings, exit and more games. */
	@Test
	public void menuWithTutorialOnceSettingsAndExit() throws Exception {
		// after the loading screen the menu asks for an interstitial, the tutorial lies over it
		activity = start();
		assertEquals(1, adMessages("9"));
		Bitmap tutorial = shot(activity);
		tap(activity.mainView, 240, 400);
		Bitmap menu = shot(activity);
		assertNotEquals(tutorial.getPixel(60, 376), menu.getPixel(60, 376));
		assertEquals(menu.getPixel(5, 400), menu.getPixel(60, 376));

		// the settings dialog switches sound and notifications, and shows the credits
		tap(activity.mainView, 423, 40);
		Bitmap settings = shot(activity);
		tap(activity.mainView, 240, 306);
		tap(activity.mainView, 240, 436);
		Bitmap switched = shot(activity);
		assertNotEquals(settings.getPixel(95, 265), switched.getPixel(95, 265));
		assertNotEquals(settings.getPixel(95, 395), switched.getPixel(95, 395));
		tap(activity.mainView, 240, 566);
		assertNotEquals(switched.getPixel(200, 530), shot(activity).getPixel(200, 530));
		tap(activity.mainView, 244, 562); // credits' back
		assertEquals(switched.getPixel(200, 530), shot(activity).getPixel(200, 530));
		tap(activity.mainView, 412, 115);

		// more games from the menu and from the exit dialog reach the ads stand-in; yes quits
		tap(activity.mainView, 240, 559);
		key(activity, KeyEvent.KEYCODE_BACK);
		assertNotEquals(menu.getPixel(239, 449), shot(activity).getPixel(239, 449));
		tap(activity.mainView, 239, 449);
		assertEquals(2, adMessages("2"));
		tap(activity.mainView, 176, 362);
		assertTrue(activity.isFinishing());

		// the next start shows no tutorial, and the settings as they were left
		activity.mainView.onPaused();
		activity = start();
		assertEquals(menu.getPixel(60, 376), shot(activity).getPixel(60, 376));
		tap(activity.mainView, 423, 40);
		Bitmap again = shot(activity);
		assertEquals(switched.getPixel(95, 265), again.getPixel(95, 265));
		assertEquals(switched.getPixel(95, 395), again.getPixel(95, 395));
	}

	/** Parts, slide bar and lessons, bubble text, save. */
	@Test
	public void editPartsWriteTheBubbleAndSave() throws Exception {
		activity = start();
		tap(activity.mainView, 240, 400); // the menu's tutorial
		tap(activity.mainView, 240, 317); // create
		openEditor(110, 360);

		// the first lesson lies over the editor until a touch
		Bitmap lesson1 = shot(activity);
		tap(activity.mainView, 240, 400);
		Bitmap editor = shot(activity);
		assertNotEquals(lesson1.getPixel(60, 376), editor.getPixel(60, 376));

		// the eyebrows' type shows the second lesson (their part moves); a cell changes them
		tap(activity.mainView, 435, 770);
		assertNotEquals(editor.getPixel(60, 376), shot(activity).getPixel(60, 376));
		tap(activity.mainView, 192, 530);
		Bitmap brows = shot(activity);
		assertEquals(editor.getPixel(60, 376), brows.getPixel(60, 376));
		assertNotEquals(editor.getPixel(240, 181), brows.getPixel(240, 181));

		// the slide bar moves them down; the lesson does not come back
		drag(activity.mainView, 445, 229, 445, 290);
		Bitmap moved = shot(activity);
		assertNotEquals(brows.getPixel(240, 181), moved.getPixel(240, 181));
		assertEquals(brows.getPixel(240, 181), moved.getPixel(240, 237));
		tap(activity.mainView, 435, 518);
		tap(activity.mainView, 435, 770);
		assertEquals(moved.getPixel(60, 376), shot(activity).getPixel(60, 376));

		// a bubble from the bubble type, its text typed through the soft keyboard
		for (int i = 0; i < 3; i++) drag(activity.mainView, 435, 760, 435, 480);
		tap(activity.mainView, 435, 648);
		tap(activity.mainView, 192, 530);
		View field = activity.findViewById(R.id.editText1);
		assertEquals(View.VISIBLE, ((View) field.getParent()).getVisibility());
		Bitmap bubble = shot(activity);
		InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
		keyboard.commitText("hello bubble world", 1);
		keyboard.performEditorAction(EditorInfo.IME_ACTION_DONE);
		run(500);
		assertNotEquals(area(bubble, 48, 38, 182, 170), area(shot(activity), 48, 38, 182, 170));

		// the menu's save writes the portrait and its game sprite, and the choices
		tap(activity.mainView, 435, 50);
		tap(activity.mainView, 434, 218);
		File album = new File(Environment.getExternalStorageDirectory(), "LorveRel");
		assertTrue(new File(album, "lorveRelM0.jpg").exists());
		assertTrue(new File(album, "lorveRelM_forGame_0.png").exists());
		SharedPreferences choices = activity.getSharedPreferences("PortraitActivity", 0);
		assertEquals(1, choices.getInt("roundCountBoy", 0));
		assertEquals(1, choices.getInt("version_1_0_0_4", 0)); // eyebrows, cell 1
		assertTrue(choices.getFloat("version_1_0_0_EyeBrow", 0) > 0);
		assertEquals("hello bubble world", choices.getString("version_1_0_0_Bubble_bubbleContent", "").trim());
		assertTrue(ShadowLog.getLogsForTag("debugToast").stream().anyMatch(item -> item.msg.equals("begin to set success")));
	}

	/** The nine share targets, the back and rate dialogs. */
	@Test
	public void leavingAsksToShareTargetsSendAndSecondExitAsksToRate() throws Exception {
		String[] apps = { "com.android.mms", "com.example.mail", "com.twitter.android", "com.tumblr",
				"com.instagram.android", "com.whatsapp", "jp.naver.line.android", "com.yahoo.flickr" };
		for (String app : apps)
			install(app, (app.equals("com.android.mms") ? "com.android.mms.ui" : app) + ".Send", Intent.ACTION_SEND,
					app.equals("com.example.mail") ? "message/rfc822" : "image/jpeg");
		install("com.facebook.katana", "com.facebook.katana.Login", null, null);
		install("com.android.vending", "com.android.vending.Store", Intent.ACTION_VIEW, "market");

		activity = start();
		tap(activity.mainView, 240, 400); // the menu's tutorial
		tap(activity.mainView, 240, 317); // create
		PortraitScreen editor = openEditor(110, 360);
		tap(activity.mainView, 240, 400); // the first lesson
		tap(activity.mainView, 67, 530); // a face

		// back with an unshared change asks to share first
		Bitmap edited = shot(activity);
		key(activity, KeyEvent.KEYCODE_BACK);
		assertNotEquals(edited.getPixel(30, 130), shot(activity).getPixel(30, 130));
		tap(activity.mainView, 238, 384);

		// each target saves the portrait and sends it to its app; Facebook through its SDK
		assertEquals("com.android.mms", share(128, 208));
		assertEquals("com.example.mail", share(242, 208));
		tap(activity.mainView, 356, 208);
		assertEquals("Share portrait successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("com.twitter.android", share(128, 340));
		assertEquals("com.tumblr", share(242, 340));
		assertEquals("com.instagram.android", share(356, 340));
		assertEquals("com.whatsapp", share(128, 472));
		assertEquals("jp.naver.line.android", share(242, 472));
		assertEquals("com.yahoo.flickr", share(356, 472));
		tap(activity.mainView, 427, 124); // close

		// once shared, back leaves; the second leave asks for a rating, which opens the market
		key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.mainView.getScreen() instanceof SceneManager);
		tap(activity.mainView, 240, 317);
		assertNotEquals(editor, openEditor(110, 360));
		assertEquals(edited.getPixel(50, 376), shot(activity).getPixel(50, 376)); // no first lesson again
		key(activity, KeyEvent.KEYCODE_BACK);
		tap(activity.mainView, 239, 502);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.belvizo.avatar", market.getDataString());
		assertTrue(activity.isRateHappened());
	}

	/** Album tabs, edit and play, create tip, games hub, game avatar. */
	@Test
	public void albumTabsEditAndPlayThenPickTheGameAvatar() throws Exception {
		// with nothing saved the games button offers to create a portrait
		activity = start();
		tap(activity.mainView, 240, 400); // the menu's tutorial
		Bitmap before = shot(activity);
		tap(activity.mainView, 120, 440);
		assertNotEquals(before.getPixel(240, 443), shot(activity).getPixel(240, 443));
		tap(activity.mainView, 240, 443); // create

		// a girl with other hair, then a boy, both saved
		openEditor(368, 361);
		tap(activity.mainView, 240, 400); // the first lesson
		tap(activity.mainView, 435, 648);
		tap(activity.mainView, 192, 620);
		Bitmap girl = shot(activity);
		tap(activity.mainView, 435, 50); // the menu
		saveAndLeave();
		tap(activity.mainView, 238, 535); // leave unshared
		openEditor(110, 360);
		saveAndLeave();
		tap(activity.mainView, 414, 121); // the rate dialog of the second leave

		// the album opens on the boys' tab, the girls' tab shows hers; edit reopens her slot
		tap(activity.mainView, 360, 712);
		Bitmap boys = shot(activity);
		tap(activity.mainView, 205, 103);
		Bitmap girls = shot(activity);
		assertNotEquals(area(boys, 49, 169, 195, 315), area(girls, 49, 169, 195, 315));
		assertEquals(girls.getPixel(120, 450), girls.getPixel(330, 245)); // empty slots
		tap(activity.mainView, 120, 245);
		PortraitScreen editor = openEditor(153, 496);
		assertEquals(1, editor.getPortrait().getGender());
		assertEquals(area(girl, 0, 0, 380, 474), area(shot(activity), 0, 0, 380, 474));
		key(activity, KeyEvent.KEYCODE_BACK);

		// play makes her the game avatar and opens the games hub
		tap(activity.mainView, 120, 245);
		tap(activity.mainView, 320, 496);
		assertTrue(menu().getScene(0) instanceof GameChooseScene);
		assertEquals(Portrait.getFullSavePathForGame(1, 0), PortraitScreen.getGameDefault(activity, true));

		// the hub's portrait opens the role choice; the boy's photo becomes the game avatar
		Bitmap hub = shot(activity);
		tap(activity.mainView, 238, 130);
		assertTrue(menu().getScene(0) instanceof RoleChooseScene);
		tap(activity.mainView, 231, 251);
		assertTrue(menu().getScene(0) instanceof GameChooseScene);
		assertEquals(Portrait.getFullSavePathForGame(0, 0), PortraitScreen.getGameDefault(activity, true));
		assertNotEquals(area(hub, 162, 56, 314, 204), area(shot(activity), 162, 56, 314, 204));
	}
}
