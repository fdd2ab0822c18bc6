/*
 * Checks PreferencesWrapper against the application's preferences. It covers the built-in
 * defaults, the fallbacks for absent or unparsable values, the locale rule for detail_show_lang,
 * saveDefaults and isNetworkUsable. The usable helper sets a fake active network through the
 * shadow ConnectivityManager, reads isNetworkUsable with one setting on and then off, and leaves
 * that setting on again.
 */
package com.garrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferencesWrapperTest {
	/**
	 * Robolectric gives each test a fresh application, so each test starts from empty preferences.
	 */
	private final PreferencesWrapper prefs = new PreferencesWrapper(RuntimeEnvironment.getApplication());

	@Test
	public void defaultsAndFallbacks() {
		assertEquals("Bokay", prefs.getString("publisher"));
		// Keys without a default read as null, for strings and booleans alike.
		assertNull(prefs.getString("no_such_key"));
		assertTrue(prefs.getBoolean("use_wifi_in"));
		assertFalse(prefs.getBoolean("auto_play_audio"));
		assertNull(prefs.getBoolean("no_such_key"));
		prefs.putString("all_number", "many");
		// An all_number that does not parse falls back to 3.
		assertEquals(3, prefs.getInt("all_number"));
		prefs.putString("log_level", "0");
		// A log level outside the accepted range reads as 1: both 0 and 7 give 1, while 6 is kept.
		assertEquals(1, prefs.getLogLevel());
		prefs.putString("log_level", "7");
		assertEquals(1, prefs.getLogLevel());
		prefs.putString("log_level", "6");
		assertEquals(6, prefs.getLogLevel());
		// database_version defaults to 1 and stays 1 when the stored text is not a number.
		assertEquals(1, prefs.getDatabaseVersion());
		prefs.putString("database_version", "two");
		assertEquals(1, prefs.getDatabaseVersion());
		prefs.putString("database_version", "2");
		assertEquals(2, prefs.getDatabaseVersion());
	}

	@Test
	public void detailShowLangFollowsTheLocaleOnlyWhenStoredZero() {
		Locale before = Locale.getDefault();
		try {
			// While the stored value is 0, the locale decides: zh_CN gives 1, zh_TW and zh_HK give
			// 2, and en_GB gives 0.
			Locale.setDefault(Locale.CHINA);
			assertEquals(1, prefs.getDetailShowLang());
			Locale.setDefault(Locale.TAIWAN);
			assertEquals(2, prefs.getDetailShowLang());
			Locale.setDefault(new Locale("zh", "HK"));
			assertEquals(2, prefs.getDetailShowLang());
			Locale.setDefault(Locale.UK);
			assertEquals(0, prefs.getDetailShowLang());
			// A stored non-zero value wins over the locale.
			prefs.putString("detail_show_lang", "3");
			Locale.setDefault(Locale.CHINA);
			assertEquals(3, prefs.getDetailShowLang());
		} finally {
			// The default locale is shared by the whole JVM, so it is restored even when an
			// assertion fails.
			Locale.setDefault(before);
		}
	}

	@Test
	public void saveDefaultsWritesEveryListedDefaultOverAChangedValue() {
		prefs.putString("publisher", "Someone");
		prefs.putBoolean("auto_play_audio", true);
		// saveDefaults writes every default over the stored value, not only over missing keys.
		prefs.saveDefaults();
		assertEquals("Bokay", prefs.getString("publisher"));
		assertFalse(prefs.getBoolean("auto_play_audio"));
	}

	/** Whether the network is usable with this active network and this setting on, then off. */
	private boolean[] usable(int type, int subtype, NetworkInfo.State state, String setting) {
		// The detailed state follows the plain one, so the fake network is either fully connected
		// or fully disconnected.
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, type, subtype, true, state));
		prefs.putBoolean(setting, true);
		boolean on = prefs.isNetworkUsable();
		prefs.putBoolean(setting, false);
		boolean off = prefs.isNetworkUsable();
		// Puts the setting back on, its default state, so later calls start alike.
		prefs.putBoolean(setting, true);
		return new boolean[] { on, off };
	}

	@Test
	public void networkUsableFollowsTheTypeTheStateAndItsSetting() {
		NetworkInfo.State connected = NetworkInfo.State.CONNECTED;
		int mobile = ConnectivityManager.TYPE_MOBILE;
		// Each network kind follows one setting: wifi follows use_wifi_in, UMTS and LTE use_3g_in,
		// GPRS and unknown mobile subtypes use_gprs_in, EDGE use_edge_in, and other types such as
		// ethernet use_other_in. A disconnected network is unusable with the setting on or off.
		assertUsable(true, false, usable(ConnectivityManager.TYPE_WIFI, 0, connected, "use_wifi_in"));
		assertUsable(false, false, usable(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED, "use_wifi_in"));
		assertUsable(true, false, usable(mobile, TelephonyManager.NETWORK_TYPE_UMTS, connected, "use_3g_in"));
		assertUsable(true, false, usable(mobile, TelephonyManager.NETWORK_TYPE_LTE, connected, "use_3g_in"));
		assertUsable(true, false, usable(mobile, TelephonyManager.NETWORK_TYPE_GPRS, connected, "use_gprs_in"));
		assertUsable(true, false, usable(mobile, TelephonyManager.NETWORK_TYPE_UNKNOWN, connected, "use_gprs_in"));
		assertUsable(true, false, usable(mobile, TelephonyManager.NETWORK_TYPE_EDGE, connected, "use_edge_in"));
		assertUsable(true, false, usable(ConnectivityManager.TYPE_ETHERNET, 0, connected, "use_other_in"));
	}

	private static void assertUsable(boolean on, boolean off, boolean[] actual) {
		assertEquals("setting on", on, actual[0]);
		assertEquals("setting off", off, actual[1]);
	}
}
