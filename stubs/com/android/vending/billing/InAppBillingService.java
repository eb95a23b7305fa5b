/*
 * Stand-in for the Google Play Store's in-app billing service (package com.android.vending, bound
 * through the action com.android.vending.billing.InAppBillingService.BIND), which no registry
 * serves. It keeps the account's owned purchases and answers IInAppBillingService as Play does.
 * It answers unpaid: the purchase screen comes back cancelled unless a test's own call to
 * setPaid(true) lets the account pay. Paid purchases are signed with this stand-in's key
 * (PUBLIC_KEY is the app's Play licence key the platform server checks them with). Products are
 * "product_<amount>", priced at that amount in TWD.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final KeyPair KEYS = newKeys();
    public static final PublicKey PUBLIC_KEY = KEYS.getPublic();

    private boolean paid;
    private int orders;
    /** Owned (bought, not yet consumed) purchases: token -> {data, signature, sku}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the account pay; until then every purchase screen is cancelled. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static int price(String sku) {
        try {
            return sku.startsWith("product_") ? Integer.parseInt(sku.substring(8)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private synchronized String ownedToken(String sku) {
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (entry.getValue()[2].equals(sku)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * What the purchase screen started by a BUY_INTENT gives back: RESPONSE_CODE 0 with the signed
     * INAPP_PURCHASE_DATA when the account pays, else 1 (cancelled) and no purchase.
     */
    public synchronized Intent buy(Intent buyIntent) throws Exception {
        Intent result = new Intent();
        String sku = buyIntent.getStringExtra("sku");
        if (!paid || ownedToken(sku) != null) {
            result.putExtra("RESPONSE_CODE", paid ? 7 : 1);
            return result;
        }
        orders++;
        String token = "token." + System.nanoTime() + "." + orders;
        JSONObject data = new JSONObject();
        data.put("orderId", "GPA.3300-" + System.currentTimeMillis() + "-" + orders);
        data.put("packageName", buyIntent.getStringExtra("packageName"));
        data.put("productId", sku);
        data.put("purchaseTime", System.currentTimeMillis());
        data.put("purchaseState", 0);
        data.put("developerPayload", buyIntent.getStringExtra("developerPayload"));
        data.put("purchaseToken", token);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(data.toString().getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(token, new String[] {data.toString(), signature, sku});
        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", data.toString());
        result.putExtra("INAPP_DATA_SIGNATURE", signature);
        return result;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // In this stub, only the inapp type is supported, so a subs query gets 3. Play's
            // service supports subscriptions as well.
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = new Bundle();
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (price(sku) < 0) {
                    continue;
                }
                try {
                    // In this stub, details carry no title or description, while Play's SKU
                    // details include both.
                    JSONObject detail = new JSONObject();
                    detail.put("productId", sku);
                    detail.put("type", type);
                    detail.put("price", "NT$" + price(sku));
                    detail.put("price_amount_micros", price(sku) * 1000000L);
                    detail.put("price_currency_code", "TWD");
                    details.add(detail.toString());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            if (price(sku) < 0) {
                bundle.putInt("RESPONSE_CODE", 4);
                return bundle;
            }
            if (ownedToken(sku) != null) {
                bundle.putInt("RESPONSE_CODE", 7);
                return bundle;
            }
            Intent intent = new Intent("com.android.vending.billing.PURCHASE");
            intent.setPackage("com.android.vending");
            intent.putExtra("packageName", packageName);
            intent.putExtra("sku", sku);
            intent.putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (InAppBillingService.this) {
                // In this stub, every owned purchase is returned whatever the package, type or
                // continuation token. The reply also lacks the INAPP_PURCHASE_ITEM_LIST of SKUs
                // that Play's reply carries.
                for (String[] purchase : owned.values()) {
                    data.add(purchase[0]);
                    signatures.add(purchase[1]);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.this) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };
}
