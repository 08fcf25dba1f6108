/*
 * Floating menu with a button that opens a full-screen group holding a background and back, save
 * and share buttons. Opening scales the group to full size about the origin (434, 42). A tap on
 * the group's empty area collapses its height to 0, then hides it. The menu button is untouchable
 * while the group is open and is re-enabled by the last step of the collapse. Back saves unsaved
 * changes, then either shows the back dialog or leaves the screen; save saves at once; share opens
 * the share dialog.
 */
package lorveRel.belvizo.avatar.ui;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.PortraitScreen;

public class PortraitMenu extends Group {

	private Button menuButton;
	private Group scaleGroup;
	private Button saveButton;
	private Button shareButton;
	private Button backButton;
	private Image buttonBg;

	private final PortraitScreen pScreen;

	public PortraitMenu(final PortraitScreen screen) {
		super(screen);
		pScreen = screen;
		scaleGroup = new Group(screen){

			{
				// Transform is needed for the scale animations to affect drawing.
				setTransform(true);
				setMarkDirtyAuto(true);
			}

			@Override
			public Actor onDown(float x, float y) {
				Actor actor = super.onDown(x, y);
				// a touch on the empty area folds the menu away
				if (actor == scaleGroup) {
					// The group stops taking touches while it folds, so extra taps cannot queue
					// more animations.
					scaleGroup.setTouchable(-1);
					scaleGroup.addAction(Actions.sequence(
							 Actions.delay(0.1f),
							Actions.scaleTo(1f, 0f, 0.1f),
							Actions.inVisible(),
							new Action() {
								@Override
								public boolean act(float delta) {
									menuButton.setTouchable(0b1);
									return true;
								}
							}));
					// Returning null treats the tap as unhandled once the collapse has started.
					actor=null;
				}
				return actor;
			}

			@Override
			public void markDirty() {
				// Only the background image is marked dirty, not the whole full-screen group.
				if (buttonBg != null) {
					buttonBg.markDirty();
				}
			}
		};
		// Covering the whole screen makes any tap outside the buttons land on the group and close
		// it.
		scaleGroup.setSize(screen.width, screen.height);
		scaleGroup.setTouchable(1);
		scaleGroup.setOrigin(434, 42);
		addActor(scaleGroup);

		buttonBg = new Image(screen,
				R.drawable.portrait_button_bg, 85, 316);
		buttonBg.setSize(85, 316);
		buttonBg.setPosition(391,
				800 - buttonBg.getHeight() - 447);
		buttonBg.setTouchable(-1);
		scaleGroup.addActor(buttonBg);

		backButton = new Button(screen,
				R.drawable.portrait_back,
				R.drawable.portrait_back_on,
				65, 65) {

			public void onClicked() {
				super.onClicked();
				
				// shouldTipToShare picks both the save argument, which is its negation, and
				// whether the back dialog or popOut follows.
				boolean changeBack=pScreen.shouldTipToShare();
				if(pScreen.hasUnsaveChange()){
					pScreen.save(!changeBack,null);
				}
				
				if(changeBack){
					pScreen.getBackDialog().show();
				}else{
					pScreen.popOut();
				}
			}

		};
		backButton.setPosition(401,
				800 - backButton.getHeight() - 634);
		scaleGroup.addActor(backButton);

		saveButton = new Button(screen,
				R.drawable.portrait_save,
				R.drawable.portrait_save_on, 65, 65) {

			public void onClicked() {
				super.onClicked();
				pScreen.save(true,null);
			}
		};
		saveButton.setPosition(401,
				800 - saveButton.getHeight() - 549);
		scaleGroup.addActor(saveButton);

		shareButton = new Button(screen,
				R.drawable.portrait_share,
				R.drawable.portrait_share_on, 65, 65) {

			{
				getPaint().setFilterBitmap(true);
			}

			public void onClicked() {
				super.onClicked();
				((PortraitScreen) screen).getShareDialog().show();
			}

			@Override
			public void markDirty() {
				float width=getWidth();
				float height=getHeight();
				// grow the dirty area by half of the 1.1 scale-up on each side
				float increase=width*(1.1f-1)/2;
				float increaseHeight=height*(1.1f-1)/2;
				addDirtyArea(-increase, -increaseHeight, width + increase, height + increaseHeight);
				// While the menu is visible the button's paint is stored in buttonImagePaint;
				// otherwise that field is cleared.
				if(scaleGroup.isVisible()){
					buttonImagePaint=getPaint();
				}else{
					buttonImagePaint=null;
				}
			}
			
		};
		// 动画特效要用

		shareButton.setTransform(true);
		shareButton.setMarkDirtyAuto(true);
		shareButton.setPosition(401,
				800 - shareButton.getHeight() - 466);
		// Repeats forever: a 0.5 s pause, then two pulses to 1.1 and back, 0.4 s each step, a 2.1
		// s cycle.
		shareButton.addAction(Actions.repeat(-1,Actions.sequence(
						Actions.delay(0.5f),
						Actions.scaleTo(1.1f, 1.1f, 0.4f),
						Actions.scaleTo(1f, 1f, 0.4f),
						Actions.scaleTo(1.1f, 1.1f, 0.4f),
						Actions.scaleTo(1f, 1f, 0.4f)
				)));

		scaleGroup.addActor(shareButton);

		menuButton = new Button(screen,
				R.drawable.portrait_menu,
				R.drawable.portrait_menu_on, 78, 78) {
			public void onClicked() {
				super.onClicked();
				scaleGroup.setVisible(true);
				// The group ignores touches until its 0.15 s scale-up ends with the touchable
				// action.
				scaleGroup.setTouchable(-1);
				scaleGroup.addAction(Actions.sequence(
						Actions.scaleTo(1f, 1f, 0.15f),
						Actions.touchable()));
				menuButton.setTouchable(-1);
			}
		};
		menuButton.setPosition(396,
				800 - menuButton.getHeight() - 710);
		addActor(menuButton);
		// The menu button starts disabled while the group is touchable; it first becomes touchable
		// when the group collapses.
		menuButton.setTouchable(-1);
	}

}
