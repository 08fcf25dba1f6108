/*
 * Base activity that wraps the Facebook SDK session lifecycle and gives subclasses helpers to
 * fetch the current user and friends, send app requests and share an image. Each Facebook path is
 * gated by faceBookIsAvaliable, set once in onCreate from the SDK level. When it is false,
 * getFaceBookInfo reports null and the other session helpers do nothing. Each helper checks the
 * active Session first; if it is not opened, it calls Session.openActiveSession with a status
 * callback that re-enters the same helper once the session opens. Lifecycle overrides forward to
 * the UiLifecycleHelper, and fetched user ids and names are cached through the base activity's
 * string store under a prefixed key.
 */
package lorveRel.belvizo.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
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

import chat.util.function.Consumer;
import chat.utils.NetUtils;
import chat.utils.Utils;

import com.belvizo.doodlechat.BaseActivity;

import lorveRel.belvizo.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceBookActivity extends BaseActivity{
	public static final String ID_FBKEY = "FacebookId";
	public static final String Gender_FBKEY = "FacebookGender";
	public static final String NAME_FBKEY = "FacebookName";
	
	private UiLifecycleHelper uiHelper;
	/**
	 * Set only from the session status callback once a session opens; while false, shareToFacebook
	 * falls back to uploading the photo through a Graph request.
	 */
	private boolean canPresentShareDialog = false;
	private PackageInfo info = null;
	/**
	 * True on API 9 or later; uiHelper is created only in that case, so every use of uiHelper is
	 * guarded by this flag.
	 */
	private boolean faceBookIsAvaliable;
	/**
	 * Stops shareToFacebook from starting a second login while its own login is still pending;
	 * that login's callback clears it once the session reaches an opened or closed state.
	 */
	private boolean isOpeningFeedLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		faceBookIsAvaliable = android.os.Build.VERSION.SDK_INT >= 9;
		if(faceBookIsAvaliable){
			// Recomputes canPresentShareDialog each time the session is reported opened, so the
			// value matches what the device supports at that moment.
			uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						Context context = FaceBookActivity.this.getApplicationContext();
						// Check whether the Open Graph share dialog can be shown
						canPresentShareDialog = FacebookDialog.canPresentOpenGraphActionDialog(context, FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG);
	
						Log.d(FaceBookActivity.class, "in UiLifecycleHelper.call():Session Opened");
						Log.d(FaceBookActivity.class, "in UiLifecycleHelper.call():canPresentShareDialog:"+canPresentShareDialog);
						Log.d(FaceBookActivity.class, "session.getAccessToken():"+session.getAccessToken());
					}
				}
			});
			// Must be forwarded so the helper can restore session state and pending dialog calls
			// from savedInstanceState.
			uiHelper.onCreate(savedInstanceState);
			
			Session activeSession = Session.getActiveSession();		
			Log.d(FaceBookActivity.class, "onCreate().activeSession:"+activeSession);
			Log.d(FaceBookActivity.class, "onCreate().canPresentShareDialog:"+canPresentShareDialog);
			if(activeSession!=null){
				Log.d(FaceBookActivity.class, "opened:"+activeSession.isOpened());
			}
		}
		// requestWindowFeature only takes effect before content is added to the window, so
		// subclasses should set their layout after this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Any failure while computing the key hash is swallowed so it cannot abort activity
		// creation.
		try {
			if (Build.VERSION.SDK_INT >= 8)
				generateHashKeyForFacebook();
		} catch (Exception e) {
		}
	}
	/**
	 * Computes a SHA digest of each signing certificate of this package and logs it in Base64, the
	 * key hash form that Facebook uses to identify the app's signature.
	 */
	@SuppressLint("NewApi")
	public void generateHashKeyForFacebook() throws Exception {
		try {
			//our application package is being passed here
			
			info = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			
			if (info == null) {
				Toast.makeText(this.getApplicationContext(), "Invalid Package Name / Package not found",Toast.LENGTH_LONG).show();
				
			} else {
				for (Signature signature : info.signatures) {		
					// A fresh digest per signature, so each logged hash covers exactly one
					// certificate.
					MessageDigest _md = MessageDigest.getInstance("SHA");
					//update the signature
					_md.update(signature.toByteArray());				
					android.util.Log.d("KeyHash: =>",Base64.encodeToString(_md.digest(), Base64.DEFAULT));
					
				}
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(faceBookIsAvaliable){
			// Lets the helper finish the login or native share dialog that this result belongs to;
			// both outcomes of a share hide the loading indicator that shareToFacebook showed.
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
					Log.e(FaceBookActivity.class, String.format("Error:%s", error.toString()+error.getMessage()));
					setLoadingVisible(false, -1.0F, null);
				}
				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					Log.i(FaceBookActivity.class, "Success!");
					setLoadingVisible(false, -1.0F, null);
							
				}
			});	
		}
	}

	/**
	 * Shows the app-request web dialog with a fixed message, opening a session first if needed;
	 * the toast says sent only when the result carries a request id, so a cancel or an error both
	 * report cancelled.
	 */
	protected void sendRequestDialog() {
		if(faceBookIsAvaliable){
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				Log.d(FaceBookActivity.class, "opened session got...");
				Bundle params = new Bundle();
				params.putString("message", "Learn how to make your Android apps social");
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
						Session.getActiveSession(), params)).setOnCompleteListener(
						new WebDialog.OnCompleteListener() {
	
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								// A null bundle is treated the same as a missing request id.
								final String requestId = values == null ? null : values
										.getString("request");
								if (requestId != null) {
									Toast.makeText(getApplicationContext(),
											"Request sent",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
								}
							}
	
						}).build();
				
				requestsDialog.show();
			} else {
	
				// After login this calls sendRequestDialog again, which then takes the opened
				// branch.
				Session.StatusCallback callback = new Session.StatusCallback() {
					
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						Log.d(FaceBookActivity.class, "session opening callback...."+state);
						if(session.isOpened()){
							sendRequestDialog();
						}
					}
				};
				Session.openActiveSession(FaceBookActivity.this, true,  callback);	
				Log.d(FaceBookActivity.class, "session is not opened....");
			}
		}
		
	}
	
	
	/**
	 * Returns whatever NetUtils.testUrlTime measures for the Facebook home page within timeOut;
	 * the meaning of the value is defined there.
	 */
	public static long testFaceBookConnectable(int timeOut){
		return NetUtils.testUrlTime("http://www.facebook.com", timeOut);
	}
	/**
	 * Fetches the user's friends and passes each friend's property map to callBack separately,
	 * caching each id and name pair on the way; an empty friend list means callBack is never
	 * called.
	 */
	public void getFaceBookFriend(final Consumer<Map<String, Object>> callBack){
		if(faceBookIsAvaliable){
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				Log.d(FaceBookActivity.class, "opened session got...");
				Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback(){
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						for (int i = 0; i < users.size(); i++) {
							GraphUser user = users.get(i);
							cacheFBIDName(user.getId(), user.getName());
							Map<String, Object> map = user.asMap();
							callBack.accept(map);
						}
						Log.d(FaceBookActivity.class, "newMyFriendsRequest.onCompleted();"+users.size());
						if(response.getError()!=null){
							Log.d(FaceBookActivity.class, ""+response.getError());
						}
					}
				});
				Bundle params = new Bundle();
				// Limits the Graph response to these fields, so the maps handed to callBack hold
				// only them.
				params.putString("fields", "id, name, picture");
				request.setParameters(params);
				request.executeAsync();
			} else {
				Session.StatusCallback callback = new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						Log.d(FaceBookActivity.class, "session opening callback...."+state);
						if(session.isOpened()){
							getFaceBookFriend(callBack);
						}
					}
				};
				Session.openActiveSession(FaceBookActivity.this, true,  callback);	
				Log.d(FaceBookActivity.class, "session is not opened....");
			}	
		}
	}
	/**
	 * Static, so the last fetched identity outlives this activity instance; 0 and null mean no me
	 * request has yet stored a numeric id in this process.
	 */
	private static long lastFBID=0;
	private static String lastFBName = null;
	public long getLastFBID() {
		return lastFBID;
	}
	public String getLastFBName() {
		return lastFBName;
	}
	
	/**
	 * Requests the current user's profile and delivers its property map to fbIDCallBack, or null
	 * when the SDK is unavailable, no user comes back, or the session changed meanwhile.
	 */
	public void getFaceBookInfo(final Consumer<Map<String, Object>> fbIDCallBack){
		if(!faceBookIsAvaliable){
			if(fbIDCallBack!=null){
				fbIDCallBack.accept(null);
			}
		}else{
			final Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				Log.d(FaceBookActivity.class, "getFacebookid():opened session got...");
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						Log.d(FaceBookActivity.class, "getFacebookid() request completed....");
						Map<String, Object> map = null;
						// Drops the result if the active session was replaced while the request
						// was in flight, so stale data is neither cached nor returned.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								map = user.asMap();
								String id = user.getId();
								String name = user.getName();
								// If the id is not numeric, parsing throws and both statics keep
								// their old values, yet the name is still cached below.
								try{
									lastFBID = Long.parseLong(id);
									lastFBName=name;
								}catch(Exception e){}
								cacheFBIDName(id, name);
							}
						}
						
						if(response.getError()!=null){
							Log.d(FaceBookActivity.class, "getFacebookid():error:"+response.getError());
						}
						// Called once per request, whether or not the response carried an error.
						if(fbIDCallBack!=null){
							fbIDCallBack.accept(map);
						}
					}
				});
				request.executeAsync();
			} else {
				Session.StatusCallback statusCallback = new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						Log.d(FaceBookActivity.class, "getFacebookid():session opening callback...."+state);
						if(session.isOpened()){
							getFaceBookInfo(fbIDCallBack);
						}else if(state==SessionState.CLOSED_LOGIN_FAILED){
							if(fbIDCallBack!=null){
								fbIDCallBack.accept(null);
							}
						}
					}
				};
				Session.openActiveSession(FaceBookActivity.this, true,  statusCallback);	
				Log.d(FaceBookActivity.class, "getFacebookid():session is not opened....");
			}	
		}
	}
	
	/**
	 * Key example: id 12345 is stored under fb_12345, and getFBNameById(12345) builds the same key
	 * to read it back.
	 */
	private final static String FB_CACHE_PRE = "fb_";
	private void cacheFBIDName(String id, String name) {
		// putStringAndFlush and getString come from BaseActivity; a repeated id overwrites the
		// earlier name.
		putStringAndFlush(FB_CACHE_PRE+id, name);
	}
	protected String getFBNameById(long id) {
		return getString(FB_CACHE_PRE+id, null);
	}
	
	/**
	 * Shares the image at path either as an Open Graph action through the native share dialog,
	 * when supported, or as a photo upload through the Graph API, logging in first if required.
	 */
	public void shareToFacebook(final String path){
		if(faceBookIsAvaliable){
			Log.d(FaceBookActivity.class, "share to faceBook:canPresentShareDialog:"+canPresentShareDialog);
			// Publish the post using either the Share Dialog or Feed Dialog
			if (canPresentShareDialog) {
	
				OpenGraphObject face = OpenGraphObject.Factory.createForPost("belvizo_doodle:face");
				// Set some properties
				face.setProperty("title", "Doodle face");
				face.setProperty("url", "https://fb.me/688424917931998");
				face.setProperty("description", "doodle face is a very funny game.");
				
				OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
				action.setProperty("face", face);
	
				ArrayList<File> files = new ArrayList<File>();
	
				files.add(new File(path));
	
				FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(this,
						action, "belvizo_doodle:doodle", "face").
						setImageAttachmentFilesForObject("face", files, false).build();
				// The indicator stays up until onActivityResult reports completion or an error.
				setLoadingVisible(true, -1.0F, null);
				// Tracking the pending call lets uiHelper match the result later delivered to
				// onActivityResult with this dialog.
				uiHelper.trackPendingDialogCall(shareDialog.present());
			} else {
				final Session activeSession = Session.getActiveSession();
				Log.d(FaceBookActivity.class, "in fun shareToFacebook():"+((activeSession==null)?"null":activeSession.isOpened()));
				if (activeSession != null && activeSession.isOpened()) {
					shareByFeedDialog(path);
				}else{
					// A second tap while this login is pending only shows a toast instead of
					// starting another login.
					if(!isOpeningFeedLogin){
						isOpeningFeedLogin = true;
						Session.StatusCallback callback = new Session.StatusCallback() {
							
							@Override
							public void call(Session session, SessionState state, Exception exception) {
								if(session.isOpened()){
									// Removing the callback before sharing keeps a later state
									// change, such as a token update, from uploading the same file
									// again; the flag reset below still runs in this call.
									session.removeCallback(this);
									shareByFeedDialog(path);
								}
								if(state==SessionState.OPENING){
									Log.d(FaceBookActivity.class, "session opening......state:"+state);
								}
								if(state==SessionState.CLOSED_LOGIN_FAILED){
									Log.d(FaceBookActivity.class, "session open failed......state:"+state);
								}
								// the login attempt has finished, allow a new one
								if(state==SessionState.OPENED
									||state==SessionState.OPENED_TOKEN_UPDATED
									||state==SessionState.CLOSED
									||state==SessionState.CLOSED_LOGIN_FAILED){
									isOpeningFeedLogin=false;
								}
							}
						};
						Session.openActiveSession(FaceBookActivity.this, true,  callback);	
					}else{
						Toast.makeText(this, "dialog is opening, wait for a moment...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Uploads the file at path to the user's photos with the active session and toasts the
	 * outcome; a timed loading indicator is started right after the upload is queued.
	 */
	private void shareByFeedDialog(final String path) {
		try {
			final Session activeSession = Session.getActiveSession();
			Request newUploadPhotoRequest = Request.newUploadPhotoRequest(activeSession, new File(path), new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					String tips = "";
					if (response.getError() == null) {
						tips = 
							
							"Share portrait successfully.";
					} else {
						tips = 
								"Faile to share portrait." + response.getError().getErrorMessage();
					}
					setLoadingVisible(false, -1.0F, null);
					final String s = tips;
					// Posting to the UI thread makes sure the toast is shown from it, whichever
					// thread runs this callback.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(FaceBookActivity.this, s, Toast.LENGTH_SHORT).show();					
						}
					});					
				}
			});
			newUploadPhotoRequest.executeAsync();
			// The runnable passed here hides the indicator and shows a timeout toast; when it runs
			// is decided by setLoadingVisible.
			setLoadingVisible(true, 5, new Runnable() {	
				public void run() {
					setLoadingVisible(false, -1.0F, null);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(FaceBookActivity.this, "connecting timeOut!", Toast.LENGTH_SHORT).show();					
						}
					});
				}
			});
		} catch (FileNotFoundException e) {
			// newUploadPhotoRequest throws this for a missing file before anything is queued, so
			// no loading indicator is shown on this path.
			e.printStackTrace();
			Toast.makeText(FaceBookActivity.this, "Failed to share portrait.", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(faceBookIsAvaliable){
			uiHelper.onResume();
			// Forwarding resume and pause lets the SDK's app-event logging track when the app is
			// in the foreground.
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
		super.onDestroy();
		if(faceBookIsAvaliable){
			uiHelper.onDestroy();
		}
		System.gc();
	}
	/**
	 * Scans every installed package for the native Facebook app's package name and stops at the
	 * first match.
	 */
	public boolean fbInstalled() {
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		boolean is = false;
		for(PackageInfo info : packages){
			String pkName = info.packageName;
			if(Utils.strEqual("com.facebook.katana", pkName)){
				is=true;
				break;
			}
		}
		return is;
	}
}
