/*
 * Stand-in for the second ad network's ad: a load gives a blank ad at once, and showing it only
 * logs.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public final class StartAppAd {
	private boolean ready;

	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void loadAd() {
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		Log.i("StartAppAd", "show");
		ready = false;
	}
}
