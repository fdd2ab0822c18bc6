/*
 * Stand-in for the analytics library's tracker, under the name its callers use: it only logs.
 * k.a() answers the activity start and stop calls, k.b() the events.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public final class k {
	private static final String TAG = "Analytics";
	private static final k INSTANCE = new k();

	public static k a() {
		return INSTANCE;
	}

	public static k b() {
		return INSTANCE;
	}

	/** An activity started. */
	public void a(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	/** An activity stopped. */
	public void b(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}

	/** An event. */
	public void a(String category, String action, String label, Long value) {
		Log.i(TAG, category + " / " + action + " / " + label + " / " + value);
	}
}
