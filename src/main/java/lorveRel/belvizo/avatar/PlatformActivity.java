/*
 * Sets up the Platform ad and analytics library in onCreate and registers itself for that
 * library's full-screen and server-time callbacks. Each lifecycle step is forwarded to Platform,
 * and a Flurry session is opened in onStart and closed in onStop. The listener methods only log or
 * do nothing.
 */
package lorveRel.belvizo.avatar;

import android.os.Bundle;
import android.os.Handler;

import chat.utils.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.ChatClientActivity;

public class PlatformActivity extends ChatClientActivity implements Resources.FullScreenCloseListener,Resources.GetServerTimeListener,Resources.FullScreenTaskBeginListener,Resources.GetFullScreenResultListener,Resources.FullScreenClickListener {

	Handler platformHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			
			Platform.setFull_Admob_ID(getString(R.string.admobId));
			Platform.setGoogleAnalyticsID("UA-00000000-0");
			Platform.onCreate(this, false);	 


			Platform.setGetServerTimeListener(this);
			Platform.setFullScreenTaskBeginListener(this);
			Platform.setGetFullScreenResultListener( this);
			Platform.setFullScreenCloseListener(this);
			Platform.setFullScreenClickListener(this);
			
			// Handler for sending messages to the Platform library; stays null if setup throws
			// before this point.
			platformHandler = Platform.getHandler(this);

		} catch (Exception e1) {
			
			// Any failure during setup closes the activity.
			finish();
		}
	}

	public Handler getPlatformHandler() {
		return platformHandler;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The session key comes from the flurryId string resource; the session ends in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurryId));
		Platform.onStart();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();
	}

	//=================Listeners===========================

	@Override
	public void onServerTimeRecived(long serverTime) {
		
	}

	@Override
	public void onFullSCreenClosed() {
	}
	@Override
	public void onFullScreenClicked() {
		Log.e("FullScreen", "FullScreen Clicked!");
	}
	@Override
	public void onFullScreenResultRecived(String message, int retCode) {
		
		Log.e("FullScreen", "Result is: " + message);
	}
	@Override
	public void onFullScreenTaskBegined() {
		Log.e("FullScreen", "task begin now");
	}


}
