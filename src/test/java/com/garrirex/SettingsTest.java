/*
 * Drives the settings screen by tapping its rows the way a user does. Each test checks where a
 * choice is stored, or which intent a row starts, read back from the shadow activity. Lesson
 * options must end up in PreferencesWrapper, the store the lesson screens read. Link rows are
 * checked by the data string or the wrapped chooser intent they produce. The help and about rows
 * are checked by the page HttpWebView loads and by its title.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.CustomImageView;
import com.garrirex.learn.language.HttpWebView;
import com.garrirex.learn.language.StarredActivity;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Builds a fresh activity on each call. The last test needs a second one after changing the
	 * package manager state.
	 */
	static PrefsSettings settings() {
		return Robolectric.buildActivity(PrefsSettings.class).setup().get();
	}

	/** Taps the settings row of {@code key}, as the user does. */
	static void tap(PreferenceActivity settings, String key) {
		// Scans the adapter for the Preference whose key matches, skipping any row that is not a
		// Preference. It clicks with a null view and the index as id. If no row matches, for
		// example after a key is renamed, it fails with an AssertionError naming the key.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no settings row " + key);
	}

	@Test
	public void lessonSettingsAreStoredWhereTheLessonsReadThem() {
		PrefsSettings settings = settings();
		// One tap on each of these rows must leave its flag true when read back through
		// PreferencesWrapper.
		tap(settings, "auto_play_audio");
		tap(settings, "auto_switch_card");
		tap(settings, "detail_show_lang");
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		// Picks item 2 of the language list. getDetailShowLang returns it as the int 2, the same
		// value LessonTest writes as the string "2".
		languages.getListView().performItemClick(null, 2, 2);
		languages.dismiss();
		// The dialog is closed and the looper idled before reading back, so any work posted on
		// close runs first.
		Launch.idle();
		PreferencesWrapper prefs = Launch.prefs();
		assertTrue(prefs.getBoolean("auto_play_audio"));
		assertTrue(prefs.getBoolean("auto_switch_card"));
		assertEquals(2, prefs.getDetailShowLang());
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void settingsRowsOpenTheStoreSharingMailAndPages() {
		PrefsSettings settings = settings();
		assertEquals("1.2.1", settings.findPreference("settings_version").getSummary());
		tap(settings, "settings_rate_app");
		assertEquals("market://details?id=com.bokay.learn.language.arabic.free", next(settings).getDataString());
		tap(settings, "settings_more_apps");
		assertEquals("market://search?q=pub:Bokay", next(settings).getDataString());
		tap(settings, "settings_share_apps");
		// The share and support rows start chooser intents, so the real send intent is read from
		// EXTRA_INTENT.
		Intent share = next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"http://play.google.com/store/apps/details?id=com.bokay.learn.language.arabic.free"));
		tap(settings, "settings_support");
		Intent mail = next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// The mail body is three newlines followed by the OS release and device model. Both are
		// taken from Build at run time, so the expected text follows the test environment.
		assertEquals("\n\n\nAndroid " + Build.VERSION.RELEASE + ", device " + Build.MODEL, mail.getStringExtra(Intent.EXTRA_TEXT));
		tap(settings, "settings_background");
		assertEquals(CustomImageView.class.getName(), next(settings).getComponent().getClassName());
		settings.findViewById(R.id.action_favorite).performClick();
		assertEquals(StarredActivity.class.getName(), next(settings).getComponent().getClassName());
		// The title icon finishes the settings screen rather than starting another one.
		settings.findViewById(R.id.action_title_icon).performClick();
		assertTrue(settings.isFinishing());

		settings = settings();
		// With checkActivities(true), starting an intent that no activity resolves fails. The web
		// intent is registered with the package manager first, and the version check row must then
		// start exactly that page.
		shadowOf(settings.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.bokay.learn.language.arabic.free"));
		shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		tap(settings, "settings_version_check");
		assertEquals(web.getDataString(), next(settings).getDataString());
	}

	@Test
	public void helpAndAboutPagesLoadTheirPageWithTheirTitle() throws IOException {
		PrefsSettings settings = settings();
		tap(settings, "settings_about");
		// Launch.next checks the started component and then builds the page from that intent, so
		// its views can be inspected.
		HttpWebView page = Launch.next(settings, HttpWebView.class);
		assertEquals("file:///android_asset/doc/default/about_info_en.htm", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("About", ((TextView) page.findViewById(R.id.action_title_view)).getText());
		page.findViewById(R.id.action_menu).performClick();
		assertEquals(PrefsSettings.class.getName(), next(page).getComponent().getClassName());
		page.findViewById(R.id.action_favorite).performClick();
		assertEquals(StarredActivity.class.getName(), next(page).getComponent().getClassName());
		page.findViewById(R.id.action_title_icon).performClick();
		assertTrue(page.isFinishing());

		tap(settings, "settings_tips");
		page = Launch.next(settings, HttpWebView.class);
		assertEquals("file:///android_asset/doc/default/help_info_en.htm", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("Tips", ((TextView) page.findViewById(R.id.action_title_view)).getText());
		// Opening both files checks that the pages loaded by URL exist among the app's assets.
		// open throws IOException otherwise and fails the test.
		page.getAssets().open("doc/default/about_info_en.htm").close();
		page.getAssets().open("doc/default/help_info_en.htm").close();
	}
}
