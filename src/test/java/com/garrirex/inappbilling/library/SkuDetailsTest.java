/*
 * Checks that SkuDetails takes productId, price and title from the store's JSON, leaves fields the
 * JSON lacks as empty strings, and lets a JSONException escape when the JSON cannot be parsed.
 */
package com.garrirex.inappbilling.library;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;

public class SkuDetailsTest {

	@Test
	public void readsTheStoresFieldsWithMissingOnesEmptyAndRefusesBadJson() throws JSONException {
		SkuDetails details = new SkuDetails("inapp", "{\"productId\":\"bokayarabic000\",\"price\":\"1.99\",\"title\":\"All phrases\"}");
		assertEquals("bokayarabic000", details.getProductId());
		assertEquals("1.99", details.price);
		assertEquals("All phrases", details.title);
		assertEquals("", details.type);
		assertEquals("", details.description);
		try {
			// The object is never closed, so parsing must throw; reaching the next line fails the
			// test.
			new SkuDetails("inapp", "{productId");
			throw new AssertionError("bad JSON was read");
		} catch (JSONException expected) {
		}
	}
}
