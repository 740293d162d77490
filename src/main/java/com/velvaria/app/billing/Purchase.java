/*
 * Parses Play's purchase JSON once, at construction, into three fields.
 */
package com.velvaria.app.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play describes it in its purchase data (JSON). */
public class Purchase {

    private final String sku;
    private final String payload;
    private final boolean autoRenewing;

    /**
     * productId is required and throws JSONException when missing. developerPayload and
     * autoRenewing fall back to an empty string and false.
     */
    Purchase(String purchaseData) throws JSONException {
        JSONObject data = new JSONObject(purchaseData);
        sku = data.getString("productId");
        payload = data.optString("developerPayload");
        autoRenewing = data.optBoolean("autoRenewing");
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
