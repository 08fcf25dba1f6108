/*
 * Adds Facebook sharing on top of the base activity. On API 9 and above it creates a
 * UiLifecycleHelper whose status callback records whether the native Open Graph share dialog can
 * be shown, and forwards onActivityResult, onResume, onPause and onDestroy to it. shareToFacebook
 * posts an image file either through that native dialog or as a photo upload through the active
 * session, first opening a login when needed; isOpeningFeedLogin stops a second login starting
 * while one is in progress. Both paths show the loading indicator from setLoadingVisible and hide
 * it when the dialog result, the upload response or the timeout arrives. onCreate also removes the
 * title bar, goes full screen and logs the digests of the app's signing certificates.
 */
package com.belvizo.avatar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.belvizo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * activity for facebook participating.
 * one should extends from this class instead of general DoodleMobileActivity if
 * he/she want facebook participation
 *
 */
public class FaceBookActivity extends DoodleMobileActivity {
	private UiLifecycleHelper uiHelper;
	/**
	 * Set once in onCreate. When false, uiHelper stays null, which is why every use of uiHelper
	 * checks this flag first.
	 */
	private boolean faceBookIsAvaliable;
	/**
	 * Becomes true only inside the session callback once a session is open. Until then
	 * shareToFacebook takes the upload path.
	 */
	private boolean canPresentShareDialog = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		faceBookIsAvaliable = Build.VERSION.SDK_INT>=9;
		if(faceBookIsAvaliable){
			uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if(session.isOpened()){
						canPresentShareDialog = FacebookDialog.canPresentOpenGraphActionDialog(
								getApplicationContext(), FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG);
						Log.d(FaceBookActivity.class, "in UiLifecycleHelper.call():Session Opened");
						Log.d(FaceBookActivity.class, "in UiLifecycleHelper.call():canPresentShareDialog:"+canPresentShareDialog);
					}
				}
			});
			// The helper must see onCreate before the events forwarded in onResume, onPause,
			// onActivityResult and onDestroy.
			uiHelper.onCreate(savedInstanceState);
			Session activeSession = Session.getActiveSession();
			Log.d(FaceBookActivity.class,"onCreate().activeSession:"+activeSession);
			Log.d(FaceBookActivity.class,"onCreate().canPresentShareDialog:"+canPresentShareDialog);
			if(activeSession != null){
				Log.d(FaceBookActivity.class,"opened:"+activeSession.isOpened());
			}
		}
        // requestWindowFeature must run before any content view is set, so subclasses have to call
        // setContentView only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Any exception from hash generation is swallowed here so it cannot abort onCreate.
        try {
            if (Build.VERSION.SDK_INT >= 8) {
                       //generate hash key for facebook sdk
                generateHashKeyForFacebook();
            }
        } catch (Exception e) {
        }
	}
	
	/**
	 * Holds the package info from the last generateHashKeyForFacebook call, including its
	 * signatures.
	 */
	PackageInfo info=null;

    @SuppressLint("NewApi")
    public void generateHashKeyForFacebook() throws Exception
    {
        try {
            info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info == null) {
                Toast toast = Toast.makeText(getApplicationContext(),
                		"Invalid Package Name / Package not found", Toast.LENGTH_LONG);
                toast.show();

            } else {
                // For each signing certificate, a SHA digest of its bytes is Base64-encoded and
                // written to the log under the tag "KeyHash: =>".
                for (Signature signature : info.signatures) {
                    MessageDigest md;
                    md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    android.util.Log.d("KeyHash: =>", Base64.encodeToString(
                            md.digest(), Base64.DEFAULT));
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper matches the result to the dialog registered with trackPendingDialogCall. Both
		// outcomes hide the loading indicator shown before present.
		if(faceBookIsAvaliable){
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			    @Override
			    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			        Log.e(FaceBookActivity.class, String.format("Error:%s",error.toString()+error.getMessage()));
			        // A timeout of -1 means no timeout monitor, as the base method's documentation
			        // states.
			        setLoadingVisible(false, -1, null);
			    }
	
			    @Override
			    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			        Log.i(FaceBookActivity.class, "Success!");
			        setLoadingVisible(false, -1, null);
			    }
			});
		}
	}

	public void shareToFacebook(final String path) {
		if(faceBookIsAvaliable){
			Log.d(FaceBookActivity.class, "share to faceBook:canPresentShareDialog:"+canPresentShareDialog);
			// Publish the post using the Share Dialog
			// if Facebook App is installed
			// else using the Feed Dialog
			if(canPresentShareDialog){
				// 根据 Facebook 原生分享 API 创建一个以新消息体与新照片创建一个 shared post 对象.	
				// 第一步: 创建一个 shared post , 以自定义 belvizo_doodle:face 类型显示.
				OpenGraphObject face = OpenGraphObject.Factory.createForPost("belvizo_doodle:face");
				
				// 第二步: 填图创建 shared post 对象.
				face.setProperty("title", "Doodle face");
				face.setProperty("url",
						"https://fb.me/688424917931998");
				face.setProperty("description", "doodle face is a very funny game.");
				
				// 第三步: 创建一个 action 对象, 将 shared post 内嵌到 action object 中.
				OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
				
				// 第四步: 将 shared post 设置在 action 中.
				action.setProperty("face", face);
				
				// 第五步: 创建一个带有 action 的 dialog.
				ArrayList<File> attachImages = new ArrayList<File>();
				// The image at path is attached to the "face" object of the action. The file is
				// not opened here, so a bad path only shows up when the dialog uses it.
				attachImages.add(new File(path));
				FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(this,
						action, "belvizo_doodle:doodle","face")
						.setImageAttachmentFilesForObject("face", attachImages,false).build();
				// The indicator is shown with no timeout. Only the callbacks in onActivityResult
				// hide it again.
				setLoadingVisible(true, -1, null);
				uiHelper.trackPendingDialogCall(shareDialog.present());
			}else{
				Session session = Session.getActiveSession();
				Log.d(FaceBookActivity.class, "in fun shareToFacebook():"+(session == null? "null":session.isOpened()));
				// With a session already open, the file is uploaded at once, without a login.
				if(session != null && session.isOpened()){
					shareByFeedDialog(path);
				}else{
					// While a login is in progress, later calls only show a toast instead of
					// starting another openActiveSession.
					if(!isOpeningFeedLogin){
						isOpeningFeedLogin = true;
						Session.openActiveSession(this, true, new Session.StatusCallback() {
							
							@Override
							public void call(Session session, SessionState state, Exception exception) {
								if(session.isOpened()){
									// The callback removes itself once the session opens, so later
									// state changes such as token updates don't upload the same
									// file again.
									session.removeCallback(this);
									shareByFeedDialog(path);
								}
								if(state == SessionState.OPENING){
									Log.d(FaceBookActivity.class,"session opening......state:"+state);
								}
								if(state == SessionState.CLOSED_LOGIN_FAILED){
									Log.d(FaceBookActivity.class,"session open failed......state:"+state);
								}
								// The guard is released on opened, token-updated, closed and
								// login-failed states. While the state is OPENING it stays set.
								if(state == SessionState.OPENED || 
										state == SessionState.OPENED_TOKEN_UPDATED ||
										state == SessionState.CLOSED || 
										state == SessionState.CLOSED_LOGIN_FAILED){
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
	}
	
	private boolean isOpeningFeedLogin = false;
	/**
	 * Uploads the file as a photo with a Graph request through the active session. No dialog is
	 * shown.
	 */
	private void shareByFeedDialog(String path){
		try {
			Session session = Session.getActiveSession();
			// newUploadPhotoRequest throws FileNotFoundException when path can't be opened. The
			// catch below answers that with a failure toast.
			Request request = Request.newUploadPhotoRequest(session, new File(path), new Request.Callback() {
				
				@Override
				public void onCompleted(Response response) {
					String tips;
					// A null error on the response counts as success. Otherwise the server's error
					// message is appended to the toast.
					if(response.getError() ==null){
						tips = "Share portrait successfully.";
					}else{
						tips = "Faile to share portrait."+ response.getError().getErrorMessage();
					}
					setLoadingVisible(false, -1, null);
					final String s = tips;
					// The toast is posted with runOnUiThread, so it reaches the UI thread
					// whichever thread delivers the response.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(FaceBookActivity.this, s, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			request.executeAsync();
			// Shown after the request starts, with a 5-second timeout. The timeout runnable hides
			// the indicator and toasts, but does not stop the request, so its own toast can still
			// follow.
			setLoadingVisible(true, 5, new Runnable() {
				@Override
				public void run() {
					setLoadingVisible(false, -1, null);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(FaceBookActivity.this, "connecting timeOut!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(FaceBookActivity.this, "Failed to share portrait.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(faceBookIsAvaliable){
			uiHelper.onResume();
			AppEventsLogger.activateApp(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(faceBookIsAvaliable){
			uiHelper.onPause();
			AppEventsLogger.deactivateApp(this);
		}
	}
	@Override
	protected void onDestroy() {
		// The base onDestroy runs first, notifying listeners and releasing bitmaps and sounds,
		// before the helper is torn down.
		super.onDestroy();
		if(faceBookIsAvaliable){
			uiHelper.onDestroy();
		}
		System.gc();
	}
	
}
