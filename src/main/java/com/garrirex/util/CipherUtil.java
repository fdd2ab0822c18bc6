package com.garrirex.util;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.text.Normalizer;

/**
 * Reading helpers for the sentence database: its texts are stored XORed with
 * ApplicationContext.decryptKey, so an empty key leaves them as plain UTF-8.
 */
public final class CipherUtil {

	/**
	 * True once the application's database has been installed on this device.
	 */
	public static boolean isReady(Context context) {
		return context.getDatabasePath(".learnar").exists();
	}

	/**
	 * XORs the data with the key's bytes, repeating the key as often as needed.
	 */
	public static byte[] decrypt(byte[] data, String key) {
		byte[] keyBytes = key.getBytes();
		byte[] result = data.clone();
		for (int i = 0; keyBytes.length > 0 && i < result.length; i++) {
			result[i] ^= keyBytes[i % keyBytes.length];
		}
		return result;
	}

	/**
	 * Simplified Chinese to traditional Chinese.
	 */
	public static String toTraditional(String text) {
		return ZhConverterUtil.toTraditional(text);
	}

	/**
	 * Search input that is not Latin is compared in Unicode NFKC form.
	 */
	public static String normalize(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFKC);
	}

	/**
	 * The purchase rule of DailyChapter and SearchFragment: the product's stored value decodes to
	 * a text holding the product prefix.
	 */
	public static boolean isUnlocked(PreferencesWrapper prefs) {
		try {
			String stored = prefs.getStringOrDefault(Base64Codec.encode("bokayarabic000".getBytes()));
			return new String(Base64Codec.decode(stored), "UTF-8").contains("bokayarabic");
		} catch (Exception e) {
			return false;
		}
	}
}
