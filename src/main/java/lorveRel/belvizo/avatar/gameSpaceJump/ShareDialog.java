/*
 * Full-screen share panel plus static helpers that send a game image to other apps. The panel lays
 * out a grid of share buttons and a close button at fixed positions on a 480 by 800 layout, and it
 * starts hidden. Each helper builds a probe intent and asks the package manager which activities
 * accept it. It keeps those that pass a name filter and opens a chooser limited to them, or shows
 * a hint to install one when none pass.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.BaseActivity;

import lorveRel.belvizo.avatar.scence.Group;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Button;
import lorveRel.belvizo.avatar.ui.Dialog;
import lorveRel.belvizo.avatar.ui.Image;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareDialog extends Dialog {
	protected Image bg;
	protected Group buttonGroup;
	
	protected Button messageButton;
	protected Button eMailButton;
	protected Button faceBookButton;
	protected Button twitterButton;
	protected Button tumblrButton;
	protected Button instagramButton;
	protected Button whatAppButton;
	protected Button lineButton;
	protected Button flickrButton;
	protected Button closeButton;

	@Deprecated
	protected Button saveAndQuit;
	
	public ShareDialog(Screen screen, Scene scene) {
		// Covers the whole screen; the 3 by 3 grid below uses columns at x 83, 197 and 311 and
		// rows at y 164, 296 and 428.
		super(screen, scene, 0, 0, screen.width, screen.height);

		bg = new Image(screen, R.drawable.nshare_bg, 411, 487);
		bg.setSize(411, 487);
		bg.setPosition(36, 114);
		addActor(bg);
		
		buttonGroup = new Group(screen);
		addActor(buttonGroup);

		messageButton = new Button(screen, R.drawable.nshare_message, R.drawable.nshare_message_on, 90, 89);
		messageButton.setPosition(83, 164);
		buttonGroup.addActor(messageButton);

		eMailButton = new Button(screen, R.drawable.nshare_email, R.drawable.nshare_email_on, 90, 89);
		eMailButton.setPosition(197, 164);
		buttonGroup.addActor(eMailButton);

		faceBookButton = new Button(screen, R.drawable.nshare_fb, R.drawable.nshare_fb_on, 90, 89);
		faceBookButton.setPosition(311, 164);
		buttonGroup.addActor(faceBookButton);

		twitterButton = new Button(screen, R.drawable.nshare_twitter, R.drawable.nshare_twitter_on, 90, 89);
		twitterButton.setPosition(83, 296);
		buttonGroup.addActor(twitterButton);

		tumblrButton = new Button(screen, R.drawable.nshare_tumblr, R.drawable.nshare_tumblr_on, 90, 89);
		tumblrButton.setPosition(197, 296);
		buttonGroup.addActor(tumblrButton);

		instagramButton = new Button(screen, R.drawable.nshare_ig, R.drawable.nshare_ig_on, 90, 89);
		instagramButton.setPosition(311, 296);
		buttonGroup.addActor(instagramButton);

		whatAppButton = new Button(screen, R.drawable.nshare_wapp, R.drawable.nshare_wapp_on, 90, 89);
		whatAppButton.setPosition(83, 428);
		buttonGroup.addActor(whatAppButton);

		lineButton = new Button(screen, R.drawable.nshare_line, R.drawable.nshare_line_on, 90, 89);
		lineButton.setPosition(197, 428);
		buttonGroup.addActor(lineButton);

		flickrButton = new Button(screen, R.drawable.nshare_flickr, R.drawable.nshare_flickr_on, 90, 89);
		flickrButton.setPosition(311, 428);
		buttonGroup.addActor(flickrButton);

		closeButton = new Button(screen, R.drawable.dialog_close, R.drawable.dialog_close_on, 77, 77) {
			@Override
			public void onClicked() {
				super.onClicked();
				ShareDialog.this.hide();
			}
		};
		// 800 minus the height minus a distance turns a bottom-based offset into a top-based y:
		// 800 - 77 - 637 = 86.
		closeButton.setPosition(389, 800 - closeButton.getHeight() - 637);
		addActor(closeButton);
		
		saveAndQuit = new Button(screen, R.drawable.nshare_sq, R.drawable.nshare_sq_on, 192, 65);
		saveAndQuit.setPosition(144, 800 - saveAndQuit.getHeight() - 124);
		// Built and added but kept hidden; its y works out to 800 - 65 - 124 = 611.
		saveAndQuit.setVisible(false);
		addActor(saveAndQuit);
		
		
		setVisible(false);
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();
		screen.view.markFullViewDirty();
	}
	
	private interface CheckAppName {
		/**
		 * If the appName meets the share image requirement, return true. Else,
		 * return false.
		 */
		public boolean checkAppName(String packageName, String className);
	}

	private static void share(CheckAppName check, String imagePath,
			String appName, Activity activity) {
		shareByIntent(check, imagePath, appName, activity);
	}

	/**
	 * The probe intent only drives the activity query; each chosen app gets its own intent, built
	 * in editIntent.
	 */
	private static void shareByIntent(CheckAppName check, String imagePath,
			String appName, Activity activity) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		editIntent(activity, share, check, imagePath, appName);
	}

	/**
	 * Each activity that passes the filter gets an image/jpeg send intent pinned to its package,
	 * carrying the subject, the link text and the file as stream. The first becomes the chooser's
	 * base intent and the rest go into EXTRA_INITIAL_INTENTS, so with three matches the chooser
	 * lists exactly those three. If activities resolve but none pass, the install hint names
	 * appName; if none resolve, nothing is shown.
	 */
	private static void editIntent(Activity activity, Intent share,
			CheckAppName check, String imagePath, String appName) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		List<ResolveInfo> resInfo = activity.getPackageManager()
				.queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;
				String className = info.activityInfo.name;

				if (check.checkAppName(packageName, className)) {
					Intent targetedShare = new Intent(Intent.ACTION_SEND);
					targetedShare.setType("image/jpeg");

					targetedShare.putExtra(Intent.EXTRA_SUBJECT,
							"I'm playing doodle face, it's really a funny game.");
					targetedShare.putExtra(Intent.EXTRA_TEXT,
							"https://share.example/game");
					targetedShare.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(imagePath)));
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}

			if (!targetedShareIntents.isEmpty()) {
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents
								.toArray(new Parcelable[] {}));
				activity.startActivity(chooserIntent);
			} else {
				String installTip = "Don't find " + appName
						+ " on your device, please install it first.";
				// Hosts that are a BaseActivity get its custom toast; any other activity gets a
				// short system Toast.
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).showCustomeToast(installTip);
				} else {
					Toast.makeText(activity, installTip, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * The keyword match is case-sensitive and succeeds on a substring of either the package name
	 * or the activity class name.
	 */
	public static void share(final String keyWord, String imagePath,
			String appName, Activity activity) {
		share(new CheckAppName() {
			@Override
			public boolean checkAppName(String packageName, String className) {
				return packageName.contains(keyWord)
						|| className.contains(keyWord);
			}
		}, imagePath, appName, activity);
	}

	/**
	 * The probe uses message/rfc822 so that mail clients resolve, but the targeted intents built
	 * in editIntent are still image/jpeg with a file URI made from the path. The filter lowercases
	 * the joined package and class names, logs each one, and keeps any that contain mail.
	 */
	public static void emailImage(Activity activity, String path) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				"I'm playing doodle face, it's really a funny game.");
		intent.putExtra(Intent.EXTRA_TEXT, "https://share.example/game");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));

		editIntent(activity, intent, new CheckAppName() {
			@Override
			public boolean checkAppName(String packageName, String className) {
				String total = (packageName + className)
						.toLowerCase(Locale.US);
				Log.d(ShareDialog.class, total);
				return total.contains("mail");
			}
		}, path, "eMail app");
	}

	public static void shareToMessage(Activity activity, String path) {
		share(new CheckAppName() {
			@Override
			public boolean checkAppName(String packageName, String className) {
				// A class under com.android.mms. matches at once; otherwise both mms and messag
				// must appear in the lowercased names, which are joined by a space so that no
				// match spans the two.
				if (className.startsWith("com.android.mms.")) {
					return true;
				}

				String total = (packageName + " " + className)
						.toLowerCase(Locale.US);
				if (total.contains("mms") && total.contains("messag")) {
					return true;
				}

				return false;
			}
		}, path, "Message", activity);
	}
	
	/**
	 * 调起twitter分享
	 * @param path 分享图片的路径
	 * @param activity 
	 */
	public static void shareToTwitter(String path, Activity activity){
		// Uses the shared static filter below instead of building a new one on each call.
		share(check , path, "twitter", activity);
	}
	
	/**
	 * Case-sensitive: matches when either keyword appears in the package name or the class name.
	 */
	private static CheckAppName check = new CheckAppName() {
		@Override
		public boolean checkAppName(String packageName, String className) {
			return packageName.contains("twitter") || className.contains("twitter")
				|| packageName.contains("tweet") || className.contains("tweet");
		}
	};
}
