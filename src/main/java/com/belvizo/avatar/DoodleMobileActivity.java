/*
 * Ties a game-center platform, analytics sessions, bitmap and sound resources, and a list of
 * lifecycle listeners into the Android activity lifecycle. onCreate sets up the platform handler,
 * display metrics, a main-thread Handler, the creating thread's id, the sounds and the stored rate
 * flag. onResume, onPause, onSaveInstanceState and onDestroy pass each event to every registered
 * ActivityLifecycleCallback, and onDestroy then releases the bitmaps and sounds. Helpers post
 * keyboard, keep-screen-on and store-page work to the UI thread, and read or write typed values in
 * this activity's private preferences. A storage-permission request picks a request code that
 * decides whether the result callback sends the user to the app's settings screen.
 */
package com.belvizo.avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belvizo.util.BitMapManager;
import com.belvizo.util.Log;
import com.belvizo.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Both platform listener methods are empty at the bottom of this class, so subclasses override
 * them to react to server time or a closed full-screen ad.
 */
public class DoodleMobileActivity extends Activity implements Resources.FullScreenCloseListener, Resources.GetServerTimeListener{
	BitMapManager bitMapManager;
	DisplayMetrics dm;
	Handler handler;
	Handler platformHandler;

	/**
	 * Id of the thread that ran onCreate, taken once and never updated.
	 */
	public long threadId;
	private SoundPlayer soundPlayer;
	public SoundPlayer.Sound buttonSound;
	public SoundPlayer.Sound enterAppSound;
	/**
	 * Listeners are notified in the order they were added. addLifeCycleCallBack rejects null and
	 * duplicates, and onDestroy empties the list after the last notification.
	 */
	ArrayList<ActivityLifecycleCallback> callBacks = new ArrayList<DoodleMobileActivity.ActivityLifecycleCallback>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform is initialised and its listeners and ad id are set before its handler is
		// fetched for platformHandler.
		Platform.onCreate(this, false, true);
		Platform.setFullScreenCloseListener(this);
		Platform.setFull_Admob_ID(getResources().getString(R.string.doodlemobileAdmobId));
		Platform.setGetServerTimeListener(this);
		platformHandler = Platform.getHandler(this);
		bitMapManager = new BitMapManager(this);
		dm = new DisplayMetrics();
		// Fills the same DisplayMetrics object in place, so anyone holding the result of
		// getDisplayMetrics sees values refreshed by a later updateDisplayMatrix call.
		updateDisplayMatrix();
		// A Handler built without a Looper binds to the looper of the thread running onCreate, the
		// main thread, which is why setKeepScreenOn can post to it from any thread.
		handler = new Handler();
		threadId = Thread.currentThread().getId();
		// Restores the persisted flag. The default is a Boolean, so getPrefValue takes its
		// getBoolean branch.
		rateHappened = getPrefValue(rateHappenedKey, false);
		soundPlayer = new SoundPlayer(this);
		buttonSound = soundPlayer.load("sounds/button.ogg");
		enterAppSound = soundPlayer.load("sounds/enterApp.ogg");
		
	}
	public SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}
	public Handler getPlatformHandler() {
		return platformHandler;
	}
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is ever shown for this activity.
		return false;
	}

	public BitMapManager getBitMapManager() {
		return bitMapManager;
	}

	public DisplayMetrics getDisplayMetrics() {
		return dm;
	}

	public void updateDisplayMatrix(){
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public void hideSoftKeyBoard(final IBinder token) {
		// A null token does nothing. Otherwise the keyboard is hidden on the UI thread, because
		// the input method calls need it.
		if (token != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					InputMethodManager m = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);

					m.hideSoftInputFromWindow(token, 0);
				}
			});
		}
	}

	public void showSoftKeyBoard(final View view) {
		runOnUiThread(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view,0);
				}
		});
	}

	/**
	 * call back for lifecycle management.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Listeners get the bundle after the superclass has written the view state into it.
		for (ActivityLifecycleCallback cb : callBacks) {
			cb.onSaveInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opened here is closed again in onStop, so it spans the visible period
		// of the activity.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurryId));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Activation here is paired with deactivateApp in onPause.
		AppEventsLogger.activateApp(this);
		for (ActivityLifecycleCallback cb : callBacks) {
			cb.onActivityResumed(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		for (ActivityLifecycleCallback cb : callBacks) {
			cb.onActivityPaused(this);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onDestroy() {
		// Listeners are told before the list is cleared and before bitmaps and sounds are
		// disposed, so they can still reach getBitMapManager and getSoundPlayer while handling the
		// event.
		for (ActivityLifecycleCallback cb : callBacks) {
			cb.onActivityDestroyed(this);
		}
		callBacks.clear();
		if (bitMapManager != null) {
			bitMapManager.disposeAllBitmap();
			// After destruction getBitMapManager returns null, and a second onDestroy pass skips
			// this block.
			bitMapManager = null;
			Log.d(DoodleMobileActivity.class, "bitmapManager is disposing.");
		}
		if(buttonSound != null){
			buttonSound.dispose();
		}
		if(soundPlayer != null){
			soundPlayer.dispose();
			soundPlayer = null;
		}
		// The superclass is destroyed last, after all resources owned here are released.
		super.onDestroy();
	}

	public interface ActivityLifecycleCallback {
		public void onActivityResumed(Activity activity);

		public void onActivityPaused(Activity activity);

		public void onActivityDestroyed(Activity activity);

		/**
		 * call back for lifecycle management.
		 * 
		 * @param savedInstanceState
		 */
		public void onSaveInstanceState(Bundle savedInstanceState);
	}

	public void addLifeCycleCallBack(ActivityLifecycleCallback cb) {
		// contains uses equals, so registering the same listener twice keeps a single entry and it
		// is notified once per event.
		if ((cb != null) && !callBacks.contains(cb)) {
			callBacks.add(cb);
		}
	}

	public void removeCallBack(ActivityLifecycleCallback cb) {
		// Removing a listener that is absent, or null, leaves the list unchanged.
		callBacks.remove(cb);
	}
	
	final String rateHappenedKey = "rateHappenedKey";
	/**
	 * In-memory copy of the persisted flag. markRateHappened keeps the two in step.
	 */
	Boolean rateHappened = false;
	public boolean isRateHappened(){
		return rateHappened;
	}
	/**
	 * Sets both the field and the preference, so onCreate reloads true on the next start.
	 */
	private void markRateHappened(){
		this.rateHappened = true;
		setPrefValue(rateHappenedKey, true);
	}
	public void rateGame(){
		final DoodleMobileActivity activity = DoodleMobileActivity.this;
		runOnUiThread(new Runnable() {
            public void run() {
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW);
                String url = "market://details?id=" + activity.getPackageName();
                gotoMarket.setData(Uri.parse(url));
                // Asks whether any installed activity can open the market: URI. If none can, only
                // a toast is shown and the rate flag stays unset.
                List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(gotoMarket, 0);
                if (list.isEmpty()) {
                	Toast.makeText(activity, "Please install google play first!", 
							Toast.LENGTH_LONG).show();
                }else{
                	try {
                		activity.startActivity(gotoMarket);
                		// The flag is set only after startActivity returns without throwing. It
                		// records that the store page was opened, not that a rating was given.
                		markRateHappened();
					} catch (Exception e) {
						// Any launch failure is reported with the exception's own message, and the
						// flag is not set.
						Toast.makeText(activity, e.getMessage(), 
								Toast.LENGTH_LONG).show();
					}
                }
            }
        });
	}
	
	/**
	 * show bottom dialog of interface.
	 * @param isOpen open or close loading dialog.
	 * @param timeOut time out in seconds, when 0 or negative, no time out monitor.
	 * @param timeoutRunable called when time out.
	 */
	public void setLoadingVisible(boolean isOpen, float timeOut, Runnable timeoutRunable){}
	
	/**
	 * setKeepScreenOn, can be called in any thread.
	 * @param enable
	 */
	public void setKeepScreenOn(boolean enable) {
		// Callers may be on any thread. The window flag is changed on the main thread through the
		// pre-built runnables, so no object is allocated per call.
		if(enable){
			handler.post(setScreenOn); 
		}else{
			handler.post(setScreenOff); 
		}
	}
	private void doKeepScreenOn(boolean enable) {
		if(enable){
			// FLAG_KEEP_SCREEN_ON stops the screen timing out while this window is visible, until
			// the flag is cleared.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private Runnable setScreenOn = new Runnable() {
		@Override
		public void run() {
			doKeepScreenOn(true);
		}
	};

	private Runnable setScreenOff = new Runnable() {
		@Override
		public void run() {
			doKeepScreenOn(false);
		}
	};

	/**
	 * should called in ui thread. type should be Integer, Float or Boolean
	 * 
	 * @param key
	 * @param defValue
	 * @return the value,return null when the type is not supporeted
	 */
	@SuppressWarnings("unchecked")
	public <T> T getPrefValue(String key, T defValue) {
		// getPreferences stores values under the runtime activity class name, so a subclass
		// instance reads and writes its own file, not the one another activity class uses.
		SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		// defValue must be non-null: getClass on null throws before any lookup happens.
		Class<T> clazz = (Class<T>) defValue.getClass();
		// Example: getPrefValue("rateHappenedKey", false) autoboxes to Boolean, skips the Integer
		// and Float checks, and returns the stored boolean, or false when the key is absent.
		if (defValue instanceof Integer) {
			return clazz.cast(pref.getInt(key, (Integer) defValue));
		}
		if (defValue instanceof Float) {
			return clazz.cast(pref.getFloat(key, (Float) defValue));
		}
		if (defValue instanceof Boolean) {
			return clazz.cast(pref.getBoolean(key, (Boolean) defValue));
		}
		// Any other default type, such as Long or String, yields null.
		return null;
	}

	public <T> void setPrefValue(String key, T value) {
		SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// A value of any other type matches no branch, so commit runs with nothing written.
		if(value instanceof Integer){
			editor.putInt(key, (Integer)value);
		}
		if(value instanceof Float){
			editor.putFloat(key, (Float)value);
		}
		if(value instanceof Boolean){
			editor.putBoolean(key, (Boolean)value);
		}
		// commit writes synchronously on the calling thread, and its success result is ignored.
		editor.commit();
	}
	/**
	 * 101 is the normal request code. 404 marks a request made after the user may have chosen not
	 * to be asked again, and 666 is the request code passed when the settings screen is launched.
	 */
	int REQUEST_CODE_CONTACT = 101;
	int REQUEST_CODE_DONOTASKAGAIN = 404;
	int REQUEST_CODE_SETTING = 666;
	public boolean isPermissionGranted(){
		// Only write access to external storage is checked.
		int cont = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return cont==PackageManager.PERMISSION_GRANTED;
	}
	public void grantPermission() {
		System.out.println("tester:grantPermission");
		// Below Android M, permissions are granted at install time, so nothing is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			for (String str : permissions) {
				if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
					// 用户已拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, str)) {
						// A rationale of true means the user denied once but can still be asked,
						// so the normal code is used.
						ActivityCompat.requestPermissions(this, new String[] { str }, REQUEST_CODE_CONTACT);
					} else {
						// With no rationale this is either the first ask or a "don't ask again"
						// denial. isFirstRequest tells them apart, and only later asks use 404,
						// which sends the user to settings.
						if (isFirstRequest) {
							//应用安装完后首次启动，申请权限
							ActivityCompat.requestPermissions(this, new String[] { str },
									REQUEST_CODE_CONTACT);
						} else {
							//不是应用安装完首次启动，且询问过权限，此时需要用户到设置中手动打开权限
							ActivityCompat.requestPermissions(this, new String[] { str },
									REQUEST_CODE_DONOTASKAGAIN);
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Held only in memory, so each new activity instance starts at true.
	 */
	boolean isFirstRequest = true;//确保应用安装后首次启动权限不会显示不再询问
	
	/**
	 * 
	 * 权限申请返回回调，若为不再询问的请求，则跳转到系统设置中开启
	 * 
	 * 
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any permission result clears the flag, whatever the request code or outcome.
		isFirstRequest = false;
		// For 404 the user is sent to settings whatever grantResults holds, because the system
		// dialog may not have appeared at all.
		if (requestCode == REQUEST_CODE_DONOTASKAGAIN) {
			
			Toast.makeText(this, "Please grant the application storage permissions", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// A package: URI with this app's package name opens its own details page.
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			startActivityForResult(intent, REQUEST_CODE_SETTING);
		}
	}

	
	/**
	 * Left empty here. Subclasses override these platform callbacks when they need them.
	 */
	@Override
	public void onServerTimeRecived(long servertime) {
		
	}
	@Override
	public void onFullSCreenClosed() {
		
	}
}
