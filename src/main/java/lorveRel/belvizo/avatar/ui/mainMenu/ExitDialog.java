/*
 * Builds the exit confirmation dialog on top of Dialog: a title image and three buttons, laid out
 * from one of two position tables chosen by whether Platform reports the small full-screen ad as
 * ready. Yes finishes the activity, No hides the dialog, and More sends a message to the
 * activity's platform handler. show and hide send fixed message codes to that handler when it
 * exists and toggle the view's backCloseFullScreen flag, while handleFullScreenAdClose falls back
 * to the no-ad layout.
 */
package lorveRel.belvizo.avatar.ui.mainMenu;

import android.os.Handler;
import android.os.Message;

import com.doodlemobile.gamecenter.Platform;
import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;

public class ExitDialog extends Dialog {
	/**
	 * Each table holds the noAd entry at index 0 and the hasAd entry at index 1, matching the
	 * constants below that setPos uses as the index.
	 */
	final Vector2[] titlePos = new Vector2[] { new Vector2(119, 492),
			new Vector2(120, 693) };

	final Vector2[] yesPos = new Vector2[] { new Vector2(123, 404),
			new Vector2(5, 35) };

	final Vector2[] noPos = new Vector2[] { new Vector2(247, 404),
			new Vector2(367, 35) };

	final Vector2[] morePos = new Vector2[] { new Vector2(121, 316),
			new Vector2(121, 35) };

	Image titleImage;
	Button yesButton;
	Button noButton;
	Button moreButton;

	private static final int noAd = 0;
	private static final int hasAd = 1;

	public ExitDialog(Screen screen, Scene scene) {
		super(screen, scene);

		titleImage = new Image(screen, R.drawable.exit_title, 241, 73);
		titleImage.setSize(241, 73);
		addActor(titleImage);

		yesButton = new Button(screen, R.drawable.exit_yes,
				R.drawable.exit_yes_on, 107, 68) {
			@Override
			public void onClicked() {
				super.onClicked();
				// Input is ignored and finish is posted to the screen handler's queue, so the
				// activity closes after this click handling returns rather than inside it.
				screen.ignoreInput(1);
				screen.handler.post(new Runnable() {
					public void run() {
						screen.view.doodleActivity.finish();
					}
				});
			}
		};
		addActor(yesButton);

		noButton = new Button(screen, R.drawable.exit_no, R.drawable.exit_no_on,
				107, 68) {
			@Override
			public void onClicked() {
				super.onClicked();
				ExitDialog.this.hide();
			}
		};
		addActor(noButton);

		moreButton = new Button(screen, R.drawable.exit_more,
				R.drawable.exit_more_on, 237, 69) {
			@Override
			public void onClicked() {
				super.onClicked();
				Handler handler = screen.view.doodleActivity
						.getPlatformHandler();
				if (handler != null)
					handler.sendEmptyMessage(2);
			}
		};
		addActor(moreButton);

		setPos(noAd);
	}

	private void setPos(int ad) {
		// Stored y values are flipped across the 800-unit layout height, e.g. the no-ad title gets
		// 800 - 492 - 73 = 235.
		titleImage.setPosition(titlePos[ad].x,
				800 - titlePos[ad].y - titleImage.getHeight());
		yesButton.setPosition(yesPos[ad].x,
				800 - yesPos[ad].y - yesButton.getHeight());
		noButton.setPosition(noPos[ad].x,
				800 - noPos[ad].y - noButton.getHeight());
		moreButton.setPosition(morePos[ad].x,
				800 - morePos[ad].y - moreButton.getHeight());
	}

	@Override
	public void show() {
		super.show();
		Handler handler = screen.view.doodleActivity.getPlatformHandler();
		if (handler != null) {
			handler.sendEmptyMessage(6);
		}
		// Layout depends on whether the small full-screen ad can be shown
		if (Platform.isFullScreenSmallIsReady()) {
			setPos(hasAd);
			// Cleared here and set back to true in hide, but only when a platform handler exists
			// at that point.
			screen.view.backCloseFullScreen = false;
		} else {
			setPos(noAd);
		}
		if (handler != null) {
			Message msg = handler.obtainMessage(
									17, 
									Boolean.valueOf(true));
			handler.sendMessage(msg);
		}
	}

	@Override
	public void hide() {
		super.hide();
		
		Handler handler = screen.view.doodleActivity.getPlatformHandler();
		if (handler != null) {
			handler.sendEmptyMessage(5);
			handler.sendEmptyMessage(16);
			
			screen.view.backCloseFullScreen = true;
		}
	}
	
	public void handleFullScreenAdClose(){
		setPos(noAd);
		((Scene)scene).screen.view.markFullViewDirty();
	}

}
