/*
 * Stand-in for the analytics library's tracked Activity: a plain Activity, nothing is tracked.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
