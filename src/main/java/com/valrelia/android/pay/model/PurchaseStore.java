/*
 * Keeps purchases awaiting server confirmation in a private preferences file, one JSON string per
 * purchase token. save writes the four raw constructor inputs, not the parsed fields, so getAll
 * rebuilds each Purchase through its constructor and reparses the original purchase JSON. Writes
 * use commit, so they are on disk before returning.
 */
package com.valrelia.android.pay.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrelia.android.utils.LogUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases not yet confirmed by the server, kept in preferences by purchase token (test
 * purchases have no order id) until they are verified.
 */
public class PurchaseStore {
    private final SharedPreferences prefs;

    public PurchaseStore(final Context context) {
        prefs = context.getSharedPreferences("valrelia_purchases", Context.MODE_PRIVATE);
    }

    public void save(final Purchase purchase) {
        final JSONObject json = new JSONObject();
        try {
            json.put("payload", purchase.payload);
            json.put("itemType", purchase.itemType);
            json.put("json", purchase.originalJson);
            json.put("signature", purchase.signature);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // The same token replaces the earlier entry, so a purchase saved twice is stored once.
        // remove must be given a purchase with the same token to delete it.
        prefs.edit().putString(purchase.getToken(), json.toString()).commit();
    }

    public void remove(final Purchase purchase) {
        prefs.edit().remove(purchase.getToken()).commit();
    }

    public List<Purchase> getAll() {
        final List<Purchase> purchases = new ArrayList<Purchase>();
        // Values come back in no set order. An entry whose stored JSON or purchase data fails to
        // parse is logged and left out of the list, but it stays in the file.
        for (Object value : prefs.getAll().values()) {
            try {
                final JSONObject json = new JSONObject(String.valueOf(value));
                purchases.add(new Purchase(json.optString("payload"), json.optString("itemType"),
                        json.optString("json"), json.optString("signature")));
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        return purchases;
    }
}
