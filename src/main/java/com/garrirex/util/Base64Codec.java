package com.garrirex.util;

import android.util.Base64;

public final class Base64Codec {

	/**
	 * Base64 on one line, with no line breaks.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
