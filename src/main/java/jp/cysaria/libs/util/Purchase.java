/*
 * Parses purchase JSON into product id and token; optString gives an empty string for a missing
 * key, and malformed JSON throws JSONException from the constructor.
 */
package jp.cysaria.libs.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Playの購入情報(INAPP_PURCHASE_DATAのJSON).
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
