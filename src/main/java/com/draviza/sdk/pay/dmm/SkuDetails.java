/*
 * Turns one product-detail JSON string into read-only fields such as price, currency, title and
 * description, and keeps the raw JSON for toString. A missing key gives "" for the text fields and
 * 0 for the price, so a sparse object still builds. Input that is not a JSON object throws
 * JSONException from the constructor.
 */
package com.draviza.sdk.pay.dmm;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    String priceCurrencyCode;
    /**
     * Price in millionths of a currency unit; 990000 stands for 0.99, which is how
     * GooglePayActivity divides it by 1000000.0.
     */
    long priceAmountMicros;

    /**
     * Shortcut that fixes the item type to "inapp".
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // The opt* getters below never throw for an absent key, so only malformed JSON makes this
        // constructor fail.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        priceCurrencyCode = o.optString("priceCurrencyCode");
        priceAmountMicros = o.optLong("priceAmountMicros");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPriceCurrencyCode(){
        return priceCurrencyCode;
    }
    public long getPriceAmountMicros(){
        return priceAmountMicros;
    }
    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
