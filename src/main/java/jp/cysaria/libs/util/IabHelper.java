/*
 * Wraps the in-app billing service at API version 3 for "inapp" items. startSetup binds to the
 * service and marks setup done when billing is supported. launchPurchaseFlow and
 * handleActivityResult bracket a purchase screen. queryInventoryAsync and consumeAsync run service
 * calls on a new thread and post the results to the main looper. mAsyncInProgress, set by
 * flagStartAsync and cleared by flagEndAsync, makes a second async operation throw
 * IllegalStateException until the first one ends. After dispose, pending async results skip their
 * listeners.
 */
package jp.cysaria.libs.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Google Playのアプリ内課金(billing API v3)ヘルパー.
 * 非同期処理はバックグラウンドスレッドで行い、結果はメインスレッドでリスナーに返す。同時に動く非同期処理は1つまで。
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes are produced locally for failures that carry no service response code.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

    private final Context mContext;
    /**
     * Worker threads post results through this main-looper handler, so listeners run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose. queryPurchases copies it to
     * a local before use.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after isBillingSupported has answered OK; dispose resets it.
     */
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * mAsyncOperation names the running operation so the exception in flagStartAsync can report
     * it.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * volatile, so a value set on one thread is seen by others without locking.
     */
    private volatile boolean mServerConnect = false;

    // 購入フロー中のリクエストコードとリスナー
    private int mRequestCode;
    /**
     * Set only once the buy intent is about to start. handleActivityResult compares incoming
     * request codes with mRequestCode.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context) {
        // Only the application context is kept, so no Activity is retained by the helper.
        mContext = context.getApplicationContext();
    }

    /**
     * 課金サービスに接続し、課金が使えるか確認する.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection object is kept so that dispose can unbind it.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                if (mService == null) {
                    // 課金サービスが応答しない
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        // Any nonzero code is passed to the listener unchanged, and setup stays
                        // not done.
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            mSetupDone = true;
                            result = new IabResult(response, "Setup successful.");
                        } else {
                            result = new IabResult(response, "Error checking for billing v3 support.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                Logs.show("Setup: " + result);
                if (listener != null) listener.onIabSetupFinished(result);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false no connection callback follows. The listener is therefore
        // told here, with the same unavailable code used for a null binder.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        }
    }

    public void dispose() {
        mSetupDone = false;
        // mServiceConn is null after a failed bind or an earlier dispose, and unbindService throws
        // for a connection that was never bound.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    public boolean getSetupDone() {
        return mSetupDone;
    }

    public boolean getAsyncFlag() {
        return mAsyncInProgress;
    }

    public void setServerConnect(boolean serverConnect) {
        mServerConnect = serverConnect;
    }

    public boolean getServerConnect() {
        return mServerConnect;
    }

    /**
     * 購入画面を開く. 結果はhandleActivityResultからlistenerに返る。
     * 課金サービス未接続のときはNullPointerExceptionになる(呼び出し側で扱う)。
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // The flag stays set while the purchase screen is open. It is cleared in
        // handleActivityResult, or below when starting the screen fails.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // The empty final argument is the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // Returns with the async flag still set; the outcome arrives later through
                // handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Reached only on a non-OK code or an exception. The flag is cleared and the listener
        // receives a null purchase.
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * 購入画面の結果を処理する. 購入フローのリクエストコードでなければfalse.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to the caller. A match clears the async flag
        // whatever the outcome.
        if (requestCode != mRequestCode) return false;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra counts as OK, so success then rests on resultCode and
            // on parsing the purchase data.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            // For example, RESULT_OK with a nonzero code n yields a result with code n.
            // RESULT_CANCELED yields -1005 whatever the code, and any other resultCode yields
            // -1006.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException | NullPointerException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        Logs.show("Purchase: " + result);
        // The purchase is null in every case except a successful parse.
        if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * 未消費の購入一覧を取得する.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Throws before any thread starts if another async operation is still in progress.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(inventory);
                // flagEndAsync runs even after dispose, so the flag is always cleared; only the
                // listener call is skipped.
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed && listener != null) listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
        final List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(purchase);
        // The purchase is wrapped in a one-element list. The adapter hands element 0 of each list
        // to the single-item listener.
        consumeAsync(purchases, new OnConsumeMultiFinishedListener() {
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                if (listener != null) listener.onConsumeFinished(purchases.get(0), results.get(0));
            }
        });
    }

    /**
     * Clears the flag unconditionally, whoever calls it, so the next flagStartAsync succeeds.
     */
    public void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void flagStartAsync(String operation) {
        // For example, calling queryInventoryAsync while a purchase screen is open throws, naming
        // both operations.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed one after another on a single thread. results keeps the
                // same order, so results.get(i) belongs to purchases.get(i).
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed && listener != null) listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) {
        // The local copy means a disconnect or dispose on another thread between the null check
        // and the call cannot turn the call into a null dereference.
        IInAppBillingService service = mService;
        if (service == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        try {
            // A null continuation token requests the first page of owned items, and only that page
            // is read.
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            // One malformed entry aborts the refresh with IABHELPER_BAD_RESPONSE, and entries
            // parsed before it stay in the inventory.
            for (String purchaseData : owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)) {
                inventory.addPurchase(new Purchase(purchaseData));
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    private IabResult consume(Purchase purchase) {
        try {
            // Consumes by purchase token. Any non-OK code is returned as it is, with the sku in
            // the message.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Successful consume of sku " + purchase.getSku());
            }
            return new IabResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
        }
    }
}
