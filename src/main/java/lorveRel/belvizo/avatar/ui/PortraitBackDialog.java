/*
 * Dialog shown on leaving the portrait screen, with a title, a pulsing share button that opens the
 * share dialog, and an exit button that leaves the screen. While it is shown, the screen's bubble
 * view is hidden, and hiding the dialog restores the visibility saved at show time. Each y
 * position is 800 minus the element's height minus a fixed offset.
 */
package lorveRel.belvizo.avatar.ui;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.PortraitScreen;

public class PortraitBackDialog extends Dialog {

	Image title;
	Button shareButton;
	Button exitButton;
	final PortraitScreen pScreen;

	public PortraitBackDialog(PortraitScreen screen) {
		super(screen, null);
		pScreen=screen;

		title = new Image(screen, R.drawable.portrait_back_title, 441, 162);
		title.setSize(441,162);
		title.setPosition(19, 800 - title.getHeight() - 521);

		shareButton = new Button(screen, R.drawable.portrait_back_share,
				R.drawable.portrait_back_share_on, 316, 91) {

			@Override
			protected void onClicked() {
				super.onClicked();
				PortraitBackDialog.this.hide();
				pScreen.getShareDialog().show();
			}
			
			@Override
			public void markDirty() {
				// grow the dirty area by half of the 1.1 scale-up on each side
				float increase=getWidth()*(1.1f-1)/2;
				float increaseHeight=getHeight()*(1.1f-1)/2;
				// For the 316 by 91 button this adds about 15.8 horizontally and 4.55 vertically
				// on each side.
				addDirtyArea(-increase, -increaseHeight, getWidth() + increase, getHeight() + increaseHeight);
			}

		};
		shareButton.setPosition(81, 800 - shareButton.getHeight()
				- 370);
		shareButton.setTransform(true);
		shareButton.setMarkDirtyAuto(true);
		// Repeats forever: a 0.8 s pause, then two pulses to 1.1 and back, 0.5 s each step, a 2.8
		// s cycle.
		shareButton.addAction(Actions.repeat(-1,Actions.sequence(
						Actions.delay(0.8f),
						Actions.scaleTo(1.1f, 1.1f, 0.5f),
						Actions.scaleTo(1f, 1f, 0.5f),
						Actions.scaleTo(1.1f, 1.1f, 0.5f),
						Actions.scaleTo(1f, 1f, 0.5f)
				)));

		exitButton = new Button(screen, R.drawable.portrait_back_nn,
				R.drawable.portrait_back_nn_on, 316, 92) {

			@Override
			protected void onClicked() {
				super.onClicked();
				// Clearing the saved flag makes hide leave the bubble view hidden while the screen
				// exits.
				savedBubbleVisible=false;
				PortraitBackDialog.this.hide();
				// popOut is posted to the view rather than called inside the click handler.
				screen.view.postRunnable(new Runnable() {
					
					public void run() {
						pScreen.popOut();
					}
				});
			}
		};
		exitButton.setPosition(80, 800 - exitButton.getHeight() - 219);

		addActor(title);
		addActor(shareButton);
		addActor(exitButton);
	}

	/**
	 * Written by show and read back by hide.
	 */
	boolean savedBubbleVisible=false;
	@Override
	public void show() {
		savedBubbleVisible=pScreen.isBubbleViewVisible();
		pScreen.setBubbleViewVisible(false,null);
		super.show();
	}
	
	@Override
	public void hide() {
		super.hide();
		pScreen.setBubbleViewVisible(savedBubbleVisible,null);
	}
	
}
