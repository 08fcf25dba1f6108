/*
 * Base for the app's activities. Each instance registers with the App_ activity stack in onCreate
 * and leaves it in onDestroy. The creating thread is recorded as the UI thread, so toast, keyboard
 * and notification helpers either run directly or repost themselves through runOnUiThread. It also
 * stages writes to one shared preference file in a lazy editor that only flush commits. Other
 * parts track resumed and destroyed state, and unregister on destroy the local broadcast receivers
 * added through it. Static helpers save bitmaps and open apps or their market page.
 */
package com.belvizo.doodlechat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import chat.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.activitys.ShowNotifyHelper;

import lorveRel.belvizo.util.ImageLoaderFun;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity {

	public static final String TAG = BaseActivity.class.getSimpleName();
	public static final boolean showDebugToast = false;

	protected boolean fixAndroidBug5497 = true;


	/**
	 * The pending editor shared by every put* call; it is null again after flush.
	 */
	SharedPreferences.Editor defaultEditor;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isDestroyed = false;
		
		// isUIThread compares against this thread, so before onCreate it returns false and the
		// helpers take their runOnUiThread branch.
		uiThread = Thread.currentThread();
		handler = new Handler();
		// Pairs with activityDestroy in onDestroy; App's finish methods rely on the stack that
		// these two calls keep.
		App_.getInstance().activityCreate(this);
	}

	/** Not generic, as AndroidAnnotations' generated activities need it (Android 8 made Activity's generic). */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged:" + hasFocus + "   name:" + getClass().getSimpleName());
	}

	protected Handler handler;

	private boolean isDestroyed = false;

	public void showToast(final String text) {
		if (isUIThread()) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	protected void hideSoftKeyBoard(TextView textView) {
		if (textView != null) {
			hideSoftKeyBoard(textView.getWindowToken());
		}
	}

	/**
	 * A null token does nothing; off the UI thread the method reposts itself with the same token.
	 */
	private void hideSoftKeyBoard(final IBinder token) {
		if (token != null) {
			if (isUIThread()) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(token, 0);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideSoftKeyBoard(token);
					}
				});
			}
		}
	}

	protected void showNotification(final int notificationId, String content, final Bundle extras) {
		final String title = getString(R.string.app_name);
		showNotification(notificationId, title, content, extras);
	}

	/**
	 * Off the UI thread it reposts itself with the same arguments. Tapping the notification opens
	 * ShowNotifyHelper with the given extras.
	 */
	protected void showNotification(final int notificationId, final String title,
			final String content, final Bundle extras) {
		if (!isUIThread()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showNotification(notificationId, title, content, extras);
				}
			});
		} else {
			Intent intent = new Intent(this, ShowNotifyHelper.class);
			intent.putExtras(extras);

			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
			// intent, so the newest extras are the ones delivered.
			final PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentTitle(title)
					.setContentText(content).setContentIntent(pIntent);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// notificationId allows you to update the notification later on.
			mNotificationManager.notify(notificationId, mBuilder.getNotification());
		}
	}

	@SuppressLint("InflateParams")
	public void showCustomeToast(final String text) {
		// Null or empty text and an empty activity stack are silent no-ops. The toast is inflated
		// in the top activity of the app stack, which need not be this one.
		if (Utils.strIsNullOrEmpty(text)) {
			return;
		}
		Activity activity = getTopActivity();
		if (activity == null) {
			return;
		}
		if (!isUIThread()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showCustomeToast(text);
				}
			});
		} else {
			Toast toast = new Toast(activity);
			// Duration 0 is Toast.LENGTH_SHORT.
			toast.setDuration(0);
			// 填充自定义toast
			View view = activity.getLayoutInflater().inflate(R.layout.custome_toast, null);
			TextView textView = (TextView) view.findViewById(R.id.toast_text);
			// Locale.US keeps the upper-casing independent of the device locale, for example
			// Turkish dotted and dotless i.
			textView.setText(text.toUpperCase(Locale.US));
			toast.setView(view);
			toast.show();
		}
	}

	public void showDebugToast(String text) {
		Log.d("debugToast", text);
	}

	/**
	 * Any exception from the app singleton, including an empty stack, gives null.
	 */
	protected Activity getTopActivity() {
		Activity activity = null;
		try {
			activity = App_.getInstance().getTopActivity();
		} catch (Exception e) {
		}
		return activity;
	}

	private Thread uiThread;

	public boolean isUIThread() {
		return Thread.currentThread() == uiThread;
	}

	private DisplayMetrics dm;

	/**
	 * Measured once on first use, then reused for the rest of the activity's life.
	 */
	public DisplayMetrics getDM() {
		if (dm == null) {
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm;
	}

	/**
	 * For example, 10dp at density 2.0 gives 20px.
	 */
	public float getByDp(float value) {
		return getDimen(TypedValue.COMPLEX_UNIT_DIP, value);
	}

	public float getDimen(int unit, float value) {
		return TypedValue.applyDimension(unit, value, getDM());
	}

	public void setLoadingVisible(boolean visible, float timeOut, Runnable callback) {

	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so isDestroyed_ already reports true while destruction runs.
		isDestroyed = true;

		super.onDestroy();
		// Leaves the app stack, then unregisters the receivers added through
		// registeLocalBroadReceiver.
		App_.getInstance().activityDestroy(this);
		unregisteReceivers();
	}

	public void doBack(View view) {
		super.onBackPressed();
		Log.d(TAG, "BaseActivity.doBack(View); view:" + view.toString());
	}

	/**
	 * After finishing, hides the keyboard when the focused view is a TextView that still has a
	 * window token.
	 */
	public void finish() {
		super.finish();
		View f = this.getCurrentFocus();
		if (null != f && null != f.getWindowToken() && f instanceof TextView == true) {
			TextView tv = (TextView) f;
			hideSoftKeyBoard(tv);
		}
	}

	protected void onPause() {
		super.onPause();
		// isOnTopShowing is true only between onResume and onPause.
		isOnTopShowing = false;
	};

	protected void onResume() {
		super.onResume();
		isOnTopShowing = true;
	};

	private boolean isOnTopShowing = false;

	public boolean isOnTopShowing() {
		return isOnTopShowing;
	}

	public boolean isDestroyed_() {
		return isDestroyed;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		clearMemory();
	}
	
	/**
	 * Exceptions are swallowed, so the low-memory callback never fails here.
	 */
	protected void clearMemory() {
		try {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoaderFun.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * put* calls only stage values in the shared editor; nothing is written, and get* does not see
	 * a staged value, until flush or a *AndFlush call.
	 */
	public long getLong(String key, long defValue) {
		return getPref().getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		getEditor().putLong(key, value);
	}

	public void putLongAndFlush(String key, long value) {
		putLong(key, value);
		flush();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPref().getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value);
	}

	public void putBooleanAndFlush(String key, boolean value) {
		putBoolean(key, value);
		flush();
	}

	public int getInt(String key, int defValue) {
		return getPref().getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		getEditor().putInt(key, value);
	}

	public void putIntAndFlush(String key, int value) {
		putInt(key, value);
		flush();
	}

	public String getString(String key, String defValue) {
		return getPref().getString(key, defValue);
	}

	public void putString(String key, String value) {
		getEditor().putString(key, value);
	}

	public void putStringAndFlush(String key, String value) {
		putString(key, value);
		flush();
	}

	/**
	 * Created on the first put after a flush, so all puts until the next flush go into one commit.
	 */
	private SharedPreferences.Editor getEditor() {
		if (defaultEditor == null)
			defaultEditor = getPref().edit();
		return defaultEditor;
	}

	/**
	 * Commits synchronously and drops the editor. It needs at least one put since the last flush,
	 * because it commits the editor those calls created.
	 */
	public void flush() {
		defaultEditor.commit();
		defaultEditor = null;
	}

	private SharedPreferences getPref() {
		return getSharedPreferences(getDefSharePerferenceName(), Context.MODE_PRIVATE);
	}

	/**
	 * The file is named after the simple name of class U. The method is static so that any
	 * activity, or code outside one, opens the same file.
	 */
	public static String getDefSharePerferenceName() {
		return U.class.getSimpleName();
	}

	/**
	 * PNG gives ".png" and every other format, including null, gives ".jpg". Returns the written
	 * file, or null after a logged I/O failure.
	 */
	public static File saveBitmap(Bitmap bm, String fileName, String path, Bitmap.CompressFormat format) {
		String postfix = ".jpg";
		if (format == Bitmap.CompressFormat.JPEG) {
			postfix = ".jpg";
		}
		if (format == Bitmap.CompressFormat.PNG) {
			postfix = ".png";
		}
		// Appends the extension only if it is missing, so ("a", PNG) gives "a.png" and ("a.png",
		// PNG) stays as is.
		if (!fileName.endsWith(postfix)) {
			fileName = fileName + postfix;
		}
		try {
			File fileDir = new File(path);
			if (!fileDir.exists()) {
				// mkdir creates only the last directory level, so the parent of path must already
				// exist.
				fileDir.mkdir();
			}
			File file = new File(path, fileName);
			FileOutputStream fOut = new FileOutputStream(file);
			try {
				bm.compress(format, 90, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			Log.d(U.class.getSimpleName(), "bitmap saved in:" + path);
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private LocalBroadcastManager localBroadCastManager;
	
	/**
	 * Returns null off the UI thread; the manager is fetched once and then reused.
	 */
	protected LocalBroadcastManager getLocalBroadcastManager() {
		if (!isUIThread()) {
			return null;
		}
		if (localBroadCastManager == null) {
			localBroadCastManager = LocalBroadcastManager.getInstance(this);
		}
		return localBroadCastManager;
	}

	/**
	 * It must run on UI Thread
	 * @param receiver
	 * @param action
	 */
	protected void registeLocalBroadReceiver(BroadcastReceiver receiver, String action) {
		// Off the UI thread nothing is registered or tracked.
		if (!isUIThread()) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
		registeReceivers.add(receiver);
	}

	private ArrayList<BroadcastReceiver> registeReceivers = new ArrayList<BroadcastReceiver>();

	/**
	 * Runs from onDestroy and empties the list, so a receiver is unregistered only once.
	 */
	private void unregisteReceivers() {
		for (BroadcastReceiver broadcastReceiver : registeReceivers) {
			getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
		}
		registeReceivers.clear();
	}
	
	/**
	 * Works on the given activity's UI thread. It starts the market details page only if some
	 * installed activity resolves the market URI, and otherwise shows a toast.
	 */
	public static void gotoMarket(final Activity activity, final String packageName){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("market://details?id=" + packageName);
					intent.setData(uri);
					List<ResolveInfo> infos = activity.getPackageManager()
							.queryIntentActivities(intent, 0);
					if (infos.size() != 0) {
						activity.startActivity(intent);
					} else {
						Toast.makeText(activity, "App market not found, Install google play first!",
								Toast.LENGTH_SHORT).show();
					}
			}
		});
	}
	
	/**
	 * Open the packgeName's main activity. If failed, goto market
	 * 
	 * @param activity
	 * @param packgeName
	 */
	public static void openOrGotoMarket(Activity activity, String packgeName) {

		// Launches the package's first ACTION_MAIN activity in a new task. A package that is not
		// installed or has no such activity falls back to gotoMarket.
		try {

			PackageManager pManager = activity.getPackageManager();
			PackageInfo pi = pManager.getPackageInfo(packgeName, 0);

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

			// Takes the first entry in the order PackageManager returns them.
			ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
			if (ri != null) {
				packgeName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				ComponentName cn = new ComponentName(packgeName, className);

				intent.setComponent(cn);
				activity.startActivity(intent);
			} else {
				BaseActivity.gotoMarket(activity, packgeName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package also leads to the market.
			BaseActivity.gotoMarket(activity, packgeName);
		}
	}
	
}
