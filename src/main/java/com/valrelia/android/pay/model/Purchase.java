/*
 * An immutable value built once from the raw purchase JSON and signature. The four raw inputs stay
 * package-visible so PurchaseStore can save them and rebuild the same Purchase later. The parsed
 * fields are read through getters.
 */
package com.valrelia.android.pay.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play in-app purchase, read from the billing INAPP_PURCHASE_DATA JSON. A missing or empty
 * JSON (a cancelled buy brings none) reads as {}, so its fields are empty.
 */
public class Purchase {
    final String payload;
    final String itemType;
    final String originalJson;
    final String signature;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    /**
     * payload is the caller's own value kept with the purchase (GooglePay's skus[3]); the billing
     * developer payload, the recharge order number, is read from the JSON.
     */
    public Purchase(final String payload, final String itemType, final String jsonPurchaseInfo, final String signature)
            throws JSONException {
        this.payload = payload;
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Non-empty text that is not valid JSON throws JSONException here, so construction fails
        // instead of yielding empty fields.
        final JSONObject json = new JSONObject(TextUtils.isEmpty(jsonPurchaseInfo) ? "{}" : jsonPurchaseInfo);
        // optString, optLong and optInt return an empty string or 0 for a missing key, so no
        // parsed field is null.
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        purchaseState = json.optInt("purchaseState");
        developerPayload = json.optString("developerPayload");
        // Reads "token" first and falls back to "purchaseToken", then to an empty string. For
        // example, {"purchaseToken":"t1"} gives t1. PurchaseStore keys entries by this value.
        token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** 0 purchased, 1 canceled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
