/*
 * Builds the portrait game's surface view from the launching extras and starts it on the loading
 * screen. While the view is resumed it forces the global image size limit on, and it restores the
 * earlier value when paused.
 */
package com.belvizo.avatar;

import android.content.Context;
import android.os.Bundle;

import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.util.ImageLoaderFun;

/**
 * avatar game main view
 */
@Deprecated
public class PortraitView extends MySurfaceView {
	
	private final int gender;
	public PortraitActivity mainActivity;
	public static String roundCountKey = "restoreRoundCount";
	public static String genderKey = "Gender";
	
	@Deprecated
	public PortraitView(Context context) {
		this(context,null);
	}
	
	public PortraitView(Context context,Bundle extra) {
		super(context,true);
		int restoreRoundCount = -1;
		if(extra != null){
			// Bundle.getInt gives 0 for a missing key, so extras without a gender still produce 0.
			gender = extra.getInt(genderKey);
			// -1 marks that there is no round count to restore.
			restoreRoundCount = extra.getInt(roundCountKey,-1);
		}else{
			gender = 0;
		}
		// The cast throws ClassCastException if the hosting activity is not a PortraitActivity.
		mainActivity = (PortraitActivity) doodleActivity;
		setScreen(PortraitScreen.getLoadingScreen(null,this,gender,restoreRoundCount));
	}
	
	boolean limitRatioSaved = false;
	
	@Override
	public void onPaused(){
		super.onPaused();
		ImageLoaderFun.limitSize = limitRatioSaved;
	}
	
	@Override
	public void onResumed(){
		// The old value is saved before it is overwritten, and the flag is set before
		// super.onResumed so resumed screens already see it.
		limitRatioSaved = ImageLoaderFun.limitSize;
		ImageLoaderFun.limitSize = true;
		super.onResumed();
	}
	
}
