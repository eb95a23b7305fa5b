/*
 * Keeps pending price reports in a private preferences file, one string entry per recharge order
 * number. Each value is a small JSON object with uid, price and currency. save and remove write
 * with commit, so the change is on disk when they return. getAll rebuilds GooglePayInfo objects
 * from every entry.
 */
package com.valrelia.android.pay.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrelia.android.utils.LogUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Price reports not yet uploaded, kept in preferences by recharge order number until an upload
 * succeeds.
 */
public class PayInfoStore {
    private final SharedPreferences prefs;

    public PayInfoStore(final Context context) {
        prefs = context.getSharedPreferences("valrelia_pay_infos", Context.MODE_PRIVATE);
    }

    public void save(final GooglePayInfo info) {
        final JSONObject json = new JSONObject();
        try {
            json.put("uid", info.getUid());
            json.put("price", info.getPrice());
            json.put("currency", info.getPriceCurrencyCode());
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // Entries are keyed by order number, so saving the same order again replaces the earlier
        // report. A field that was null is left out of the JSON by put and reads back as an empty
        // string.
        prefs.edit().putString(info.getRechargeOrderNo(), json.toString()).commit();
    }

    public void remove(final GooglePayInfo info) {
        prefs.edit().remove(info.getRechargeOrderNo()).commit();
    }

    public List<GooglePayInfo> getAll() {
        final List<GooglePayInfo> infos = new ArrayList<GooglePayInfo>();
        // The preferences map has no set order, so reports come back in no particular order. An
        // entry that is not JSON is logged and skipped, and the others are still returned.
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                final JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                final GooglePayInfo info = new GooglePayInfo();
                info.setRechargeOrderNo(entry.getKey());
                info.setUid(json.optString("uid"));
                info.setPrice(json.optString("price"));
                info.setPriceCurrencyCode(json.optString("currency"));
                infos.add(info);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        return infos;
    }
}
