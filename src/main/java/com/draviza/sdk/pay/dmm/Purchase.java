/*
 * Parses the purchase JSON once in the constructor; getters return the parsed fields, while
 * getOriginalJson and getSignature keep the exact text that IabHelper.verifyPurchase checks the
 * signature over.
 */
package com.draviza.sdk.pay.dmm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's billing service reports it: its purchase data (JSON: orderId, packageName,
 * productId, purchaseTime, purchaseState, developerPayload, purchaseToken) and signature.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Invalid JSON throws JSONException from here; a missing key does not, since optString
        // then yields an empty string.
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        // productId becomes mSku, the key Inventory files the purchase under.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // An absent purchaseToken leaves this empty, which IabHelper.consume rejects as
        // IABHELPER_MISSING_TOKEN.
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
