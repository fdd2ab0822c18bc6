/*
 * Part of the app-store billing stand-in (see BillingSession).
 */
package com.garrirex.billing;

import java.util.HashMap;

public interface PurchaseListener {
	void onSuccess(PurchaseStatus status, HashMap<String, String> extra);

	void onFailure(PurchaseStatus status, HashMap<String, String> extra);
}
