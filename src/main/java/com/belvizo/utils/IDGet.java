/*
 * Returns a device identifier, trying sources in a fixed order and stopping at the first non-null
 * result: a static field, the ACache entry, the Android ID, then the advertising ID. The Android
 * ID is rejected when empty or equal to one specific constant value. Any identifier found is
 * written back through setID, so later calls are answered from the static field.
 */
package com.belvizo.utils;

import android.content.Context;
import android.provider.Settings;

import chat.utils.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class IDGet {
	public static final String TAG = "IDGet";
	private static final String DEVICEIDKEY = "deviceIdKey";
	private static String cachedDeviceId = null;

	public static String getId(Context context) {
		String id = null;
		if (cachedDeviceId != null) {
			id = cachedDeviceId;
			Log.d(TAG, "FromStaticVariable");
		}
		if (id==null) {
			id = ACache.get(context).getAsString(DEVICEIDKEY);
			if (id != null) {
				Log.d(TAG, "FromCache");
			}
		}
		if (id==null) {
			id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			if (id != null && !id.equals("")&& !id.equals("9774d56d682e549c")) {
				Log.d(TAG, "FromAndroidId");
			}else{
				id = null;
			}
		}
		if (id==null) {
			try {
				// Any failure from the advertising ID lookup is ignored and leaves id null.
				id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				Log.d(TAG, "FromAdvertisingId");
			} catch (Exception ignore) {
			}
		}
		if(id!=null){
			setID(context,id);
		}
		
		return id;
	}

	/**
	 * Updates both the in-memory field and the persistent cache, so a value set here wins over
	 * every later lookup.
	 */
	public static void setID(Context context, String deviceID) {
		cachedDeviceId = deviceID;
		ACache.get(context).put(DEVICEIDKEY, deviceID);
	}
}
