// Stand-in for Google Play services' advertising id (no such service here): asking for the id
// fails, so IDGet keeps the ids it found before.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

	public static final class Info {
		private String id;

		public String getId() {
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		throw new IOException("Google Play services are not available");
	}
}
