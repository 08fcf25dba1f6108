/*
 * Starts the app's main full-screen activity. Each launch increments a stored open counter, and
 * the first launch also logs device and memory figures. It then shows a MySurfaceView whose screen
 * is a SceneManager, with a touch-absorbing loading overlay stacked on top. setLoadingVisible
 * switches that overlay through tasks posted to the UI thread and can arm a timeout callback.
 * Resume, pause, back presses and full-screen-closed events are forwarded to the surface view or
 * its current screen.
 */
package com.belvizo.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import lorveRel.belvizo.avatar.DoodleMobileActivity;
import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.mainMenu.SceneManager;
import lorveRel.belvizo.util.CommonUtils;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.pools.Pools;

import java.util.HashMap;
import java.util.concurrent.Executors;

public class MainActivity extends DoodleMobileActivity {

	
	private Integer openCount = 0;
	private String openCountKey = "openCountKey";




    @SuppressLint("InflateParams")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fixAndroidBug5497 = false;
        
    	// The counter persists across launches, so after this increment a first launch reads 1,
    	// which the first-run log below depends on.
    	this.openCount = getPrefValue(openCountKey, 0);
        ++openCount;
        setPrefValue(openCountKey, openCount);

        
        DisplayMetrics dm = getDisplayMetrics();
        
        CommonUtils.checkPerformance(dm.widthPixels, dm.heightPixels);
        
        if (openCount==1) {
        	HashMap<String,String> paras = new HashMap<String,String>();
            paras.put("device",CommonUtils.getDeviceType());
            paras.put("perLevel",""+CommonUtils.getPerformanceLevel());
            // Max memory scaled by a million and divided by the screen's pixel count; for example,
            // 256 on a 1080x1920 screen (2,073,600 pixels) gives about 123.4, logged as "123".
            float mpp = CommonUtils.getMaxMemory()*1000.0f*1000.0f/(dm.widthPixels*dm.heightPixels);
            paras.put("mpp",""+(int)mpp);
            paras.put("limitSize", ""+ImageLoaderFun.limitSize);
            	Log.fd("firstLog", paras);
		}
        Log.fd("useOpenApp", "openCount",""+openCount);
        
        
       
        
        Pools.clear();
        // Window features must be requested before any content view is set, so these two calls
        // have to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mainView = new MainView(this);
        setContentView(mainView,new FrameLayout.LayoutParams(dm.widthPixels,dm.heightPixels,Gravity.CENTER));

        waitingTip = getLayoutInflater().inflate(R.layout.loading_old, null);
        // Being clickable with a listener makes the overlay swallow touches meant for the surface
        // view underneath while it is visible.
        waitingTip.setClickable(true);
        waitingTip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Log.d(MainActivity.class, "shit.......");
			}
		});
        // Starting GONE matches the initial requestedVisible value; if the two disagreed, the
        // first request for the matching state would be skipped and the overlay would never
        // change.
        waitingTip.setVisibility(View.GONE);
        addContentView(waitingTip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        PortraitScreen.checkNousePhoto(this);
        
    }
    
    
    /**
     * Each request posts its own task, so requests are applied in order and the latest takes
     * effect.
     */
    private volatile int requestedVisible = View.GONE;
    public static class VisibleSetTask implements Runnable{

		@Override
		public void run() {
			// The view is cleared after the state is applied, so the task keeps no reference to it
			// and running it again does nothing.
			if (view!=null) {
				if (visible) {
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
			}
			view = null;
		}
		
		public View view;
		public boolean visible;
    }
    
     View waitingTip;
    @Override
    public void setLoadingVisible(boolean visible,final float timeOut,final Runnable timeOutCallBack) {
    	final int _visible = visible?View.VISIBLE:View.GONE;
    	// Does nothing, and starts no timeout, when the requested state was already requested.
    	if (requestedVisible!=_visible) {
    		requestedVisible = _visible;
    		VisibleSetTask visibleSetTask = new VisibleSetTask();
    		visibleSetTask.view = waitingTip;
    		visibleSetTask.visible = visible;
    		runOnUiThread(visibleSetTask);
    		// timeOut is in seconds, so 2.5 sleeps 2500 ms on a background thread. The callback
    		// then runs there, not on the UI thread, and only if the overlay still shows the state
    		// this call requested. A non-null callback is needed whenever timeOut is positive.
    		if (timeOut>0) {
    			Executors.newCachedThreadPool().execute(new Runnable() {
					
					@Override
					public void run() {
						 	try {
								Thread.sleep((long)(timeOut*1000));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						 	if (waitingTip.getVisibility() == _visible) {
								timeOutCallBack.run();
							}
					}
				});
			}
		}
    	
    	
	}
    
    
    MainView mainView;
    public static class MainView extends MySurfaceView{

		public MainView(Context context) {
			super(context);
		}
		
		public MainView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MainView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}		
			
		protected void init() {
			super.init();
			setScreen(new SceneManager(this));
		}	
    }
    
    /**
     * openCount is 0 until onCreate runs, so this returns false before then.
     */
    public boolean needShowFullScreen(){
    	return this.openCount>0;
    }
    
    
    public int getOpenCount() {
    	return openCount;
	}
    
    
    public void gotoPortraitScreen(final int gender , final int roundCount){
    	PortraitScreen.gotoPortraitScreen(mainView.getScreen(), mainView, gender, roundCount);
	}    

    @Override
    public void onResume() {
    	super.onResume();
    	mainView.onResumed();
    	
    }
    
    
    
    @Override
    public void onPause() {
    	super.onPause();
    	mainView.onPaused();
    }
    

    @Override
    protected void onStop() {
    	super.onStop();
    }    
    
    
    @Override
    public void onBackPressed() {
    	 // The surface view gets the first chance at the back press, and the default handling runs
    	 // only if it declines.
    	 if(!mainView.isCatchBack()){
    		 super.onBackPressed();
         }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
    	Log.d(MainActivity.class, "keyCode:" + keyCode);
    	return super.onKeyDown(keyCode, keyEvent);
    }
    
    
    

	@Override
	public void onDestroy() {
	   super.onDestroy();
	   Pools.clear();
	   // Ends the whole process after the pools are cleared, so no code runs after this call.
	   System.exit(0);
	}


    @Override
	public void onFullSCreenClosed() {
		// The same runnable is reused, and it looks up the current screen when it runs, not when
		// it is posted.
		mainView.postRunnable(handleFullScreenClose);
	}
    
    private Runnable handleFullScreenClose = new Runnable() {
		
		@Override
		public void run() {
			Screen screen = mainView.getScreen();
			screen.handleFullScreenAdClose();
			
		}
	};
   
	@Override
	public void onLowMemory() {
	}
	
    @Override
	public void onServerTimeRecived(long servertime) {
    	Log.d(MainActivity.class,"servertime recevied" + servertime);
	}
}
