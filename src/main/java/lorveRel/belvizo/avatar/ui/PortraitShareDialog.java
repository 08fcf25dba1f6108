/*
 * Wires each share button of the inherited share dialog so that a press first saves the portrait
 * through pScreen.save(false, callback). Only when the callback delivers the saved file path does
 * it log the target, flag that a share happened and pass the path to a share routine. Facebook is
 * checked first: when it is not installed, a toast is shown and nothing is saved. show() and
 * hide() hide the portrait screen's bubble view while the dialog is up, and hide() restores it
 * only if it was visible when show() ran.
 */
package lorveRel.belvizo.avatar.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import lorveRel.belvizo.avatar.gameSpaceJump.ShareDialog;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;
import lorveRel.belvizo.util.Log;

public class PortraitShareDialog extends ShareDialog {

	/**
	 * Set by show() to the bubble view's visibility at that moment; hide() re-shows the bubble
	 * view only when this is true, then resets it so a second hide() does nothing.
	 */
	boolean viewVisibleSaved = false;
	final PortraitScreen pScreen;

	public PortraitShareDialog(final PortraitScreen pScreen) {
		super(pScreen,null);
		this.pScreen = pScreen;	

		// The activity is read once from the superclass's screen and captured by every callback
		// below, so all targets share through the activity that existed when the dialog was built.
		final Activity activity = screen.view.doodleActivity;
		messageButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				// Sharing runs inside the save callback, so the share call always receives the
				// path of the file this save just wrote; the same save-then-share order repeats
				// for every button below.
				pScreen.save(false,new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String path, Bitmap bitmap) {
						fdShare("message");
						pScreen.setShareHappened();
						shareToMessage(activity,path);
					}
				});					
			}	
		});

		eMailButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				pScreen.save(false,new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String path, Bitmap bitmap) {
						fdShare("eMail");
						pScreen.setShareHappened();
						emailImage(activity,path);

					}
				});
			}	
		});	

		faceBookButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				// The install check runs before saving, so without Facebook no file is written and
				// the share flag is not set.
				if (!screen.view.doodleActivity.fbInstalled()) {
					// Can not share to facebook
					screen.view.doodleActivity.showCustomeToast("PLEASE INSTALL FACEBOOK FIRST!");
				}else {
					pScreen.save(false,new Portrait.SaveCallBack() {
						@Override
						public void saveCallBack(String path, Bitmap bitmap) {
							fdShare("facebook");
							pScreen.setShareHappened();
							// On Gingerbread (API 9) and newer, the activity's own Facebook share
							// is used; older releases fall back to the generic share routine with
							// the "facebook" target.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
								screen.view.doodleActivity.shareToFacebook(path);
							}else{
								share("facebook",path,"facebook",activity);
							}
						}
					});
				}
			}	
		});	

		twitterButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				pScreen.save(false,new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String path, Bitmap bitmap) {
						fdShare("twitter");
						pScreen.setShareHappened();
						shareToTwitter(path,screen.view.doodleActivity);
					}
				});					
			}	
		});	

		tumblrButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				pScreen.save(false,new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String path, Bitmap bitmap) {
						fdShare("tumblr");
						pScreen.setShareHappened();
						share("tumblr", path, "tumblr",activity);
					}
				});					
			}	
		});	

		instagramButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				pScreen.save(false,new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String path, Bitmap bitmap) {
						fdShare("instagram");
						pScreen.setShareHappened();
						share("instagram",path,"instagram",activity);
					}
				});					
			}	
		});	

		whatAppButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				pScreen.save(false,new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String path, Bitmap bitmap) {
						fdShare("whatsapp");
						pScreen.setShareHappened();
						share("whatsapp",path,"whatsApp",activity);
					}
				});					
			}	
		});	

		lineButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				pScreen.save(false,new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String path, Bitmap bitmap) {
						fdShare("line");
						pScreen.setShareHappened();
						share("line",path,"line",activity);
					}
				});					
			}	
		});	

		flickrButton.setClickListener(new Button.ClickListener() {
			@Override
			public void clicked(Button button) {
				pScreen.save(false,new Portrait.SaveCallBack() {
					@Override
					public void saveCallBack(String path, Bitmap bitmap) {
						fdShare("flickr");
						pScreen.setShareHappened();
						share("flickr",path,"flickr",activity);
					}
				});					
			}	
		});	
	}		

	@Override
	public void show() {
		super.show();
		// Visibility is read after super.show(), and the bubble view is hidden only if it was
		// showing, so hide() can restore exactly the earlier state.
		viewVisibleSaved = pScreen.isBubbleViewVisible();
		if (viewVisibleSaved) pScreen.setBubbleViewVisible(false,null);
	}
	
	@Override
	public void hide() {
		super.hide();
		if (viewVisibleSaved) {
			pScreen.setBubbleViewVisible(true,null);
			viewVisibleSaved = false;
		}
		
	}
	
	
	/**
	 * Every button reports here with a fixed lowercase target name, logged under event
	 * "PortraitShare" with key "shareType".
	 */
	private static void fdShare(String shareType){
		Log.fd("PortraitShare", "shareType", shareType);
	}
}
