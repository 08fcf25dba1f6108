/*
 * Shows a modal loading dialog built from the join_loading_dialog layout that cannot be dismissed
 * with the back key or by touching outside it. Calling showJoinDialog again dismisses the current
 * dialog first. hideLoadingDialog dismisses it, drops the reference so later hides do nothing, and
 * requests garbage collection.
 */
package com.belvizo.customeViews;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.belvizo.avatar.R;

public class CustomeJoinDialog{
	private final Context context;
	private Dialog joinDialog;
	public CustomeJoinDialog(Context context){
		this.context = context;
	}
	public void hideLoadingDialog(){
		if(joinDialog != null){
			joinDialog.dismiss();
			joinDialog = null;
			System.gc();
		}
	}	
	@SuppressLint("InflateParams")
	public void showJoinDialog(){
		if(joinDialog != null){
			hideLoadingDialog();
		}
		View loadingLayout = LayoutInflater.from(context).inflate(R.layout.join_loading_dialog,null);
		
		joinDialog = new Dialog(context,R.style.join_dialog){
					@Override
					public void onWindowFocusChanged(boolean hasFocus) {
				
					}
		};
		joinDialog.setContentView(loadingLayout);
		joinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						// Consuming the back key keeps the dialog up; every other key falls
						// through to the default handling.
						if(keyCode == KeyEvent.KEYCODE_BACK){
							return true;
						}
						return false;
					}
		});
		joinDialog.setCanceledOnTouchOutside(false);
		joinDialog.show();
	}
}
