/*
 * Shows a modal disconnect dialog with a tip text, a rotating progress view and exit and reconnect
 * buttons. Its child views are looked up and wired when the dialog window gains focus, so
 * showLoading and stopLoading change only the views already found. showLoading switches to the
 * spinning state with the buttons hidden, and stopLoading switches back to the buttons with a
 * fixed uppercase message. reconnectClicked and exitClicked are empty here, so the buttons do
 * nothing unless they are overridden.
 */
package com.belvizo.customeViews;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belvizo.avatar.R;

import java.util.Locale;

public class DisconnectDialog{
	private Dialog loadingDialog;
	private TextView disconnect_tip;
	private View progressBarView;
	private View buttonGroup;
	private final Context context;
	public DisconnectDialog(Context context) {
		this.context = context;
	}

	public void hideDialog(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
			// The view references are dropped along with the dialog, so later showLoading or
			// stopLoading calls leave those views untouched until a new dialog gains focus.
			progressBarView = null;
			buttonGroup = null;
			System.gc();
		}
	}
	
	public boolean isShowing(){
		return loadingDialog != null && loadingDialog.isShowing();
	}
	
	@SuppressLint("InflateParams")
	public void showDialog(final String tip){
		if(loadingDialog != null){
			hideDialog();
		}
		final View loadingLayout = LayoutInflater.from(context).inflate(R.layout.disconnect_tip,null);

		loadingDialog = new Dialog(context,R.style.dialog){
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				// This runs on every focus gain, not only the first, so the tip given to
				// showDialog is written again each time and replaces any text set since.
				if(hasFocus){
					disconnect_tip = (TextView) loadingLayout.findViewById(R.id.disconnect_tip);
					if(tip != null){
						disconnect_tip.setText(tip);
					}
					progressBarView = loadingLayout.findViewById(R.id.progressBar_connect);
					buttonGroup = loadingLayout.findViewById(R.id.button_group);
					loadingLayout.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							exitClicked();
						}
					});
					loadingLayout.findViewById(R.id.button_reconnect).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							reconnectClicked();
						}
					});
				}
			}
		};
		loadingDialog.setContentView(loadingLayout);
		
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							// Back exits only while the buttons are shown; in the spinning state
							// it is consumed and does nothing.
							if(buttonGroup != null && buttonGroup.getVisibility() == View.VISIBLE){
								exitClicked();
							}
							return true;
						}
						return false;
					}
		});
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	
	}
	public void reconnectClicked() {
		
	}
	public void exitClicked() {
		
	}
	/**
	 * Switches to the spinning state. Requires a non-null tip; before the dialog first has focus
	 * the tip view is not looked up yet, and the text is left as it is.
	 */
	public void showLoading(String tip){
		
		if(progressBarView != null){
			progressBarView.setVisibility(View.VISIBLE);
			// The rotation starts only when no animation is attached, so repeated calls do not
			// restart it; an infinite repeat count keeps it spinning until stopLoading clears it.
			if(progressBarView.getAnimation() == null){
				Animation animationRotating = AnimationUtils.loadAnimation(this.context, R.anim.auto_rotate);
				animationRotating.setRepeatCount(Animation.INFINITE);
				progressBarView.startAnimation(animationRotating);
			}
		}
	
		if(buttonGroup != null){
			buttonGroup.setVisibility(View.GONE);
		}
		if(disconnect_tip != null){
			disconnect_tip.setText(tip.toUpperCase(Locale.US));
		}
	}
	
	public void stopLoading(){
		if(progressBarView != null){
			progressBarView.setVisibility(View.GONE);
			// Clearing the animation lets the next showLoading start a fresh rotation.
			progressBarView.clearAnimation();
		}
		
		if(buttonGroup != null){
			buttonGroup.setVisibility(View.VISIBLE);
		}
	
		if(disconnect_tip != null){
			disconnect_tip.setText("Networks are not avaliable.".toUpperCase(Locale.US));
		}
		
	}
}
