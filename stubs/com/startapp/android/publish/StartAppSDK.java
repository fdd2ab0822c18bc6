/*
 * Stand-in for the second ad network's set-up: there is no ad network here.
 */
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
