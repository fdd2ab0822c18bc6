/*
 * Wraps one product-details JSON string. The constructor parses it once and copies five fields. It
 * keeps the raw text for toString and the item type the caller passed in.
 */
package com.garrirex.inappbilling.library;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

    /**
     * Throws JSONException when the text is not a JSON object. A missing key becomes an empty
     * string through optString rather than an error.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public final String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
