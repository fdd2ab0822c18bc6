/*
 * Part of the app-store billing stand-in (see BillingSession).
 */
package com.garrirex.billing;

public enum PaymentAction {
	CHECKOUT
}
