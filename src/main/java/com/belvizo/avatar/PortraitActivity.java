/*
 * Shows the portrait game full screen and shares a saved portrait image to Facebook. On creation
 * it frees bitmaps held by a previous static activity reference, sets up the Facebook lifecycle
 * helper on API 9 or newer, and builds a PortraitView from the intent extras. Each lifecycle
 * callback goes to both the helper and the view. shareToFacebook uses the Open Graph dialog when
 * the session callback has enabled it. Otherwise it uploads the file through an open session,
 * logging in first if needed, with isOpeningFeedLogin blocking overlapping logins.
 */
package com.belvizo.avatar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import lorveRel.belvizo.avatar.DoodleMobileActivity;
import lorveRel.belvizo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * avatar game main activity
 */
@Deprecated
public class PortraitActivity extends DoodleMobileActivity {
	
	/**
	 * Static reference shared across activities; onCreate disposes its bitmaps and clears it, so
	 * only one holder of those bitmaps stays alive.
	 */
	public static MainActivity activityFrom = null;
	private UiLifecycleHelper uiHelper;
	/**
	 * Starts false and only becomes true in the session callback once a session is open, so shares
	 * before login take the upload path.
	 */
	private boolean canPresentShareDialog = false;
	private PortraitView portraitView;
	private boolean faceBookIsAvaliable;
	/**
	 * True from the start of a login until the login callback reaches a final open or closed
	 * state.
	 */
	private boolean isOpeningFeedLogin = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(activityFrom != null){
        	if(activityFrom.getBitMapManager() != null){
        		activityFrom.getBitMapManager().disposeAllBitmap();
        	}
			activityFrom = null;
		}
		
		// Below API 9 the helper is never created, and every Facebook call in this class is
		// skipped behind this flag; for example, on API 8 shareToFacebook does nothing.
		faceBookIsAvaliable = Build.VERSION.SDK_INT>=9;
		if(faceBookIsAvaliable){
			uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()){
			            // Checked again on every open-session callback, so the flag follows
			            // whether the installed Facebook app supports the Open Graph dialog.
			            canPresentShareDialog = FacebookDialog.canPresentOpenGraphActionDialog(getApplicationContext(), FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG);
			        	Log.d(PortraitActivity.class,"canPresentShareDialog:"+canPresentShareDialog);
			        }
				}
			});
			uiHelper.onCreate(savedInstanceState);
		}
		Session session = Session.getActiveSession();
		Log.d(PortraitActivity.class,session+"");
		Log.d(PortraitActivity.class,"canPresentShareDialog:"+canPresentShareDialog);
		if(session!=null){
			Log.d(PortraitActivity.class,"opened:"+session.isOpened());
		}
		
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		portraitView = new PortraitView(this,getIntent().getExtras());
		setContentView(portraitView);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(faceBookIsAvaliable){
			// Passes dialog results back to the helper so pending dialog calls tracked by
			// trackPendingDialogCall finish; errors and success are only logged.
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			    @Override
			    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			        android.util.Log.e("FaceBookLog",String.format("Error:%s", error.toString() + error.getMessage()));
			    }

			    @Override
			    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			        android.util.Log.i("FaceBookLog","Success!");
			    }
			});
		}
	}

    public void shareToFacebook(final String path){
    	if(faceBookIsAvaliable){
    		Log.d(PortraitActivity.class,"share to faceBook:canPresentShareDialog:"+canPresentShareDialog);
            if (canPresentShareDialog) {
                // Create the face object
                OpenGraphObject face = OpenGraphObject.Factory.createForPost("belvizo_doodle:face"); 
                face.setProperty("title", "Doodle face");
                face.setProperty("url", "https://fb.me/688424917931998");
                face.setProperty("description", "doodle face is a very funny game.");
                // Create an action
                OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
                action.setProperty("face", face);
                
                ArrayList<File> files = new ArrayList<File>();
                files.add(new File(path));

                // Attach the portrait image to the face object
                FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(this,
                        action, "belvizo_doodle:doodle", "face").setImageAttachmentFilesForObject("face", files, false).build();

                // The presented call is tracked so onActivityResult can match the returning result
                // to it.
                uiHelper.trackPendingDialogCall(shareDialog.present());
            } else {
	            Session session = Session.getActiveSession();
	            if (session != null&&session.isOpened()) {
	            	shareByFeedDialog(path);
	            } else if (!isOpeningFeedLogin){
	            	isOpeningFeedLogin = true;
	            	Session.openActiveSession(this, true, new Session.StatusCallback() {
						
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							if (session.isOpened()) {
								// The callback removes itself once the session opens, so a later
								// token update cannot upload the same image again.
								session.removeCallback(this);
								shareByFeedDialog(path);
							}
							// Only these terminal states clear the guard, so a failed or closed
							// login lets the user try again. Other states leave it set.
							if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
								isOpeningFeedLogin = false;
							}
						}
					});
	            }else{
	            	Toast.makeText(this, "dialog is opening, wait for a moment...", Toast.LENGTH_SHORT).show();
	            }
            }
    	}
    }

	/**
	 * Uploads the photo file directly when the Open Graph dialog cannot be shown. A missing file
	 * prints a stack trace and shows a toast.
	 */
	private void shareByFeedDialog(String path) {
		try {
			// The upload uses the active session as it is now; callers only get here once that
			// session is open. The constructor throws FileNotFoundException when the path is
			// missing.
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), new File(path), new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					String result;
					if (response.getError()==null) {
						result = "Share portrait successfully.";
					} else {
						result = "Faile to share portrait.";
					}
					final String s = result;
					// The result toast is posted through getHandler() rather than shown directly
					// inside the request callback.
					getHandler().post(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(PortraitActivity.this, s, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			request.executeAsync();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(PortraitActivity.this, "Failed to share portrait.", Toast.LENGTH_SHORT).show();
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		if(faceBookIsAvaliable){
			uiHelper.onResume();
		}
		// The view resumes after the helper.
		portraitView.onResumed();
		Log.d(PortraitActivity.class,"PortraitActivity onResume()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(faceBookIsAvaliable){
			uiHelper.onPause();
		}
		portraitView.onPaused();
		Log.d(PortraitActivity.class,"PortraitActivity onPause()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(faceBookIsAvaliable){
			uiHelper.onDestroy();
		}
		// The null check and reset make a second release of the view impossible once it has been
		// destroyed.
		if(portraitView != null){
			portraitView.onDestroy();
			portraitView = null;
		}
		System.gc();
	}
    
}
