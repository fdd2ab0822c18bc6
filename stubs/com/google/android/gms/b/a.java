/*
 * Stand-in for the push messaging client, under the name its callers use. Delivery is the push
 * service's part; this only tells the type of a delivered message.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;

public final class a {
	private static final a INSTANCE = new a();

	public static a a(Context context) {
		return INSTANCE;
	}

	/** The message type of a delivered intent: its message_type extra, "gcm" when there is none. */
	public static String a(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
