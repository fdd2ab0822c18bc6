/*
 * Reads and writes app settings in the default SharedPreferences, with in-code defaults for string
 * and boolean keys, and decides whether the active network may be used. String and boolean getters
 * return the stored value or the table default, and return null for keys missing from the tables.
 * Numeric getters parse stored strings and fall back on bad input. saveDefaults writes every table
 * entry into storage, and isNetworkUsable combines the per-network boolean settings with the
 * connectivity manager's active network.
 */
package com.garrirex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public final class PreferencesWrapper {
    private static final String TAG = "PreferencesWrapper";
    /**
     * String defaults; every value is stored as text, numbers included, and the int getters parse
     * it. device_use_time is fixed when the class is initialised, so it holds the time the class
     * was first loaded in the process, not the time of a read.
     */
    private static final HashMap<String, String> DEFAULTS =
        new HashMap<String, String>() {
            {
                put("log_level", "1");
                put("device_use_number", "0");
                put("app_app_version_code", "121");
                put("device_use_time", String.valueOf(System.currentTimeMillis()));
                put("detail_show_lang", String.valueOf(0));
                put("offlinecedict", "com.hooge.learn.language.ecdict");
                put("spokenchinese", "com.bokay.learn.language.chinese.free");
                put("speakspanishpro", "com.bokay.learn.language.spanish.free");
                put("spokenkoreanpro", "com.bokay.learn.language.korean.free");
                put("learnthaibilling", "com.bokay.learn.language.thai.free");
                put("learnfrenchbilling", "com.bokay.learn.language.french.free");
                put("learngermanbilling", "com.bokay.learn.language.german.free");
                put("speakjapanesepro", "com.bokay.learn.language.japanese.free");
                put("publisher", "Bokay");
                put("learnarabicbilling", "com.bokay.learn.language.arabic.free");
                put("server_request_version", "8");
                put("country_code", "");
                put("registration_id", "");
                put("trnas_lang_from_index", "2");
                put("trnas_lang_to_index", "6");
                put("all_number", "3");
            }
        };

    /**
     * Boolean defaults; isNetworkUsable reads only the _in keys of the network entries.
     */
    private static final HashMap<String, Boolean> BOOLEAN_DEFAULTS =
        new HashMap<String, Boolean>() {
            {
                put("use_wifi_in", true);
                put("use_wifi_out", true);
                put("use_other_in", true);
                put("use_other_out", true);
                put("use_3g_in", true);
                put("use_3g_out", true);
                put("use_gprs_in", true);
                put("use_gprs_out", true);
                put("use_edge_in", true);
                put("use_edge_out", true);
                put("auto_play_audio", false);
                put("auto_switch_card", false);
                put("set_show_notification", true);
                put("set_notification_vibrate", true);
            }
        };

    private static final HashMap<String, Float> FLOAT_DEFAULTS =
        new HashMap<String, Float>() {
        };

    private ConnectivityManager connectivityManager;
    private SharedPreferences preferences;
    private Context context;

    public PreferencesWrapper(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null, not false, for a key without a boolean default, even when a value is stored
     * under it.
     */
    private static Boolean getBooleanOrDefault(SharedPreferences aPrefs, String key) {
        if (BOOLEAN_DEFAULTS.containsKey(key)) {
            return aPrefs.getBoolean(key, BOOLEAN_DEFAULTS.get(key));
        } else {
            return null;
        }
    }

    /**
     * commit writes synchronously before returning.
     */
    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Levels outside 1 to 6 collapse to 1; a stored "9" or "0" yields 1.
     */
    public final int getLogLevel() {
        int rv = getInt("log_level");
        if (rv > 6 || rv <= 0) {
            return 1;
        }
        return rv;
    }

    /**
     * database_version has no table default, so it is read directly with "1" as the fallback; a
     * non-numeric value also yields 1.
     */
    public final int getDatabaseVersion() {
        int rv;
        try {
            rv = Integer.parseInt(preferences.getString("database_version", "1"));
        } catch (java.lang.NumberFormatException nfe) {
            Log.e(TAG, "Invalid database_version format : expect a int");
            rv = 1;
        }
        return rv;
    }

    /**
     * Only keys in DEFAULTS are looked up; any other key returns null even if a value is stored
     * under it.
     */
    public final String getString(String key) {
        if (DEFAULTS.containsKey(key)) {
            return preferences.getString(key, DEFAULTS.get(key));
        } else {
            return null;
        }
    }

    /**
     * Meant for keys whose DEFAULTS value is numeric: a stored "abc" is logged and replaced by the
     * parsed default, for example 1 for log_level.
     */
    public final int getInt(String key) {
        int rv;
        try {
            rv = Integer.parseInt(getString(key));
        } catch (java.lang.NumberFormatException nfe) {
            Log.e(TAG, "Invalid " + key + " format : expect a int");
            rv = Integer.parseInt(DEFAULTS.get(key));
        }
        return rv;
    }

    /**
     * Unlike getString, any key is read, with one fixed constant as the fallback.
     */
    public final String getStringOrDefault(String key) {
        return preferences.getString(key, "LTk5OTk=");
    }

    public final Boolean getBoolean(String key) {
        return getBooleanOrDefault(preferences, key);
    }

    /**
     * A stored 0, the default, means follow the device locale: country CN gives 1, TW or HK gives
     * 2, and any other country stays 0. Non-zero stored values are returned as they are, and
     * non-numeric ones give 0.
     */
    public final int getDetailShowLang() {
        int rv = 0;
        try {
            rv = Integer.parseInt(preferences.getString("detail_show_lang", "0"));
            if (rv == 0) {
                String code = Locale.getDefault().getCountry();
                if (code.equalsIgnoreCase("CN")) {
                    rv = 1;
                } else if (code.equalsIgnoreCase("TW")
                           || code.equalsIgnoreCase("HK")) {
                    rv = 2;
                }
            }
        } catch (java.lang.NumberFormatException nfe) {
            Log.e(TAG, "Invalid database_version format : expect a int");
            rv = 0;
        }
        return rv;
    }

    /**
     * Overwrites the stored value of every table key with its default, committing once per key;
     * keys outside the tables are untouched.
     */
    public final void saveDefaults() {
        // Add string defaults
        String key;
        for (Iterator<String> i = DEFAULTS.keySet().iterator(); i.hasNext();) {
            key = i.next();
            putString(key, DEFAULTS.get(key));
        }

        // Add boolean defaults
        for (Iterator<String> i = BOOLEAN_DEFAULTS.keySet().iterator(); i.hasNext();) {
            key = i.next();
            putBoolean(key, BOOLEAN_DEFAULTS.get(key));
        }

        // Add float defaults
        for (Iterator<String> i = FLOAT_DEFAULTS.keySet().iterator(); i.hasNext();) {
            key = i.next();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, FLOAT_DEFAULTS.get(key));
            editor.commit();
        }
    }

    public final boolean isServiceSetup() {
        return preferences.getBoolean("has_already_setup_service", false);
    }

    /**
     * Checks the active network in order: Wi-Fi, then mobile by radio subtype, then any other
     * type. Each check depends on its use_*_in setting and requires the CONNECTED state. Every key
     * built here has a boolean default, so unboxing never meets null.
     */
    public final boolean isNetworkUsable() {
        boolean isUsable = false;

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        String iPrefix = "use_";
        String iType = "in";
        
        boolean isWifiAvailable = getBooleanOrDefault(preferences, iPrefix + "wifi_" + iType)
            && (activeNetwork != null)
            && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);

        if (isWifiAvailable) {
            NetworkInfo.State wifiState = activeNetwork.getState();
            Log.d(TAG, "Wifi state is now " + wifiState.name());
            isWifiAvailable = (wifiState == NetworkInfo.State.CONNECTED);
        }

        if (isWifiAvailable) {
            Log.d(TAG, "We are valid for WIFI");
            isUsable = true;
        } else {
            boolean pref3g = getBooleanOrDefault(preferences, iPrefix + "3g_" + iType);
            boolean prefEdge = getBooleanOrDefault(preferences, iPrefix + "edge_" + iType);
            boolean prefGprs = getBooleanOrDefault(preferences, iPrefix + "gprs_" + iType);
            boolean isMobile = (pref3g || prefEdge || prefGprs)
                && (activeNetwork != null)
                && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                && (activeNetwork.getState() == NetworkInfo.State.CONNECTED);
            if (isMobile) {
                int networkType = activeNetwork.getSubtype();

                // Subtype constants are compared as numbers: anything at or above UMTS counts as
                // 3G, and an unknown subtype passes under the GPRS setting. An EDGE link with only
                // use_edge_in set passes the third branch, but with only use_3g_in set it fails,
                // since EDGE is below UMTS.
                if (pref3g && (networkType >= TelephonyManager.NETWORK_TYPE_UMTS)) {
                    isUsable = true;
                } else if (prefGprs && (
                    (networkType == TelephonyManager.NETWORK_TYPE_GPRS)
                    || (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN))) {
                    isUsable = true;
                } else if (prefEdge && (networkType == TelephonyManager.NETWORK_TYPE_EDGE)) {
                    isUsable = true;
                }

                if (isUsable) {
                    Log.d(TAG, "We are valid for MOBILE");
                }
            }
            // Also reached when the Wi-Fi or mobile settings reject the network; it then passes
            // only for a connected network that is neither mobile nor Wi-Fi, such as Ethernet,
            // with use_other_in set.
            if (!isUsable) {
                
                isUsable = getBooleanOrDefault(preferences, iPrefix + "other_" + iType)
                    && (activeNetwork != null)
                    && (activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE)
                    && (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI)
                    && (activeNetwork.getState() == NetworkInfo.State.CONNECTED);

                if (isUsable) {
                    Log.d(TAG, "We are valid for OTHER");
                }
            }
        }
        return isUsable;
    }
}
