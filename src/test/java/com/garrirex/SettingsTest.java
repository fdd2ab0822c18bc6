package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static PrefsSettings settings() {
		return Robolectric.buildActivity(PrefsSettings.class).setup().get();
	}

	/** Taps the settings row of {@code key}, as the user does. */
	static void tap(PreferenceActivity settings, String key) {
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
		tap(settings, "auto_play_audio");
		tap(settings, "auto_switch_card");
		tap(settings, "detail_show_lang");
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		languages.getListView().performItemClick(null, 2, 2);
		languages.dismiss();
		Launch.idle();
		PreferencesWrapper prefs = Launch.prefs();
		assertTrue(prefs.getBoolean("auto_play_audio"));
		assertTrue(prefs.getBoolean("auto_switch_card"));
		assertEquals(2, prefs.getDetailShowLang());
	}
}
