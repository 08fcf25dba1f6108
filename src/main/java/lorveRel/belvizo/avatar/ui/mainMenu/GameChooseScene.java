/*
 * Shows the game-selection screen: a background, the current player portrait with a frame, three
 * game buttons, a button with no click action and a back button. The portrait path handed to each
 * game comes from PortraitScreen.getGameDefault with true, while the displayed image comes from
 * the same call with false. Tapping the portrait pushes a RoleChooseScene, and its callback, like
 * the album callback, stores the new default through PortraitScreen.updateGameDefault, reloads the
 * displayed bitmap and pops back to this scene. Each game button starts its game through the scene
 * manager with the stored path and plays a sound registered at the end of the constructor.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.birdGame.BirdGameScene;
import lorveRel.belvizo.avatar.doodleJump.DoodleJumpScene;
import lorveRel.belvizo.avatar.gameSpaceJump.SpaceJumpScene;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.SoundPlayer;

public class GameChooseScene extends Scene {
	Image bg;
	Image portrait;
	String portraitPath;

	Image portraitCover;
	final RectF portraitBound = new RectF(162, 56, 314, 204);

	Button spaceJump;
	Button flappyBird;
	Button doodleJump;
	Button moreGame;
	Button backButton;

	final String enterSpaceJumpSound = "sounds/gameChoose/enterGameSpaceJump.ogg";
	final String enterBirdGameSound = "sounds/gameChoose/enterGameBirdGame.ogg";
	final String enterDoodleJumpSound = "sounds/gameChoose/enterGameDoodleJump.ogg";

	/**
	 * Takes gender from the clicked group's tab and round from its photo round count, then does
	 * the same update, reload and pop as roleClickCallBack.
	 */
	AlbumScene.AlbumClickCallBack callBack = new AlbumScene.AlbumClickCallBack() {
		@Override
		public void albumOnClick(AlbumScene.AlbumGroup group) {
			Activity activity = screen.view.doodleActivity;
			int gender = group.tab.gender;
			int round = group.photoRoundCount;
			// The path returned by updateGameDefault is the one later passed to gotoGame; the
			// displayed bitmap is reloaded separately from the false variant.
			portraitPath = PortraitScreen.updateGameDefault(activity, gender, round);
			String path = PortraitScreen.getGameDefault(activity, false);
			portrait.setBitmap(path);
			sceneManager.popScene();
		}
	};
	
	RoleChooseScene.RoleClickedCallBack roleClickCallBack = new RoleChooseScene.RoleClickedCallBack() {
		@Override
		public void roleClicked(int gender, int round) {
			Activity activity = screen.view.doodleActivity;
			portraitPath = PortraitScreen.updateGameDefault(activity, gender, round);
			String path = PortraitScreen.getGameDefault(activity, false);
			portrait.setBitmap(path);
			sceneManager.popScene();
		}
	};
	
	public GameChooseScene(Screen screen) {
		super(screen);

		setFeatureViewVisible(true);
		
		bg = new Image(screen, 
				ImageLoaderFun.specifyConfig(R.drawable.game_choose_bg, Bitmap.Config.RGB_565), 
				screen.width, screen.height);
		addActor(bg);

		portraitPath = PortraitScreen.getGameDefault(
											screen.view.doodleActivity,
											true);
		String path = PortraitScreen.getGameDefault(
										screen.view.doodleActivity,
										false);
		// The portrait, its frame and the portrait tap handler exist only when a display path is
		// found; otherwise the scene shows just the buttons.
		if (path != null) {
			portrait = new Image(screen, path, 
								portraitBound.width(), 
								portraitBound.height()) {
				@Override
				public boolean onUp(float x, float y) {
					boolean ret = super.onUp(x, y);
					
					// A fresh RoleChooseScene is built on every tap, and the activity's button
					// sound is played here, skipped when it is null.
					RoleChooseScene roleChooseScene = new RoleChooseScene(screen, roleClickCallBack);
					GameChooseScene.this.sceneManager.gotoScene(roleChooseScene, 
												0);
					
					SoundPlayer.Sound sound = screen.view.doodleActivity.buttonSound;
					if (sound != null) {
						sound.play();
					}
					return ret;
				}
			};
			portrait.setSize(portraitBound.width(), portraitBound.height());
			portrait.setPosition(portraitBound.left, portraitBound.top);
			addActor(portrait);
			
			portraitCover = new Image(screen, 
					ImageLoaderFun.specifyConfig(
								R.drawable.game_choose_avatar_f, 
								Bitmap.Config.ARGB_4444), 
					186, 
					186);
			portraitCover.setSize(186, 186);
			// The 186-square frame sits at x 146, y 800 - 186 - 574 = 40, surrounding the 152 by
			// 148 portrait bound placed at 162, 56.
			portraitCover.setPosition(146, 
					800 - portraitCover.getHeight() - 574);
			portraitCover.setTouchable(-1);
			addActor(portraitCover);
		}

		spaceJump = new Button(screen, R.drawable.game_choose_moon, 196, 206) {
			@Override
			public void onClicked() {
				super.onClicked();
				// portraitPath is read at click time, so a portrait changed through either
				// callback is the one used by the next game started.
				GameChooseScene.this.sceneManager.gotoGame(SpaceJumpScene.class, portraitPath, 0);
				GameChooseScene.this.playSound(enterSpaceJumpSound);
			}
		};
		spaceJump.setPosition(38, 800 - spaceJump.getHeight() - 301);

		flappyBird = new Button(screen, R.drawable.game_choose_forest, 196, 206) {
			@Override
			public void onClicked() {
				super.onClicked();
				GameChooseScene.this.sceneManager.gotoGame(BirdGameScene.class, portraitPath, 0);
				GameChooseScene.this.playSound(enterBirdGameSound);
			}
		};
		flappyBird.setPosition(245, 800 - flappyBird.getHeight() - 301);

		doodleJump = new Button(screen, R.drawable.game_choose_peaks, 196, 206) {
			@Override
			public void onClicked() {
				super.onClicked();
				GameChooseScene.this.sceneManager.gotoGame(DoodleJumpScene.class, portraitPath, 0);
				GameChooseScene.this.playSound(enterDoodleJumpSound);
			}
		};
		doodleJump.setPosition(36, 800 - doodleJump.getHeight() - 73);

		// Has no click override, and its touchable value is set to -1 as for the portrait frame.
		moreGame = new Button(screen, R.drawable.game_choose_more, 196, 206);
		moreGame.setPosition(249, 800 - moreGame.getHeight() - 73);
		moreGame.setTouchable(-1);

		backButton = new Button(screen, R.drawable.game_choose_back, 63, 63) {
			@Override
			public void onClicked() {
				super.onClicked();
				GameChooseScene.this.sceneManager.popScene();
			}
		};
		backButton.setPosition(27, 800 - backButton.getHeight() - 719);

		addActor(spaceJump);
		addActor(flappyBird);
		addActor(doodleJump);
		addActor(moreGame);
		addActor(backButton);
		
		// Registers the three enter-game sounds that the button handlers play through playSound.
		registerSound(enterSpaceJumpSound, enterBirdGameSound, enterDoodleJumpSound);
	}
}
