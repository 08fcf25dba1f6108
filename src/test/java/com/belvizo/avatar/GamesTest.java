package com.belvizo.avatar;

import static com.belvizo.avatar.AppStart.run;
import static com.belvizo.avatar.AppStart.save;
import static com.belvizo.avatar.AppStart.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import lorveRel.belvizo.avatar.birdGame.BirdGameScene;
import lorveRel.belvizo.avatar.doodleJump.DoodleJumpScene;
import lorveRel.belvizo.avatar.doodleJump.Person;
import lorveRel.belvizo.avatar.doodleJump.Platform;
import lorveRel.belvizo.avatar.gameSpaceJump.GameScene;
import lorveRel.belvizo.avatar.gameSpaceJump.SpaceJumpScene;
import lorveRel.belvizo.avatar.gameSpaceJump.TransPlanet;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.avatar.ui.Text;
import lorveRel.belvizo.avatar.ui.mainMenu.GameChooseScene;
import lorveRel.belvizo.avatar.ui.mainMenu.SceneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The three games, started from the games hub of the running app with the portrait saved in the
 * editor as the player, played by taps and tilt; writes target/screens/ of each game in play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = AppStart.DisplaySurfaceView.class)
public class GamesTest {
	MainActivity activity;
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/**
	 * Starts the app on a phone with an SD card and a tilt sensor, saves a boy's portrait, and
	 * opens a game by its button in the games hub.
	 */
	<T extends GameScene> T startGame(Class<T> type, float x, float y) throws Exception {
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		activity = AppStart.start();
		tap(240, 400, 300); // away with the tutorial
		tap(240, 317, 300); // create
		tap(114, 365, 300); // boy: the editor loads
		until(() -> activity.mainView.getScreen() instanceof PortraitScreen);
		tap(240, 400, 300); // away with the editor's lesson
		tap(433, 218, 300); // save
		tap(433, 133, 300); // back to the gender choice
		tap(120, 712, 300); // back to the menu
		tap(120, 440, 0); // games
		until(() -> top() instanceof GameChooseScene);
		tap(x, y, 0);
		until(() -> type.isInstance(top()));
		run(1000);
		return type.cast(top());
	}

	/** The app's render thread ends: the tests after this one run without it. */
	@After
	public void stop() {
		if (activity != null) activity.mainView.onPaused();
	}

	/** A finger's quick tap at a point of the screen, once the screen takes touches, then a wait. */
	void tap(float x, float y, long wait) throws InterruptedException {
		while (activity.mainView.getScreen().isIgnoreTouch()) run(50);
		long now = SystemClock.uptimeMillis();
		activity.mainView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.mainView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
		if (wait > 100) run(wait); else Thread.sleep(wait);
	}

	/** Runs the app until the condition holds, 10 s at most. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			Thread.sleep(5);
		}
	}

	Scene top() {
		return ((SceneManager) activity.mainView.getScreen()).getScene(0);
	}

	/** The phone tilted: the accelerometer reads x (to the right), 0, 9.8. */
	void tilt(float x) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).setTimestamp(System.nanoTime()).build());
	}

	SharedPreferences prefs() {
		return activity.getPreferences(Context.MODE_PRIVATE);
	}

	/** Whether the end dialog's new-record badge stands at (x, y) over the dialog's ground. */
	boolean newRecordShown(int x, int y) {
		Bitmap shot = shot(activity);
		return shot.getPixel(x, y) != shot.getPixel(x - 35, y);
	}

	int interstitials() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Platform")) {
			if (item.msg.equals("message 9")) count++;
		}
		return count;
	}

	/** Taps the planet of a row, or beside it, once the planets stand still. */
	void hop(SpaceJumpScene game, int row, boolean beside) throws InterruptedException {
		until(() -> ((SpaceJumpScene.MoveObjects) game.getPlanet(row).getParent()).moveVel == 0);
		Vector2 center = new Vector2(60, 100);
		game.getPlanet(row).localToScreen(center);
		int dx = beside ? (((TransPlanet) game.getPlanet(row)).getColumnIndex() < 2 ? 120 : -120) : 0;
		tap(center.x + dx, center.y, row == 0 ? 400 : 50); // the first hop starts the clock on landing
	}

	@Test
	public void spaceJump() throws Exception {
		SpaceJumpScene game = startGame(SpaceJumpScene.class, 136, 396); // the moon
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(twitter);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(twitter, new IntentFilter(Intent.ACTION_SEND, "image/jpeg"));
		int ads = interstitials();

		// the astronaut wears the saved portrait
		Bitmap player = BitmapFactory.decodeFile(game.leadingRoleFullPath);
		Bitmap portrait = BitmapFactory.decodeFile(PortraitScreen.getGameDefault(activity, true));
		int face = player.getPixel(45, 50), photo = portrait.getPixel(portrait.getWidth() / 2, portrait.getHeight() / 2);
		assertTrue(Math.abs(Color.red(face) - Color.red(photo)) + Math.abs(Color.blue(face) - Color.blue(photo)) < 30);

		// a tap beside the next planet loses, and a loss keeps no time
		hop(game, 0, false);
		assertEquals(GameScene.GAMERUNNING, game.getGameState());
		hop(game, 1, true);
		run(1500);
		assertEquals(GameScene.GAMEFAILED, game.getGameState());
		assertEquals(-1, prefs().getFloat(SpaceJumpScene.prefKey, -1), 0);

		tap(357, 497, 100); // retry
		for (int row = 0; row < 50; row++) {
			hop(game, row, false);
			if (row == 6) save(shot(activity), "spacejump.png");
		}
		run(2000); // on to the end planet, and the result
		assertEquals(GameScene.GAMESUCCESS, game.getGameState());
		float time = game.getGameDuration();
		assertTrue(time > 1);
		assertEquals(time, prefs().getFloat(SpaceJumpScene.prefKey, -1), 0);
		assertTrue(newRecordShown(121, 383));

		// the result's screenshot goes to the app the player picks
		tap(128, 497, 100); // share
		tap(128, 340, 300); // twitter
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", send.getPackage());
		assertEquals(activity.mainView.getSaveRes(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		tap(427, 124, 100); // close

		// a later loss leaves the best time; one of three endings asks for an interstitial
		tap(357, 497, 100); // retry
		hop(game, 0, false);
		hop(game, 1, true);
		run(2000);
		assertEquals(time, prefs().getFloat(SpaceJumpScene.prefKey, -1), 0);
		assertFalse(newRecordShown(121, 383));
		assertEquals(1, interstitials() - ads);
		tap(243, 497, 0); // back
		until(() -> top() instanceof GameChooseScene);
		assertTrue(top() instanceof GameChooseScene);
	}

	/** Flaps through the totems' gaps until the score reads the given number, then lets the bird fall. */
	void fly(BirdGameScene game, String score) throws Exception {
		Group world = (Group) game.getChildren().get(1);
		Actor bird = world.getChildren().get(3);
		Field gapTop = BirdGameScene.TotemPair.class.getDeclaredField("passTopHeight");
		gapTop.setAccessible(true);
		tap(240, 400, 100); // the first tap starts the flight
		long flapped = 0, end = System.currentTimeMillis() + 60000;
		boolean shot = false;
		while (game.getGameState() == GameScene.GAMERUNNING && System.currentTimeMillis() < end) {
			Actor next = null; // the totem ahead
			for (int i = 0; i < 3; i++) {
				Actor totem = world.getChildren().get(i);
				if (totem.getX() + 63 > bird.getX() + 36 && (next == null || totem.getX() < next.getX())) next = totem;
			}
			String shown = ((Text) game.getChildren().get(6)).getText();
			if (!shown.equals(score) && bird.getY() > gapTop.getFloat(next) + 119
					&& System.currentTimeMillis() - flapped > 100) {
				tap(240, 400, 0);
				flapped = System.currentTimeMillis();
			}
			if (shown.equals("1") && score.equals("2") && !shot) save(shot(activity), "birdgame.png");
			shot |= shown.equals("1");
			Thread.sleep(5);
		}
		run(2000); // the result
	}

	@Test
	public void birdGame() throws Exception {
		BirdGameScene game = startGame(BirdGameScene.class, 343, 396); // the forest

		// passing two gaps scores 2, and the fall to the floor ends the game with that record
		fly(game, "2");
		assertEquals(GameScene.GAMEFAILED, game.getGameState());
		assertEquals(2, prefs().getInt("BirdGameRecord", -1));
		assertTrue(newRecordShown(123, 469));

		// a fall before the first totem leaves the better record
		tap(351, 613, 100); // retry
		fly(game, "0");
		assertEquals(GameScene.GAMEFAILED, game.getGameState());
		assertEquals(2, prefs().getInt("BirdGameRecord", -1));
		assertFalse(newRecordShown(123, 469));
	}

	/** Tilts the jumper from platform to platform up to the given height, then off them all. */
	void climb(DoodleJumpScene game, int height) throws Exception {
		Group world = (Group) game.getChildren().get(1);
		Text score = (Text) game.getChildren().get(2);
		Person person = null;
		for (Actor a : world.getChildren()) if (a instanceof Person) person = (Person) a;
		float last = 0, target = 240;
		boolean down = false, falling = false, shot = false;
		for (long end = System.currentTimeMillis() + 60000; game.getGameState() == GameScene.GAMERUNNING && System.currentTimeMillis() < end;) {
			float feet = person.getY() + Person.height, x = person.getX() + Person.width / 2;
			falling |= Integer.parseInt(score.getText().replace("m", "")) >= height;
			if (!falling && down && feet < last) { // bounced: to the highest platform within a jump
				float base = 794; // the ground, or the platform under the feet
				for (Actor a : world.getChildren()) if (a instanceof Platform && a.getY() <= last + 5 && a.getY() > last - 50) base = a.getY();
				Actor best = null;
				for (Actor a : world.getChildren()) {
					if (a instanceof Platform && a.isVisible() && a.getY() < base - 10 && a.getY() > base - 185
							&& (best == null || a.getY() < best.getY())) best = a;
				}
				if (best != null) target = best.getX() + Platform.width / 2;
			}
			if (falling) { // the nearest place where the feet miss the most of the next platforms below
				ArrayList<Actor> below = new ArrayList<>();
				for (Actor a : world.getChildren()) if (a instanceof Platform && a.isVisible() && a.getY() > feet - 30) below.add(a);
				below.sort((a, b) -> Float.compare(a.getY(), b.getY()));
				float[] places = new float[9];
				places[0] = x;
				for (int i = 0; i < 4 && i < below.size(); i++) {
					places[1 + 2 * i] = below.get(i).getX() - 44;
					places[2 + 2 * i] = below.get(i).getX() + Platform.width + 44;
				}
				float best = -1;
				for (int safeFor = Math.min(4, below.size()); best < 0 && safeFor >= 0; safeFor--) {
					for (float at : places) {
						boolean safe = at > 5 && at < 470;
						for (int i = 0; i < safeFor; i++) safe &= at < below.get(i).getX() - 24 || at > below.get(i).getX() + 124;
						if (safe && (best < 0 || Math.abs(at - x) < Math.abs(best - x))) best = at;
					}
				}
				target = best < 0 ? x : best;
			}
			if (feet != last) down = feet > last;
			last = feet;
			tilt(Math.max(-9.8f, Math.min(9.8f, (x - target) / (falling ? 4 : 15))));
			if (height == 4 && score.getText().equals("2m") && !shot) save(shot(activity), "doodlejump.png");
			shot |= score.getText().equals("2m");
			Thread.sleep(20);
		}
		tilt(0);
		run(1500); // the result
	}

	@Test
	public void doodleJump() throws Exception {
		DoodleJumpScene game = startGame(DoodleJumpScene.class, 134, 624); // the peaks
		Text countdown = (Text) game.getChildren().get(3);
		tap(240, 400, 500); // away with the lesson
		tap(240, 400, 300); // start: the jumper bounces on the ground
		Text score = (Text) game.getChildren().get(2);
		assertEquals(GameScene.GAMERUNNING, game.getGameState());

		// pause, then resume after 3, 2, 1
		tap(62, 58, 300);
		assertEquals(GameScene.GAMEPAUSED, game.getGameState());
		tap(240, 514, 1500); // resume
		assertEquals(GameScene.GAMEPAUSED, game.getGameState());
		assertEquals("2", countdown.getText());
		until(() -> game.getGameState() == GameScene.GAMERUNNING); // "GO"
		// a pause while "GO" shows stops that countdown: it does not hide the next one
		tap(62, 58, 300);
		assertEquals(GameScene.GAMEPAUSED, game.getGameState());
		tap(240, 514, 800);
		assertTrue(countdown.isVisible());
		assertEquals("3", countdown.getText());
		run(2500);
		assertEquals(GameScene.GAMERUNNING, game.getGameState());

		// the height climbed is the score, and a fall ends the game with that record
		climb(game, 4);
		assertEquals(GameScene.GAMEFAILED, game.getGameState());
		int first = Integer.parseInt(score.getText().replace("m", ""));
		assertTrue(first >= 4);
		assertEquals(first, prefs().getInt("DoodleJumpRecord", -1));
		assertTrue(newRecordShown(126, 449));

		// a lower fall (a spring may lift it higher) leaves the better record
		tap(351, 595, 100); // retry
		tap(240, 400, 500); // away with the lesson
		tap(240, 400, 300); // start
		climb(game, 1);
		assertEquals(GameScene.GAMEFAILED, game.getGameState());
		int second = Integer.parseInt(score.getText().replace("m", ""));
		assertEquals(Math.max(first, second), prefs().getInt("DoodleJumpRecord", -1));
		assertEquals(second > first, newRecordShown(126, 449));
	}
}
