/*
 * Shows up to twelve saved portraits in a three-column grid over twelve fixed background tiles.
 * PhotoGroup ids 0 to 5 use gender 1 and ids 6 to 11 use gender 0. Each group checks its portrait
 * file on refresh, showing and placing itself only when the file exists. Refreshes are staggered
 * at construction and again in unCover. Tapping a filled slot passes gender and round count to the
 * callback, the new button goes to GenderChooseScene, and back pops the scene.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.util.SoundPlayer;

import java.io.File;
import java.util.ArrayList;

public class RoleChooseScene extends Scene {

	/**
	 * Row and column spacing of the grid, shared by the tiles and the PhotoGroups.
	 */
	private static final int deltaY = 139;
	private static final int deltaX = 138;

	final RoleClickedCallBack callBack;

	public static interface RoleClickedCallBack {
		public void roleClicked(int gender, int roundCount);
	}

	public static class PhotoGroup extends Group {
		Image portrait;
		Image frame;
		final RoleChooseScene scene;

		final int id;
		final int gender;
		final int roundCount;
		final File portraitFile;

		public PhotoGroup(Screen screen, RoleChooseScene scene, int id) {
			super(screen);
			this.scene = scene;

			this.id = id;
			// id % 6 is the slot index within its gender, passed to AlbumScene.getRoundCountById.
			this.gender = id < 6 ? 1 : 0;
			this.roundCount = AlbumScene.getRoundCountById(id % 6, gender,
					screen.view.doodleActivity);
			portrait = new Image(screen, R.drawable.dm_black, 108f, 108f);
			portrait.setSize(108, 108);
			portrait.setTouchable(-1);
			portrait.setPosition(9f, 10f);
			portrait.setVisible(false);
			addActor(portrait);

			frame = new Image(screen, R.drawable.role_choose_frame, 131f, 131f);
			frame.setSize(131f, 131f);
			frame.setTouchable(-1);
			frame.setVisible(false);
			addActor(frame);
			String fullSavePath = Portrait.getFullSavePath(gender, roundCount);
			// The path is fixed at construction; refresh and onDown check whether it exists each
			// time.
			portraitFile = new File(fullSavePath);
			setTouchable(1);
			setSize(131, 131);
		}

		private void refresh() {
			boolean hasPhoto = portraitFile.exists();
			if (hasPhoto) {
				portrait.setBitmap(portraitFile.getAbsolutePath());
				portrait.setVisible(true);
				frame.setVisible(true);
				int posId;
				// Gender 1 slots keep their id. Gender 0 slots are shifted to follow the gender-1
				// portraits, up to six of them. For example, with a total of 2 and id 7, posId is
				// 7 - 6 + 2 = 3, which is row 1, column 0.
				if (gender == 0) {

					int femaleCount = PortraitScreen.getTotalCount(1,
							screen.view.doodleActivity);
					posId = id - 6 + Math.min(femaleCount, 6);
				} else {
					posId = id;
				}

				int rowId = posId / 3;
				int colId = posId % 3;
				// Resets the position before translating, so repeated refreshes do not add up
				// offsets.
				setPosition(28f, 186f);
				translate(colId * deltaX, rowId * deltaY);

			} else {
				portrait.setVisible(false);
				frame.setVisible(false);
			}
			scene.screen.view.markFullViewDirty();
		}

		@Override
		public Actor onDown(float x, float y) {
			Actor target = super.onDown(x, y);
			// The callback fires only when the group itself is hit and its file exists, but the
			// button sound plays for any hit.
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

	final Image sceneBg;
	final Group photoBgGroup;
	final Group photoGroup;
	final Button newButton;
	final Button backButton;

	public RoleChooseScene(final Screen screen, RoleClickedCallBack callBack) {
		super(screen);
		this.callBack = callBack;
		sceneBg = new Image(screen, R.drawable.role_choose_bg, screen.width,
				screen.height);
		addActor(sceneBg);
		photoBgGroup = new Group(screen);
		int i;
		for (i = 0; i < 12; i++) {
			Image image = new Image(screen, R.drawable.role_choose_photo_bg,
					131f, 131f);
			// The tile is offset by (-2, -1) from its slot so the 131 tile lines up with the frame
			// drawn in PhotoGroup.
			image.setPosition(-2f, -1f);
			image.translate(28f, 186f);
			int rowid = i / 3;
			int colId = i % 3;
			image.translate(colId * deltaX, rowid * deltaY);
			photoBgGroup.addActor(image);
		}
		photoBgGroup.setTouchable(-1);

		addActor(photoBgGroup);
		photoGroup = new Group(screen);
		photoGroup.setTouchable(0);
		for (i = 0; i < 12; i++) {
			final PhotoGroup photo = new PhotoGroup(screen, this, i);
			// Delays are 0 to 0.25 in steps of 0.05, repeating for the second six, so both genders
			// appear row by row together.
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
				RoleChooseScene.this.sceneManager.gotoScene(GenderChooseScene.class, 0);
			}
		};
		newButton.setPosition(358f, 800f - newButton.getHeight()
				- 709f);
		newButton.setOrigin(newButton.getWidth() / 2, 0f);
		addActor(newButton);

		backButton = new Button(screen, R.drawable.game_choose_back, 63f, 63f) {
			@Override
			public void onClicked() {
				super.onClicked();
				RoleChooseScene.this.sceneManager.popScene();
			}
		};

		backButton.setPosition(26f, 800f - backButton.getHeight()
				- 720f);
		addActor(backButton);
		allActorAdded(false);
	}

	@Override
	public void unCover() {
		super.unCover();
		ArrayList<Actor> children = photoGroup.getChildren();
		// i follows the child order, which matches the ids because the constructor adds the groups
		// in order.
		for (int i = 0; i < children.size(); i++) {
			Actor actor = children.get(i);
			if (!(actor instanceof PhotoGroup)) {
				continue;
			}
			final PhotoGroup photoGroup = (PhotoGroup) actor;
			photoGroup.portrait.setVisible(false);
			photoGroup.frame.setVisible(false);
			// Delays here run from 0.05 to 0.30, one step later than at construction. Portraits
			// are hidden first so stale images are not shown until refresh runs.
			photoGroup.addAction(Actions.sequence(Actions.delay((i % 6 + 1)
					* 0.05f), new Action() {

				@Override
				public boolean act(float delta) {
					photoGroup.refresh();
					return true;
				}
			}));

		}

	}

	@Override
	public float hide() {

		// Made invisible before the base hide runs, and the base method's float result is passed
		// on unchanged.
		setVisible(false);
		return super.hide();
	}

}
