/*
 * Base activity that sets up shared resources when it is created and releases them when it is
 * destroyed: a bitmap manager, display metrics, a handler, and a sound player with two loaded
 * sounds. It also offers helpers to show or hide the soft keyboard and to keep the screen on,
 * which are posted to the UI thread. Typed values are read and written in the activity's private
 * preferences. A rate prompt opens the store listing and records in those preferences that it
 * happened.
 */
package lorveRel.belvizo.avatar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belvizo.utils.NetWorkHelper;

import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.SoundPlayer;

import java.util.List;

public class DoodleMobileActivity extends PlatformActivity {
	DisplayMetrics dm;
	BitMapManager bitMapManager;
	/**
	 * Created in onCreate, so it posts to the thread that created the activity.
	 */
	Handler handler;
	public long threadId;
	/**
	 * read status, if has net work when activity created then return true otherwise return false
	 */
	public boolean hasNetWorkWhenCreate = false;
	/**
	 * Loaded from preferences in onCreate and set to true after the store page opens successfully.
	 */
	Boolean rateHappened = false;
	final String rateHappenedKey = "rateHappenedKey";
	public SoundPlayer.Sound buttonSound;
	public SoundPlayer.Sound enterAppSound;
	private SoundPlayer soundPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Network availability is checked once here and not refreshed later.
		hasNetWorkWhenCreate = NetWorkHelper.isNetworkAvailable(this);
		
		bitMapManager = new BitMapManager(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		handler = new Handler();
		// Records the id of the creating thread.
		threadId = Thread.currentThread().getId();
		rateHappened = getPrefValue(rateHappenedKey, false);
		
		soundPlayer = new SoundPlayer(this);
		buttonSound = soundPlayer.load("sounds/button.ogg");
		enterAppSound = soundPlayer.load("sounds/enterApp.ogg");
	}
	
	public SoundPlayer getSoundPlayer(){
		return soundPlayer;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	public BitMapManager getBitMapManager() {
		return bitMapManager;
	}

	public DisplayMetrics getDisplayMetrics() {
		return dm;
	}

	@Override
	protected void onDestroy() {
		// Each resource is set to null after disposal so that a later teardown step does not
		// dispose it again.
		if (bitMapManager != null) {
			bitMapManager.disposeAllBitmap();
			bitMapManager = null;
			Log.d(DoodleMobileActivity.class, "bitmapManager is disposing.");
		}
		if(buttonSound!=null){
			buttonSound.dispose();
		}
		
		if (soundPlayer != null) {
			soundPlayer.dispose();
			soundPlayer = null;
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public void hideSoftKeyBoard(TextView textView){
		if(textView!=null){
			final IBinder token = textView.getWindowToken();
			hideSoftKeyBoard(token);
		}
	}
	
	/**
	 * The keyboard is hidden on the UI thread, and nothing happens when the view is not attached
	 * to a window, which leaves the token null.
	 */
	public void hideSoftKeyBoard(final IBinder token){
		if(token!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(token, 0);
				}
			});
		}
	}
	
	public void showSoftKeyBoard(final View view){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		});
	}
	
	public boolean isRateHappened() {
		return rateHappened;
	}
	
	private void markRateHappened() {
		rateHappened = true;
		setPrefValue(rateHappenedKey, rateHappened);
	}
	
	private Runnable setScreenOn = new Runnable(){
		@Override
		public void run() {
			doKeepScreenOn(true);
		}
	};
	
	private Runnable setScreenOff = new Runnable(){
		@Override
		public void run() {
			doKeepScreenOn(false);
		}
	};
	
	/**
	 * Posting through the handler applies the window flag change on the creating thread, whichever
	 * thread calls this method.
	 */
	public void setKeepScreenOn(boolean keepScreenOn){
		if(keepScreenOn){
			handler.post(setScreenOn);
		}else{
			handler.post(setScreenOff);
		}
	}
	
	private void doKeepScreenOn(final boolean b){
		if(b){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getPrefValue(String key, T defaultValue){
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		Class<T> aClass = (Class<T>) defaultValue.getClass();
	    if(defaultValue instanceof Integer){
	        return aClass.cast(pref.getInt(key, (Integer) defaultValue));
	    } else if(defaultValue instanceof Float){
	        return aClass.cast(pref.getFloat(key, (Float) defaultValue));
	    } else if(defaultValue instanceof Boolean){
	        return aClass.cast(pref.getBoolean(key, (Boolean) defaultValue));
	    }
	    return null;
	}
	
	/**
	 * Integer, Float and Boolean values are stored, and other types commit an unchanged editor.
	 * commit writes synchronously.
	 */
	public <T> void setPrefValue(String key, T value){
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if(value instanceof Integer){
			editor.putInt(key, (Integer) value);
		}
		if(value instanceof Float){
			editor.putFloat(key, (Float) value);
		}
		if(value instanceof Boolean){
			editor.putBoolean(key, (Boolean) value);
		}
		editor.commit();
	}

	public void rateGame() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String referrer = "market://details?id="+ getPackageName();
				intent.setData(Uri.parse(referrer));
				// If no installed activity can open the market link, a toast is shown instead.
				final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
				if (list.isEmpty()){
					Toast.makeText(DoodleMobileActivity.this, "Please install google play first!",Toast.LENGTH_LONG	).show();
				}else{
					try {
						DoodleMobileActivity.this.startActivity(intent);
						// The rate flag is set only after the store activity has been started
						// without an exception.
						markRateHappened();
					}catch(Exception exp){
						Toast.makeText(DoodleMobileActivity.this, exp.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

}
