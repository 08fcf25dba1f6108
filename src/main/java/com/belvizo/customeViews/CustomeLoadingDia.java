/*
 * Shows a modal loading dialog whose text cycles "LOADING", "LOADING.", "LOADING.." and
 * "LOADING..." once a second. showLoadingDialog replaces any dialog already shown, shows the new
 * one and starts a TextUpdateTask on its own Timer. hideLoadingDialog dismisses the dialog and
 * cancels that task. The back key is consumed and touches outside the dialog are ignored, so only
 * hideLoadingDialog closes it.
 */
package com.belvizo.customeViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import chat.utils.Log;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CustomeLoadingDia{
	private static final String TAG = "CustomeLoadingDia";
	private Dialog loadingDialog;
	private TextUpdateTask updateTask;
	public void hideLoadingDialog(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
			System.gc();
		}
		// The task is cancelled separately from the dialog, so the text updates stop even if the
		// dialog reference was already gone.
		if(updateTask != null){
			updateTask.cancel();
			updateTask = null;
		}
	}	
	
	@SuppressLint("InflateParams")
	public void showLoadingDialog(BaseActivity activity){
		if(loadingDialog != null){
			hideLoadingDialog();
		}
		View loadingLayout = LayoutInflater.from(activity).inflate(R.layout.loading,null);
		TextView loadingView = (TextView)loadingLayout.findViewById(R.id.loadingView);
		loadingDialog = new Dialog(activity,R.style.dialog);
		loadingDialog.setContentView(loadingLayout);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							return true;
						}
						return false;
					}
		});
		loadingDialog.setCanceledOnTouchOutside(false);
		try{
			loadingDialog.show();
		}catch(Exception exp){
			if(exp != null){
				Log.e(TAG, "expMsg:"+exp.getMessage());
			}
		}
		
		updateTask =new TextUpdateTask(activity,loadingView,"LOADING");
		updateTask.start();
	}
	private static class TextUpdateTask extends TimerTask{
		@Override
		public boolean cancel() {
			boolean b = false;
			if(timer != null){
				b = super.cancel();
				timer.cancel();
				timer = null;
			}
			return b;
		}
		@Override
		public void run() {
			int i = 0;
			count ++;
			// The count modulo 4 gives the number of dots: run 1 adds one dot, run 3 adds three,
			// and run 4 adds none before the cycle repeats.
			int num = count%4;
			String str = preFix;
			while(i < num){
				str +=".";
				i++;
			}
			final String resStr = str;
			// If the activity or the view is missing, the task stops itself instead of posting
			// updates.
			if(activity == null || textView == null){
				this.cancel();
			}else{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							textView.setText(resStr);
						}catch(Exception exp){
						}
					}
				});
			}
		}
		private Timer timer;
		private int count = 0;
		private final TextView textView;
		private final Activity activity;
		private final String preFix;
		public TextUpdateTask(Activity activity,TextView textView,String preFix) {
			this.textView = textView;
			this.activity = activity;
			this.preFix = preFix;
		}
		public void start() {
			// Each task gets its own Timer; the first run comes after 1 second and later runs
			// follow every second on the Timer's thread.
			timer = new Timer();
			timer.scheduleAtFixedRate(this, 1000, 1000);
		}
		
	}
}
