/*
 * Stand-in for the app-store billing session: there is no store here, so every checkout answers
 * unpaid (onFailure). Only a test's own call to answerPaid makes it answer paid.
 */
package com.garrirex.billing;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public final class BillingSession {
	private static boolean paid = false;

	private final PurchaseListener listener;

	private BillingSession(PurchaseListener listener) {
		this.listener = listener;
	}

	public static BillingSession getInstance(Context context, PurchaseListener listener) {
		return new BillingSession(listener);
	}

	/** For tests only: whether the checkouts that follow are paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public void startCheckout(HashMap<String, String> request, PaymentAction action) {
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("productId", request.get("productId"));
		extra.put("order", request.get("order"));
		extra.put("trackAction", paid ? "Checkout-Paid" : "Checkout-Unpaid");
		extra.put("trackMsg", "checkout " + request.get("productId"));
		if (paid) {
			listener.onSuccess(PurchaseStatus.STATUS_CHECKOUT_SUCCESS, extra);
		} else {
			listener.onFailure(PurchaseStatus.STATUS_CHECKOUT_FAILURE, extra);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void destroy() {
	}
}
