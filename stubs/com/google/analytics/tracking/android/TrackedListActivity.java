/*
 * Stand-in for the analytics library's tracked ListActivity: a plain ListActivity, nothing is
 * tracked.
 */
package com.google.analytics.tracking.android;

import android.app.ListActivity;

public class TrackedListActivity extends ListActivity {
}
