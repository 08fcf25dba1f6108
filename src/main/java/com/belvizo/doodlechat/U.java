/*
 * Activity that keeps itself in the static field i so other code can reach it, and offers
 * screen-size helpers for clip levels and dimensions. onCreate starts a main-thread poll every 50
 * ms that measures the main view height until it is positive. getClipNumByH uses that height once
 * it is known and the display height before then. Clip values are scaled to the 0 to 10000 range
 * that Drawable levels use.
 */
package com.belvizo.doodlechat;

import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import chat.utils.Log;

public class U extends ChatBaseActivity{
	public static final String TAG = "ToolActivity";
	/**
	 * Set in onCreate to the most recently created instance; null before any onCreate.
	 */
	public static U i;
	public Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		i = this;
		uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.postDelayed(getViewHeight, 50);
	}

    public boolean viewInitOk() {
    	return mainViewHeight > 0;
    }

	/**
	 * Height of the main view; polled until the view has been measured.
	 */
    public int mainViewHeight;
	/**
	 * Re-posts itself on uiHandler until viewInitOk, so polling stops only once a positive height
	 * is found.
	 */
	final Runnable getViewHeight = new Runnable() {

		@Override
		public void run() {
			getMainViewHeight();
			if (!viewInitOk()) {
				uiHandler.postDelayed(getViewHeight, 50);
			}
		}

	};

	private void getMainViewHeight() {
		Rect frame = new Rect();
		getTopActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// With a nonzero frame top, the height is display height minus that top, e.g. 1920 - 75 =
		// 1845. Otherwise the content view's own height is used, which is 0 before layout, and the
		// poll goes on.
		if (frame.top != 0) {
			mainViewHeight = getDM().heightPixels - frame.top;
		}
		if (mainViewHeight == 0){
			View mainView = getTopActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT);
			if(mainView != null){
				mainViewHeight = mainView.getHeight();
				Log.d("dimen", "get by mainView, mainViewHeight:" + mainViewHeight);
			}else{
				Log.d("dimen", "mainView get failed. mainView is null");
			}
		}else{
			Log.d("dimen", "get by frame, mainViewHeight:" + mainViewHeight);
		}
	}
	
	@Deprecated
	public LayerDrawable getLayerDrawable(int drawableId, int...idLevel){
		LayerDrawable levelList = (LayerDrawable) getTopActivity().getResources().getDrawable(drawableId);
		return configLevel(levelList, idLevel);
	}
	
	@Deprecated
	public LayerDrawable configLevel(LayerDrawable ld, int...idLevel){
		Log.d(TAG, "" + ld);
		// idLevel holds pairs of layer id then level, and the integer division drops an odd
		// trailing value. For (idA, 3000, idB, 7000), layer idA gets level 3000 and idB gets 7000,
		// while other layers keep their level.
		int[] ids = new int[idLevel.length / 2];
		int[] levels = new int[idLevel.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = idLevel[i * 2];
			levels[i] = idLevel[i * 2 + 1];
		}
		for (int i = 0; i < ld.getNumberOfLayers(); i++) {
			Drawable d = ld.getDrawable(i);
			int id = ld.getId(i);
			int newLevel = -1;
			for (int j = 0; j < ids.length; j++) {
				if(ids[j] == id){
					newLevel = levels[j];
					break;
				}
			}
			// A matched level below zero also leaves the layer unchanged.
			if(newLevel >= 0){
				d.setLevel(newLevel);
			}
		}
		return ld;
	}
	
	public ClipDrawable getClipDrawable(Drawable drawable,
			int gravity, int orientation, int valueByPixel){
		ClipDrawable result = new ClipDrawable(drawable, gravity, orientation);
		int full = getDM().widthPixels;
		if (orientation == ClipDrawable.VERTICAL){
			full = getDM().heightPixels;
		}
		// Maps pixels to a level out of 10000 of the screen width, or of the height for vertical
		// clipping: 270 px on a 1080 px wide screen gives 2500.
		result.setLevel(valueByPixel * 10000 / full);
		return result;
		
	}
	
	public int getClipDrawableRatio(int unit, int value, int full){
		if(full <= 0){
			return 0;
		}
		// The value is first turned into pixels for this display, e.g. 48 dp at density 2 is 96
		// px; with full 960 the result rounds to 1000. A non-positive full returns 0.
		float tmp = TypedValue.applyDimension(unit, value, getDM());
		int result = Math.round(10000.0F * tmp / full);
		return result;
	}

	public int getClipNumBy(int target, int full) {
		if(full <= 0){
			return 0;
		}
		// Integer division truncates: target 100 with full 1080 gives 925.
		return target * 10000 / full;
	}
	
	public int getDimen(int id){
		float floatV = getTopActivity().getResources().getDimension(id);
		int result = Math.round(floatV);
		return result;
	}
	
	public int getClipNumByW(int target){
		return getClipNumBy(target, getDM().widthPixels);
	}
	
	public int getClipNumByH(int target){
		Log.d(TAG, "value:" + target + "        mainViewHeight:" + mainViewHeight);
		if(mainViewHeight > 0){
			return getClipNumBy(target, mainViewHeight);
		}
		return getClipNumBy(target, getDM().heightPixels);
	}
	
}
