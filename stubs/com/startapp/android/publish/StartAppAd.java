/*
 * Stand-in for the second ad network's ad: a blank ad that is always ready, and showing it only
 * logs.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public final class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void loadAd() {
	}

	public boolean isReady() {
		return true;
	}

	public void showAd() {
		Log.i("StartAppAd", "show");
	}
}
