/**
 * Stand-in for Google Play's in-app billing service (action com.android.vending.billing.InAppBillingService.BIND,
 * package com.android.vending). It answers unpaid: it owns nothing and a buy comes back cancelled. Only a test's own
 * calls (ownPurchase, payNextPurchase, failConsume) give it an owned purchase, a paid purchase or a failing consume.
 * Play's purchase screen is not here: the answer of the last buy intent is kept in lastBuyResult() for the caller
 * to hand to onActivityResult as Play would.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** purchase token -> purchase JSON */
    private static final Map<String, String> owned = new LinkedHashMap<String, String>();
    private static int tokens;
    private static boolean payNext;
    private static boolean consumeFails;
    private static Instrumentation.ActivityResult lastBuyResult;

    public static synchronized void reset() {
        owned.clear();
        payNext = false;
        consumeFails = false;
        lastBuyResult = null;
    }

    /** Play owns an unconsumed purchase of sku; returns its token. */
    public static synchronized String ownPurchase(String sku) {
        String token = "token" + (++tokens);
        try {
            owned.put(token, new JSONObject().put("productId", sku).put("purchaseToken", token).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    /** The next buy intent is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** Every consume from now on fails. */
    public static synchronized void failConsume() {
        consumeFails = true;
    }

    public static synchronized int ownedCount() {
        return owned.size();
    }

    /** What Play's purchase screen answers for the last buy intent (result code and data). */
    public static synchronized Instrumentation.ActivityResult lastBuyResult() {
        return lastBuyResult;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            synchronized (InAppBillingService.class) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
                return bundle;
            }
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            synchronized (InAppBillingService.class) {
                Intent data = new Intent();
                if (payNext) {
                    payNext = false;
                    String token = ownPurchase(sku);
                    data.putExtra("RESPONSE_CODE", RESULT_OK);
                    data.putExtra("INAPP_PURCHASE_DATA", owned.get(token));
                    data.putExtra("INAPP_DATA_SIGNATURE", "");
                    lastBuyResult = new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
                } else {
                    data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
                    lastBuyResult = new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
                }
                Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                if (consumeFails) {
                    return RESULT_ERROR;
                }
                return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
