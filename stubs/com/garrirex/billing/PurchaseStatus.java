/*
 * Part of the app-store billing stand-in (see BillingSession).
 */
package com.garrirex.billing;

public enum PurchaseStatus {
	STATUS_CHECKOUT_SUCCESS, STATUS_CHECKOUT_FAILURE
}
