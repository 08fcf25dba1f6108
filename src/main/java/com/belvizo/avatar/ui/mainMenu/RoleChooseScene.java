/*
 * Shows a 4×3 grid of twelve slots for saved portraits. Ids 0–5 use gender 1 and ids 6–11 use
 * gender 0, and each slot's round count is looked up from its id modulo 6. The slot backgrounds
 * sit in an untouchable group under a separate group of PhotoGroup actors. Each PhotoGroup loads
 * its portrait file, if one exists, after a short staggered delay, both at construction and
 * whenever the scene is uncovered. Tapping a slot that has a file reports its gender and round
 * count through the RoleClickedCallBack. The new button pushes the gender choice, and the back
 * button pops this scene.
 */
package com.belvizo.avatar.ui.mainMenu;

import com.belvizo.avatar.R;
import com.belvizo.avatar.scence.Actor;
import com.belvizo.avatar.scence.Group;
import com.belvizo.avatar.scence.actions.Action;
import com.belvizo.avatar.scence.actions.Actions;
import com.belvizo.avatar.screen.PortraitScreen;
import com.belvizo.avatar.screen.Screen;
import com.belvizo.avatar.ui.Button;
import com.belvizo.avatar.ui.Image;
import com.belvizo.avatar.ui.Scene;
import com.belvizo.avatar.ui.portrait.Portrait;
import com.belvizo.util.SoundPlayer;

import java.io.File;
import java.util.ArrayList;

public class RoleChooseScene extends Scene {
	/**
	 * Grid step in x and y between slot origins, shared by the backgrounds and by
	 * PhotoGroup.refresh.
	 */
	private static final int deltaX = 138;
	private static final int deltaY = 139;
	final Image sceneBg;
	final Group photoGroup;
	final Group photoBgGroup;
	final Button backButton;
	final Button newButton;
	final RoleClickedCallBack callBack;

	public RoleChooseScene(Screen screen, RoleClickedCallBack callBack) {
		super(screen);
		this.callBack = callBack;
		sceneBg = new Image(screen, R.drawable.role_choose_bg, screen.width,
				screen.height);
		addActor(sceneBg);
		photoBgGroup = new Group(screen);
		for (int i = 0; i < 12; i++) {
			Image photoBg = new Image(screen, R.drawable.role_choose_photo_bg,
					131f, 131f);
			photoBg.setPosition(-2f, -1f);
			photoBg.translate(28f, 186f);
			// Slot i goes to row i/3 and column i%3. For example, i = 7 gives row 2, column 1, so
			// the background lands at (−2 + 28 + 138, −1 + 186 + 278) = (164, 463).
			int rowIndex = i / 3;
			int colIndex = i % 3;
			photoBg.translate(deltaX * colIndex, deltaY * rowIndex);
			photoBgGroup.addActor(photoBg);
		}
		// The backgrounds are decorative, so touch is disabled (-1) and only the photo group takes
		// input.
		photoBgGroup.setTouchable(-1);
		addActor(photoBgGroup);

		photoGroup = new Group(screen);
		photoGroup.setTouchable(0);
		for (int i = 0; i < 12; i++) {

			final PhotoGroup photo = new PhotoGroup(screen, RoleChooseScene.this,
					i);
			// The delay (i%6)·0.05 gives 0 to 0.25 s, so both gender halves load with the same
			// stagger.
			photo.addAction(Actions.sequence(Actions.delay((i % 6) * 0.05f),
					new Action() {
						@Override
						public boolean act(float delta) {
							photo.refresh();
							return true;
						}
					}));
			photoGroup.addActor(photo);
		}
		addActor(photoGroup);
		newButton = new Button(screen, R.drawable.role_choose_new, 99f, 91f) {
			@Override
			public void onClicked() {
				super.onClicked();
				sceneManager.gotoScene(GenderChooseScene.class,
						SceneManager.SHOW_PUSH);
			}
		};
		// y = 800 − 91 − 709 = 0.
		newButton.setPosition(358f, 800f - newButton.getHeight() - 709f);
		newButton.setOrigin(newButton.getWidth() / 2, 0F);
		addActor(newButton);

		backButton = new Button(screen, R.drawable.game_choose_back, 63f, 63f) {
			@Override
			public void onClicked() {
				super.onClicked();
				sceneManager.popScene();
			}

		};
		backButton.setPosition(26f, 800f - backButton.getHeight() - 720f);
		addActor(backButton);
		allActorAdded(false);
	}

	@Override
	public void unCover() {
		// Portraits may have been saved while this scene was covered. Each slot is therefore
		// hidden and then reloaded after a delay of (i%6 + 1)·0.05 s, which is 0.05 to 0.30 s.
		super.unCover();
		ArrayList<Actor> photos = photoGroup.getChildren();
		for (int i = 0; i < photos.size(); i++) {
			Actor actor = photos.get(i);
			if (actor instanceof PhotoGroup) {
				final PhotoGroup photoGroup = (PhotoGroup) actor;
				photoGroup.portrait.setVisible(false);
				photoGroup.frame.setVisible(false);
				photoGroup.addAction(Actions.sequence(Actions
						.delay(((float) (i % 6 + 1)) * 0.05f), new Action() {

					@Override
					public boolean act(float delta) {
						photoGroup.refresh();
						return true;
					}
				}));
			}
		}
	}

	@Override
	public float hide() {
		// Becomes invisible at once, before the base hide returns its transition time.
		setVisible(false);
		return super.hide();
	}

	/**
	 * One grid slot. The portrait file path is fixed at construction, so refresh only sees new
	 * content written to that same path.
	 */
	public static class PhotoGroup extends Group {
		final int id;
		final RoleChooseScene scene;
		Image portrait;
		Image frame;
		final int gender;
		final int roundCount;
		final File portraitFile;

		public PhotoGroup(Screen screen, RoleChooseScene scene, int id) {
			super(screen);
			this.scene = scene;
			this.id = id;
			// Ids below 6 use gender 1 and the rest gender 0. The round count is taken once from
			// id % 6.
			gender = id < 6 ? 1 : 0;
			roundCount = AlbumScene.getRoundCountById(id % 6, gender,
					screen.view.doodleActivity);
			portrait = new Image(screen, R.drawable.dm_black, 108f, 108f);
			portrait.setSize(108f, 108f);
			portrait.setTouchable(-1);
			portrait.setPosition(9f, 10f);
			portrait.setVisible(false);
			addActor(portrait);
			frame = new Image(screen, R.drawable.role_choose_frame, 131f, 131f);
			frame.setSize(131f, 131f);
			frame.setTouchable(-1);
			frame.setVisible(false);
			addActor(frame);
			portraitFile = new File(Portrait.getFullSavePath(gender, roundCount));
			// The children have touch disabled (-1), so in onDown a hit can come back as this
			// group itself.
			setTouchable(1);
			setSize(131f, 131f);
		}

		/**
		 * The slot is positioned only when its file exists. Gender-0 slots are packed right after
		 * the gender-1 portraits: with femaleCount 2, id 6 gives posId 6 − 6 + 2 = 2, which is row
		 * 0, column 2. Gender-1 slots keep their own id as position.
		 */
		private void refresh() {
			boolean hasPhoto = portraitFile.exists();
			if (hasPhoto) {
				portrait.setBitmap(portraitFile.getAbsolutePath());
				portrait.setVisible(true);
				frame.setVisible(true);
				int posId = id;
				if (gender == 0) {
					int femaleCount = PortraitScreen.getTotalCount(
							1, screen.view.doodleActivity);
					posId = id - 6 + Math.min(femaleCount, 6);
				}
				int rowId = posId / 3;
				int colId = posId % 3;
				setPosition(28f, 186f);
				translate(colId * deltaX, rowId * deltaY);
			} else {
				portrait.setVisible(false);
				frame.setVisible(false);
			}
			((RoleChooseScene) scene).screen.view.markFullViewDirty();
		}

		@Override
		public Actor onDown(float x, float y) {
			// The callback fires only when the group itself was hit and its file exists. The
			// button sound plays on any hit, including a hit on an empty slot.
			Actor target = super.onDown(x, y);
			if (target == this && portraitFile.exists()) {
				scene.callBack.roleClicked(gender, roundCount);
			}
			if (target != null) {
				SoundPlayer.Sound sound = screen.view.doodleActivity.buttonSound;
				if (sound != null) {
					sound.play();
				}
			}
			return target;
		}
	}

	/**
	 * Called with a slot's gender (1 for ids 0–5, 0 for ids 6–11) and its round count.
	 */
	public interface RoleClickedCallBack {
		public void roleClicked(int gender, int roundCount);
	}
}
