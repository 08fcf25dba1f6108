package com.belvizo.avatar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.avatar.ui.mainMenu.AlbumScene;
import lorveRel.belvizo.avatar.ui.mainMenu.MainMenuScene;
import lorveRel.belvizo.avatar.ui.mainMenu.SceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the app as Android would and lets its render thread draw the main menu on a display;
 * writes what the user sees to target/screens/menu.png. The chat server may be down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = AppStart.DisplaySurfaceView.class)
public class AppStart {

	/** The device's screen: a SurfaceView's surface is a bitmap that the test can read. */
	@Implements(SurfaceView.class)
	public static class DisplaySurfaceView extends ShadowSurfaceView {
		@RealObject
		SurfaceView view;
		Display display;

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			if (display == null) display = new Display(view);
			return display;
		}
	}

	public static class Display implements SurfaceHolder {
		final ArrayList<Callback> callbacks = new ArrayList<Callback>();
		final Bitmap bitmap;
		volatile int frames; // drawn so far

		Display(SurfaceView view) {
			android.util.DisplayMetrics dm = view.getResources().getDisplayMetrics();
			bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		}

		/** The window shows the surface: its callbacks hear that it is created. */
		void create() {
			for (Callback callback : callbacks) {
				callback.surfaceCreated(this);
				callback.surfaceChanged(this, 0, bitmap.getWidth(), bitmap.getHeight());
			}
		}

		/** A copy of what the screen shows now. */
		Bitmap shot() {
			synchronized (this) { // the app draws holding the holder
				return bitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
		}

		public void addCallback(Callback callback) { callbacks.add(callback); }
		public void removeCallback(Callback callback) { callbacks.remove(callback); }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		public Canvas lockCanvas() { return new Canvas(bitmap); }

		public Canvas lockCanvas(Rect dirty) {
			Canvas canvas = lockCanvas();
			if (dirty != null && !dirty.isEmpty()) canvas.clipRect(dirty);
			return canvas;
		}

		public void unlockCanvasAndPost(Canvas canvas) { frames++; }
		public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
		public Surface getSurface() { return null; }
	}

	/** Runs the UI thread's messages while the render thread draws, for the given time. */
	static void run(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** A finger's tap on the view at a display point. */
	static void tap(View view, float x, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		run(100);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		run(1000);
	}

	/** A finger's drag on the view from one display point to another. */
	static void drag(View view, float x, float y, float toX, float toY) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			run(30);
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 30, MotionEvent.ACTION_MOVE,
					x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 330, MotionEvent.ACTION_UP, toX, toY, 0));
		run(1000);
	}

	/** A press of a device key, as the window hands it to the activity. */
	static void key(Activity activity, int keyCode) throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(1500);
	}

	/** Starts the app on a device with a mounted SD card, its display shown; its render thread runs. */
	static MainActivity launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((Display) activity.mainView.getHolder()).create();
		return activity;
	}

	/** Starts the app as launch does; returns once its menu takes touches and is drawn. */
	static MainActivity start() throws InterruptedException {
		MainActivity activity = launch();
		Scene menu = ((SceneManager) activity.mainView.getScreen()).getScene(0);
		do run(200); while (menu.getTouchable() == Actor.DISABLE); // loading, then the tutorial fading in
		Display display = (Display) activity.mainView.getHolder();
		for (int frame = display.frames; display.frames < frame + 2;) run(50); // the menu's first frame after loading
		return activity;
	}

	static Bitmap shot(MainActivity activity) {
		return ((Display) activity.mainView.getHolder()).shot();
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		File file = new File("target/screens", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}

	@Test
	public void startsToTheMainMenu() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Display display = (Display) activity.mainView.getHolder();
		display.create();
		run(8000); // the menu loads for 5 s at least, then the first-run tutorial fades in
		tap(activity.mainView, 240, 400); // the tutorial goes away at a touch

		SceneManager sceneManager = (SceneManager) activity.mainView.getScreen();
		assertTrue(sceneManager.getScene(0) instanceof MainMenuScene);
		Bitmap shot = display.shot();
		save(shot, "menu.png");
		// the create button stands on the background, no tutorial or loading screen over it
		assertTrue(shot.getPixel(240, 300) != shot.getPixel(5, 400));
		activity.mainView.onPaused();
	}

	/** Goes on to the portrait editor and the album; writes editor.png and album.png. */
	@Test
	public void showsTheEditorAndTheAlbum() throws Exception {
		MainActivity activity = start();
		tap(activity.mainView, 240, 400); // the tutorial
		tap(activity.mainView, 240, 317); // create
		tap(activity.mainView, 110, 360); // a boy
		while (!(activity.mainView.getScreen() instanceof PortraitScreen)) run(100);
		run(800);
		tap(activity.mainView, 240, 400); // the first lesson
		tap(activity.mainView, 435, 648); // hair
		tap(activity.mainView, 192, 620);
		tap(activity.mainView, 435, 50); // the menu: back, save, share
		save(shot(activity), "editor.png");
		tap(activity.mainView, 434, 218); // save
		key(activity, KeyEvent.KEYCODE_BACK);
		tap(activity.mainView, 238, 535); // leave without sharing
		tap(activity.mainView, 360, 712); // the album
		save(shot(activity), "album.png");
		assertTrue(((SceneManager) activity.mainView.getScreen()).getScene(0) instanceof AlbumScene);
		activity.mainView.onPaused();
	}
}
