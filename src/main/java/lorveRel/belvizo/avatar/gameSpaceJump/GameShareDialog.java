/*
 * Share dialog whose buttons each send the last saved screenshot to one target. On a click, a
 * button reads the saved path from the view at that moment. If there is no path, the click does
 * nothing. Otherwise the button posts a task to screen.handler that logs the share type through
 * Log.fd and then calls the matching static ShareDialog helper with the activity. The message
 * button also shows the saved path in a toast.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import android.app.Activity;
import android.widget.Toast;

import com.belvizo.doodlechat.BaseActivity;

import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.Log;

public class GameShareDialog extends ShareDialog {

	/**
	 * Logs one event under "GameShare" with the share type as the "shareType" value. Each button
	 * passes its own type string.
	 */
	private static void fdShare(String type) {
		Log.fd("GameShare", "shareType", type);
	}

	public GameShareDialog(final Screen screen, final Scene scene) {
		super(screen, scene);

		// Captured once, so every listener below shares the same activity from the view at
		// construction time.
		final Activity activity = screen.view.doodleActivity;
		messageButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				// The path is read on each click rather than at construction, so a screenshot
				// saved after the dialog was built is still picked up.
				String res = screen.view.getSaveRes();
				if (res != null) {
					// The share intent and the toast are posted to screen.handler rather than run
					// inside the click callback.
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("message");
							ShareDialog.shareToMessage(activity, res);
							String msg = "screen shot saved in: \n".concat(res);
							// A BaseActivity shows its own custom toast; any other activity falls
							// back to a short platform Toast.
							if (activity instanceof BaseActivity) {
								((BaseActivity) activity).showCustomeToast(msg);
							} else {
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
						}
					});

				}
			}
		});

		eMailButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				String res = screen.view.getSaveRes();
				if (res != null) {
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("email");
							ShareDialog.emailImage(activity, res);
						}
					});

				}
			}
		});

		faceBookButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				String res = screen.view.getSaveRes();
				if (res != null) {
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("facebook");
							// The generic share helper is called with the target name passed both
							// before and after the path. Every button that uses it follows that
							// argument order.
							ShareDialog.share("facebook", res, "facebook", activity);
						}
					});

				}
			}
		});

		twitterButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				String res = screen.view.getSaveRes();
				if (res != null) {
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("twitter");
							// Uses its own helper, whose argument order puts the path first and
							// the activity second.
							ShareDialog.shareToTwitter(res, activity);
						}
					});
				}
			}
		});

		tumblrButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				String res = screen.view.getSaveRes();
				if (res != null) {
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("tumblr");
							ShareDialog.share("tumblr", res, "tumblr", activity);
						}
					});

				}
			}
		});

		instagramButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				String res = screen.view.getSaveRes();
				if (res != null) {
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("instagram");
							ShareDialog.share("instagram", res, "instagram", activity);
						}
					});

				}
			}
		});

		whatAppButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				String res = screen.view.getSaveRes();
				if (res != null) {
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("whatsapp");
							ShareDialog.share("whatsapp", res, "whatsapp", activity);
						}
					});

				}
			}
		});
		lineButton.setClickListener(new Button.ClickListener() {

			@Override
			public void clicked(Button button) {
				String res = screen.view.getSaveRes();
				if (res != null) {
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("line");
							ShareDialog.share("line", res, "line", activity);
						}
					});

				}
			}
		});
		flickrButton.setClickListener(new Button.ClickListener() {

			@Override
			public void clicked(Button button) {
				String res = screen.view.getSaveRes();
				if (res != null) {
					screen.handler.post(new Runnable() {
						@Override
						public void run() {
							fdShare("flickr");
							ShareDialog.share("flickr", res, "flickr", activity);
						}
					});

				}
			}
		});
	}
}
