/*
 * Application class that keeps a stack of live activities, holds shared image display options,
 * configures the image loader and caches typefaces loaded from assets. Activities push themselves
 * through activityCreate and leave through activityDestroy, so the top of the stack is the most
 * recently created activity that is still alive. The finish methods walk the stack from the top
 * down. The App_ subclass turns the @UiThread methods into posts on a main-looper handler.
 */
package com.belvizo.doodlechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import chatClient.client.Client;

import com.doodlemobile.gamecenter.DoodleAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belvizo.avatar.R;

import lorveRel.belvizo.util.CommonUtils;

import java.util.HashMap;
import java.util.Stack;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;

@EApplication
public class App extends DoodleAnalytics {
	public static final String TAG = "BelviZoApp";

	/**
	 * Ordered by creation, not by focus; index 0 is the first activity still alive.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Memory caching is on only when CommonUtils.getMaxMemory() returns more than 60; disk caching
	 * is always on.
	 */
	public static DisplayImageOptions userDisOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_default_avatar)
			.showImageOnFail(R.drawable.user_default_avatar)
			.cacheInMemory(CommonUtils.getMaxMemory() > 60)
			.cacheOnDisk(true)
			.build();

	/**
	 * Caches nothing, and uses RGB_565, which takes 2 bytes per pixel instead of the 4 of
	 * ARGB_8888.
	 */
	public static DisplayImageOptions justForAvatarChoose = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_default_avatar)
			.showImageOnFail(R.drawable.user_default_avatar)
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public static DisplayImageOptions gameDisOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.game_default_icon)
			.showImageOnFail(R.drawable.game_default_icon)
			.cacheInMemory(CommonUtils.getMaxMemory() > 60)
			.cacheOnDisk(true)
			.build();

	/**
	 * Throws EmptyStackException when no activity is registered; BaseActivity.getTopActivity turns
	 * that into null.
	 */
	public Activity getTopActivity() {
		return activityStack.peek();
	}

	public boolean hasInstance(Class<? extends Activity> clz) {
		boolean hasInstance = false;
		for (int index = 0; index < activityStack.size(); index++) {
			Activity activity = activityStack.get(index);
			if (clz.isInstance(activity)) {
				hasInstance = true;
				break;
			}
		}
		return hasInstance;
	}

	public void activityCreate(Activity activity) {
		activityStack.push(activity);
		Log.d(TAG, activity.getClass().getSimpleName() + " is creating:" + activity);
	}

	@UiThread
	public void finishAllActivity() {
		// finish() does not remove entries here; each activity leaves the stack later through
		// activityDestroy, so the indices stay valid during the loop.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			activityStack.get(i).finish();
		}
	}

	/**
	 * Finishes only the unbroken run of ChatBaseActivity instances at the top and stops at the
	 * first other activity. For example, the stack [Main, ChatA, Other, ChatB] loses only ChatB.
	 */
	@UiThread
	public void finishAllChatActivity() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity instanceof ChatBaseActivity) {
				activity.finish();
			} else {
				break;
			}
		}
	}

	/**
	 * The loop stops at index 1, so the first-created activity survives.
	 */
	@UiThread
	public void killUntilRoot() {
		for (int i = activityStack.size() - 1; i >= 1; i--) {
			Activity activity = activityStack.get(i);
			activity.finish();
		}
	}

	public void activityDestroy(Activity activity) {
		// Normally the dying activity is the top one. Otherwise it is removed from wherever it
		// sits, and the error log records whether it was found at all.
		if (getTopActivity() == activity) {
			activityStack.pop();
			Log.d(TAG, activity.getClass().getSimpleName() + " is destroy.." + activity);
		} else {
			boolean contained = activityStack.remove(activity);
			Log.e(TAG, "activityStack's top is not " + activity + " contained is :" + contained);
		}
	}

	@UiThread
	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the client held in ChatClientActivity's static field rather than one owned here.
	 */
	public Client getChatClient() {
		return ChatClientActivity.chatClient;
	}

	/**
	 * Called from App_.onCreate before super.onCreate, so the image loader is configured before
	 * any activity can request an image.
	 */
	@AfterInject
	protected void init() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(1000)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.defaultDisplayImageOptions(defaultOptions)
				.build();

		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Keyed by the font file name including its extension, so "Name" and "Name.ttf" share one
	 * entry.
	 */
	private HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();
	public static final String defFont = "KlavikaBold-Bold.otf";
	
	public Typeface getTypeFace(){
		return getTypeFace(defFont);
	}
	
	/**
	 * A name without a dot gets ".ttf" appended, so "Roboto" loads "fonts/Roboto.ttf", while
	 * defFont keeps its ".otf". A null name returns null. A loaded typeface is cached and reused
	 * on later calls.
	 */
	public Typeface getTypeFace(String font){
		if(font == null){
			return null;
		}
		final String fontKey;
		if(!font.contains(".")){
			fontKey = font + ".ttf";
		}else{
			fontKey = font;
		}
		Typeface typeface = fonts.get(fontKey);
		if(typeface == null){
			try{
			typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontKey);
			if(typeface != null){
				fonts.put(fontKey, typeface);
			}
			}catch(Throwable e){
				throw e;
			}
		}
		return typeface;
	}

}
