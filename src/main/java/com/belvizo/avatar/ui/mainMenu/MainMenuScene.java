/*
 * Builds and runs the app's main menu: a full-screen background, five buttons, three dialogs that
 * start hidden, and an overlay for a first-run tutorial. Whether the tutorial was finished is kept
 * as a boolean in the activity's preferences under tutorialPrefKey. constructTurtorial reads that
 * flag and builds the overlay only while it is false. loadingCompleted then fades the overlay in,
 * and a tap on it saves the flag and fades it out. The buttons either open a dialog from this
 * scene or act through the SceneManager that the screen is cast to.
 */
package com.belvizo.avatar.ui.mainMenu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import com.belvizo.avatar.MainActivity;
import com.belvizo.avatar.R;
import com.belvizo.avatar.scence.Actor;
import com.belvizo.avatar.scence.actions.Action;
import com.belvizo.avatar.scence.actions.Actions;
import com.belvizo.avatar.screen.PortraitScreen;
import com.belvizo.avatar.screen.Screen;
import com.belvizo.avatar.ui.Button;
import com.belvizo.avatar.ui.Image;
import com.belvizo.avatar.ui.Scene;
import com.belvizo.util.ImageLoaderFun;
import com.belvizo.util.SoundPlayer;

import java.io.File;

public class MainMenuScene extends Scene {
	/**
	 * Key of the boolean tutorial flag in the activity's preferences, written by tutorialCompleted
	 * and read by isTutorialCompleted.
	 */
	public static String tutorialPrefKey = "mainTutorialKey";
	final MainActivity.MainView mainView;
	SettingDialog settingDialog;
	ExitDialog exitDialog;
	Image bg;
	CreateButton create;
	SettingsButton album;
	MoreButton more;
	GamesButton games;
	RateButton rate;
	MainActivity menuActivity;
	CreateTipDialog createTipDialog;
	boolean tutorialCompleted;
	Image tutorialImage;

	public MainMenuScene(final Screen screen) {
		super(screen);
		setMinLoadingTime(5.0f);
		mainView = (MainActivity.MainView) screen.view;
		float screenWidth = screen.width;
		float screenHeight = screen.height;
		// RGB_565 has no alpha channel and uses two bytes per pixel, which suits an opaque
		// full-screen background; it is set before the Image below loads the drawable.
		ImageLoaderFun.specifyConfig(R.drawable.menu_bg, Bitmap.Config.RGB_565);
		bg = new Image(screen, R.drawable.menu_bg, screenWidth, screenHeight);
		create = new CreateButton(screen);
		album = new SettingsButton(screen);
		more = new MoreButton(screen);
		games = new GamesButton(screen);
		rate = new RateButton(screen);

		// The dialogs are hidden here and shown later by button handlers or the back key.
		settingDialog = new SettingDialog(screen, MainMenuScene.this);
		settingDialog.setVisible(false);

		exitDialog = new ExitDialog(screen, MainMenuScene.this);
		exitDialog.setVisible(false);
		createTipDialog = new CreateTipDialog(screen, MainMenuScene.this);
		createTipDialog.setVisible(false);
		tutorialCompleted = false;
		// Must run before addActor(tutorialImage), because it is what assigns tutorialImage; the
		// field stays null when the tutorial was already completed.
		constructTurtorial(screen);
		// The dialogs and the tutorial overlay are added after the menu buttons, and exitDialog is
		// added last.
		addActor(bg);
		addActor(create);
		addActor(album);
		addActor(more);
		addActor(games);
		addActor(rate);
		addActor(settingDialog);
		addActor(createTipDialog);
		addActor(tutorialImage);
		addActor(exitDialog);
		allActorAdded(true);
		menuActivity = (MainActivity) screen.view.doodleActivity;
	}

	/**
	 * commit() writes synchronously, so any later isTutorialCompleted call already returns true.
	 */
	private void tutorialCompleted() {
		tutorialCompleted = true;
		SharedPreferences pref = screen.view.doodleActivity.getPreferences(0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(tutorialPrefKey, tutorialCompleted);
		editor.commit();
	}

	/**
	 * Mode 0 is MODE_PRIVATE. The default of false means a fresh install shows the tutorial.
	 */
	private boolean isTutorialCompleted() {
		Activity activity = screen.view.doodleActivity;
		SharedPreferences pref = activity.getPreferences(0);
		return pref.getBoolean(tutorialPrefKey, false);
	}

	private void constructTurtorial(Screen screen) {
		tutorialCompleted = isTutorialCompleted();
		if (!tutorialCompleted) {
			tutorialImage = new Image(screen,
					ImageLoaderFun.specifyConfig(R.drawable.main_menu_tutorial,
							Bitmap.Config.ARGB_4444), screen.width,
					screen.height) {

				@Override
				public Actor onDown(float x, float y) {
					// Only an actual hit (non-null target) dismisses the overlay: the flag is
					// saved, alpha goes to 0 over 0.25 and the image is then made invisible. The
					// whole view is marked dirty because the overlay covers the full screen.
					Actor target = super.onDown(x, y);
					if (target != null) {
						tutorialCompleted();
						tutorialImage.addAction(Actions.sequence(
								Actions.alpha(0f, 0.25f), Actions.inVisible()));
						this.screen.view.markFullViewDirty();
					}
					return target;
				}

				@Override
				public void setPaintColor(int color) {
					super.setPaintColor(color);
					// Marks the image dirty so that a paint colour change, such as the white set
					// below, is redrawn.
					markDirty();
				}

			};
			tutorialImage.setSize(screen.width, screen.height);
			// Full white paint so the bitmap is drawn unchanged; bitmap filtering and dither are
			// turned off on that paint.
			tutorialImage.setPaintColor(0xFFFFFFFF);
			tutorialImage.getPaint().setFilterBitmap(false);
			tutorialImage.getPaint().setDither(false);
			tutorialImage.setImagePaint(tutorialImage.getPaint());
		}
	}

	@Override
	protected void loadingCompleted() {
		super.loadingCompleted();
		setFeatureViewVisible(true);
		MainActivity mainActivity = (MainActivity) screen.view.doodleActivity;
		// The platform handler is messaged only when the activity reports needShowFullScreen.
		if (mainActivity.needShowFullScreen()) {
			mainActivity.getPlatformHandler().sendEmptyMessage(9);
		}
		// The enter sound plays once. When playback finishes, disposal is posted to the view and
		// the activity field is cleared, so the null check below skips it on later loads.
		final SoundPlayer.Sound enterSound = screen.view.doodleActivity.enterAppSound;
		if (enterSound != null) {
			enterSound.play(new SoundPlayer.SoundPlayCallBack() {

				@Override
				public void soundPlayCallBack(final SoundPlayer.Sound sound) {

					screen.view.postRunnable(new Runnable() {

						@Override
						public void run() {
							enterSound.dispose();
							screen.view.doodleActivity.enterAppSound = null;
						}
					});

				}
			});
		}
		// Scene touch is disabled (-1) while the overlay fades in. The image starts at alpha 0,
		// waits 1 s, then reaches alpha 1 over 0.25 s. The final action restores touch (0) and
		// turns off transform and auto-dirty, so input returns after about 1.25 s.
		if (tutorialImage != null) {
			setTouchable(-1);
			tutorialImage.setTransform(true);
			tutorialImage.setMarkDirtyAuto(true);
			tutorialImage.setPaintAlpha(0);
			tutorialImage.addAction(Actions.sequence(Actions.delay(1f),
					Actions.alpha(1f, 0.25f), new Action() {
						@Override
						public boolean act(float delta) {
							setTouchable(0);
							tutorialImage.setTransform(false);
							tutorialImage.setMarkDirtyAuto(false);
							return true;
						}
					}));
		}
	}

	/**
	 * Before loading finishes, the key is swallowed (true) and nothing happens. After that, the
	 * first press shows the exit dialog; a press while it is already visible returns false, which
	 * leaves the key to the caller.
	 */
	@Override
	protected boolean backPressed() {
		if (isLoadingFinished()) {
			if (!exitDialog.isVisible()) {
				exitDialog.show();
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public void handleFullScreenAdClose() {
		// exitDialog is null-checked before the ad-close event is forwarded to it.
		super.handleFullScreenAdClose();
		if (exitDialog != null) {
			exitDialog.handleFullScreenAdClose();
		}
	}

	/**
	 * Marks itself dirty on every update while pressed, so the pressed look is redrawn each frame.
	 */
	private class StyledButton extends Button {

		public StyledButton(Screen screen, int drawableId, float width,
				float height) {
			super(screen, drawableId, width, height);
		}

		@Override
		public void update(float deltaTime) {
			super.update(deltaTime);
			if (isPressed()) {
				markDirty();
			}
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
		}
	}

	private class CreateButton extends StyledButton {

		public CreateButton(Screen screen) {
			super(screen, R.drawable.icon_create, 116f, 116f);
			setPosition(182f, 259f);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			((SceneManager) screen).gotoGendeChoose();
		}

	}

	private class GamesButton extends StyledButton {

		public GamesButton(Screen screen) {
			super(screen, R.drawable.icon_games, 116f, 116f);
			setPosition(62f, 382f);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			// Without permission, this only asks for it. With permission, the game list opens only
			// if getGameDefault returns a path that exists as a file; otherwise the create tip
			// dialog is shown.
			if (screen.view.doodleActivity.isPermissionGranted()) {
				String path = PortraitScreen.getGameDefault(
						screen.view.doodleActivity, true);
				if (path != null && new File(path).exists()) {
					sceneManager.gotoScene(GameChooseScene.class,
							SceneManager.SHOW_PUSH);
				} else {
					createTipDialog.show();
				}
			} else {
				screen.view.doodleActivity.grantPermission();
			}

		}

	}

	private class MoreButton extends StyledButton {

		public MoreButton(Screen screen) {
			super(screen, R.drawable.icon_more, 116f, 116f);
			setPosition(182f, 501f);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			Handler handler = screen.view.doodleActivity.getPlatformHandler();
			// A null handler makes the click do nothing.
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
		}

	}

	private class SettingsButton extends StyledButton {

		public SettingsButton(Screen screen) {
			super(screen, R.drawable.icon_setting, 116f, 116f);
			setPosition(302f, 382f);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			settingDialog.show();
		}

	}

	/**
	 * Extends plain Button, so it has none of StyledButton's redraw-while-pressed behaviour. Its
	 * origin is at its horizontal centre with y 0.
	 */
	private class RateButton extends Button {

		public RateButton(Screen screen) {
			super(screen, R.drawable.rate_normal, 99f, 79f);
			setPosition(372f, 0f);
			setOrigin(getWidth() / 2, 0f);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			screen.view.doodleActivity.rateGame();
		}

	}
}
