package com.garrirex.util;

import android.text.TextUtils;

import org.apache.http.HttpHost;

public final class NetStateManager {

	/**
	 * The system's HTTP proxy, or null when there is none.
	 */
	public static HttpHost getDefaultProxy() {
		String host = System.getProperty("http.proxyHost");
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		return new HttpHost(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
	}
}
