/*
 * Opened from a chat notification and finishes at once: as task root it starts
 * com.belvizo.avatar.MainActivity in a new task; otherwise it starts MainActivity_ only when App_
 * reports no live instance of it.
 */
package com.belvizo.doodlechat.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvizo.doodlechat.App_;

public class ShowNotifyHelper extends Activity {
	public static final String TAG = "ShowNotifyHelper";
	public static final String broadAction = "CHAT_NOTIFICATION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			Intent i = new Intent(getApplicationContext(),
					com.belvizo.avatar.MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else {
			if (!App_.getInstance().hasInstance(MainActivity_.class)) {
				MainActivity_.intent(this).start();
			}
		}
		finish();
	}
}
