/*
 * Builds the main menu: a full-screen background, four round icon buttons, a setting button, three
 * dialogs that start hidden and, until the user dismisses it once, a tutorial overlay. The
 * constructor creates and adds every actor. loadingCompleted then shows the feature view, may send
 * a full-screen message to the platform handler, plays the entry sound once and fades the tutorial
 * in. The games and chat buttons both look up the default game file through
 * PortraitScreen.getGameDefault and show createTipDialog instead of going on when there is no path
 * or the file is missing. The tutorial flag lives in the activity's private preferences, while the
 * More-button flag goes through the activity's own putBoolean and getBoolean.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import com.belvizo.avatar.MainActivity;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.BaseActivity;
import com.belvizo.doodlechat.activitys.MainActivity_;
import com.belvizo.utils.NetWorkHelper;

import lorveRel.belvizo.avatar.DoodleMobileActivity;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.SoundPlayer;

import java.io.File;

public class MainMenuScene extends Scene {

	/**
	 * Preference key for the tutorial flag, read by isTutorialCompleted and written by
	 * tutorialCompleted.
	 */
	public static String tutorialPrefKey = "mainTutorialKey";

	final MainActivity.MainView mainView;

	Image bg;
	CreateButton create;
	ChatButton album;
	MoreButton more;
	GamesButton games;
	SettingButton settingButton;
	SettingDialog settingDialog;
	ExitDialog exitDialog;
	CreateTipDialog createTipDialog;
	/**
	 * Key for whether More was ever clicked, stored through the activity's putBoolean and flush
	 * rather than through SharedPreferences directly.
	 */
	private final String moreButtonClickedKey = "moreButtonClickedKey";
	Image tutorialImage;
	/**
	 * Holds the stored flag: constructTurtorial loads it, and tapping the overlay sets it to true.
	 */
	boolean tutorialCompleted;
	MainActivity menuActivity;

	public MainMenuScene(final Screen screen) {
		super(screen);
		setMinLoadingTime(5.0f);
		mainView = (MainActivity.MainView) screen.view;
		float sceneWidth = screen.width;
		float sceneHeight = screen.height;
		// Registers RGB_565 for menu_bg before the Image is built from that resource.
		ImageLoaderFun.specifyConfig(R.drawable.menu_bg, Bitmap.Config.RGB_565);
		bg = new Image(screen, R.drawable.menu_bg, sceneWidth, sceneHeight);

		create = new CreateButton(screen);
		album = new ChatButton(screen);
		more = new MoreButton(screen);
		games = new GamesButton(screen);
		settingButton = new SettingButton(screen);
		settingDialog = new SettingDialog(screen, this);
		settingDialog.setVisible(false);
		exitDialog = new ExitDialog(screen, this);
		exitDialog.setVisible(false);
		createTipDialog = new CreateTipDialog(screen, this);
		createTipDialog.setVisible(false);
		// Reset here, then overwritten from preferences inside constructTurtorial.
		tutorialCompleted = false;
		constructTurtorial(screen);

		addActor(bg);
		addActor(create);
		addActor(album);
		addActor(more);
		addActor(games);
		addActor(settingButton);
		addActor(settingDialog);
		addActor(createTipDialog);
		addActor(tutorialImage);
		addActor(exitDialog);
		allActorAdded(true);
		// This cast assumes the hosting activity is MainActivity; the same assumption is made in
		// loadingCompleted and getOpenCount.
		menuActivity = (MainActivity) screen.view.doodleActivity;
	}

	/**
	 * commit writes the flag synchronously, so a restart right after the tap will not show the
	 * tutorial again.
	 */
	private void tutorialCompleted() {
		tutorialCompleted = true;
		SharedPreferences shareReference = screen.view.doodleActivity
				.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shareReference.edit();
		editor.putBoolean(tutorialPrefKey, tutorialCompleted);
		editor.commit();
	}

	private boolean isTutorialCompleted() {

		Activity activity = screen.view.doodleActivity;
		SharedPreferences shareReference = activity
				.getPreferences(Context.MODE_PRIVATE);
		// Defaults to false, so the tutorial shows when no value has been saved yet.
		return shareReference.getBoolean(tutorialPrefKey, false);
	}

	/**
	 * Creates the overlay only when the stored flag is false; otherwise tutorialImage stays null,
	 * which loadingCompleted checks before animating it.
	 */
	private void constructTurtorial(Screen screen) {
		tutorialCompleted = isTutorialCompleted();
		if (!tutorialCompleted) {
			tutorialImage = new Image(screen,
					ImageLoaderFun.specifyConfig(R.drawable.main_menu_tutorial,
							Bitmap.Config.ARGB_4444), screen.width,
					screen.height) {
				@Override
				public Actor onDown(float x, float y) {
					Actor target = super.onDown(x, y);
					// Any touch that lands on the overlay dismisses it: it saves the flag, fades
					// alpha to 0 over 0.25, then makes the overlay invisible.
					if (target != null) {
						MainMenuScene.this.tutorialCompleted();
						tutorialImage.addAction(Actions.sequence(
								Actions.alpha(0, 0.25f), Actions.inVisible()));
						screen.view.markFullViewDirty();

					}
					return target;
				}

				@Override
				public void setPaintColor(int color) {
					super.setPaintColor(color);
					this.markDirty();
				}
			};
			tutorialImage.setSize(screen.width, screen.height);
			tutorialImage.setPaintColor(0xffffffff);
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
		if (mainActivity.needShowFullScreen()) {
			mainActivity.getPlatformHandler().sendEmptyMessage(9);
		}

		// The callback posts disposal to the view and clears the activity field, so the entry
		// sound plays at most once per activity.
		final SoundPlayer.Sound enterSound = screen.view.doodleActivity.enterAppSound;
		if (enterSound != null) {
			enterSound.play(new SoundPlayer.SoundPlayCallBack() {

				@Override
				public void soundPlayCallBack(SoundPlayer.Sound sound) {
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
		if (tutorialImage != null) {
			// block touches until the tutorial has faded in
			setTouchable(-1);
			tutorialImage.setTransform(true);
			tutorialImage.setMarkDirtyAuto(true);
			// Timeline: alpha starts at 0, waits 1.0, fades to 1 over 0.25, then the last action
			// gives touch back to the scene and turns transform and auto-dirty off. Touches are
			// therefore blocked for about 1.25.
			tutorialImage.setPaintAlpha(0);
			tutorialImage.addAction(Actions.sequence(Actions.delay(1.0f),
					Actions.alpha(1.0f, 0.25f), new Action() {

						@Override
						public boolean act(float delta) {
							MainMenuScene.this.setTouchable(0);
							tutorialImage.setTransform(false);
							tutorialImage.setMarkDirtyAuto(false);
							// Returning true ends this one-shot action.
							return true;
						}
					}));
		}

	}

	@Override
	protected boolean backPressed() {

		// Before loading finishes, back is swallowed (true) and nothing is shown. After that, the
		// first press opens the exit dialog, and a press while it is already visible returns
		// false.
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
		super.handleFullScreenAdClose();
		// Null check because this callback may arrive before the constructor has assigned
		// exitDialog.
		if (exitDialog != null) {

			exitDialog.handleFullScreenAdClose();
		}
	}

	private class RateButton extends Button {

		public RateButton(Screen screen) {
			super(screen, R.drawable.rate_normal, 99, 79);
			setPosition(372f, 0);
			setOrigin(getWidth() / 2, 0);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			screen.view.doodleActivity.rateGame();
		}
	}

	private class SettingButton extends Button {

		public SettingButton(Screen screen) {
			super(screen, R.drawable.main_menu_setting,
					R.drawable.main_menu_setting_pressed, 102, 80);
			setPosition(372f, 0);
			setOrigin(getWidth() / 2, 0);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			settingDialog.show();
		}
	}

	/**
	 * Opens GameChooseScene only when a default game file exists; otherwise asks the user to
	 * create one first.
	 */
	private class GamesButton extends StyledButton {

		public GamesButton(Screen screen) {
			super(screen, R.drawable.icon_games, 116, 116);
			setPosition(62, 382);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			String gameDefaultFile = PortraitScreen.getGameDefault(
					screen.view.doodleActivity, true);
			if (gameDefaultFile == null
					|| !new File(gameDefaultFile).exists()) {
				createTipDialog.show();
				return;
			}
			MainMenuScene.this.sceneManager.gotoScene(GameChooseScene.class, 0);

		}
	}

	/**
	 * With a saved default game, this checks the network on the UI thread and either starts
	 * MainActivity_ or shows a toast.
	 */
	private class ChatButton extends StyledButton {
		public ChatButton(Screen screen) {
			super(screen, R.drawable.icon_chat, 116, 116);
			setPosition(302, 382);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			if (showCreateNewDialog()) {
				createTipDialog.show();
			} else {
				final DoodleMobileActivity activity = screen.view.doodleActivity;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (NetWorkHelper.isNetworkAvailable(activity)) {
							MainActivity_.intent(activity).start();
						} else {
							activity.showCustomeToast("NETWORK IS NOT AVALIABLE!");
						}
					}
				});

			}
		}

		/**
		 * True when there is no default game path or the file at that path is missing.
		 */
		private boolean showCreateNewDialog() {

			String gameDefaultFile = PortraitScreen.getGameDefault(
					screen.view.doodleActivity, true);
			if (gameDefaultFile == null
					|| !new File(gameDefaultFile).exists()) {
				return true;
			}
			return false;
		}
	}

	private class MoreButton extends StyledButton {
		/**
		 * Badge image drawn over the icon. It is built only if More was never clicked, the open
		 * count is not 1 and the activity had network when created; otherwise it is null.
		 */
		final ImageLoaderFun.BitmapHolder tip;

		public MoreButton(Screen screen) {
			super(screen, R.drawable.icon_more, 116, 116);
			setPosition(182, 501);
			boolean hasNetWork = screen.view.doodleActivity.hasNetWorkWhenCreate;
			if ((!moreButtonClickHappened()) && getOpenCount() != 1
					&& hasNetWork) {
				BitMapManager m = screen.view.doodleActivity.getBitMapManager();
				tip = new ImageLoaderFun.BitmapHolder(R.drawable.icon_more_has_tip, m, 116,
						116);
			} else {
				tip = null;
			}
		}

		@Override
		public void registeResource(Scene scene) {
			super.registeResource(scene);
			scene.addResource(tip);
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (!isPressed()) {

				if (tip != null && !moreButtonClickHappened()) {
					tip.draw(canvas, 0, 0, buttonImagePaint);

				}
			}
		}

		@Override
		public void onClicked() {
			super.onClicked();
			// Saves the click before sending message 2, so the badge stays gone even if the
			// handler is null.
			moreClicked();
			Handler platformHandler = screen.view.doodleActivity
					.getPlatformHandler();
			if (platformHandler != null) {
				platformHandler
						.sendEmptyMessage(2);
			}

		}
	}

	private void moreClicked() {
		BaseActivity activity = screen.view.doodleActivity;
		activity.putBoolean(moreButtonClickedKey, true);
		activity.flush();
	}

	private boolean moreButtonClickHappened() {
		return screen.view.doodleActivity.getBoolean(moreButtonClickedKey,
				false);
	}

	private int getOpenCount() {
		MainActivity mainActivity = (MainActivity) screen.view.doodleActivity;
		return mainActivity.getOpenCount();
	}

	private class CreateButton extends StyledButton {
		public CreateButton(Screen screen) {
			super(screen, R.drawable.icon_create, 116, 116);
			setPosition(182, 259);
		}

		@Override
		public void onClicked() {
			super.onClicked();
			((SceneManager) screen).gotoGendeChoose();
		}
	}

	/**
	 * Marks itself dirty on every update while pressed, so the pressed look keeps being redrawn.
	 */
	private class StyledButton extends Button {
		public StyledButton(Screen screen, int imageName, float width,
				float height) {
			super(screen, imageName, width, height);
		}

		@Override
		public void update(float delta) {
			super.update(delta);
			if (isPressed()) {
				markDirty();
			}

		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);

		}
	};

}
