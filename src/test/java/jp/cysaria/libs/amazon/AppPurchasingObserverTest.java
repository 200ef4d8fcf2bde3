/*
 * Robolectric tests of the purchase flow: AppPurchasingObserver takes PurchasingManager responses,
 * updates PurchaseDataStorage and calls AppActivity through AppPurchasingObserverListener. Setup
 * builds the activity, runs its private IAP setup, takes its storage by reflection and registers
 * an observer whose listener records each call's arguments before forwarding them. Responses
 * arrive on the main looper, so each step idles it before checking calls, storage and page.
 */
package jp.cysaria.libs.amazon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.cysaria.libs.amazon.AppPurchasingObserver.PurchaseDataStorage;
import jp.cysaria.libs.amazon.AppPurchasingObserver.RequestState;
import jp.cysaria.libs.util.MySKU;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.util.Utilities;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPurchasingObserverTest {
    private AppActivity activity;
    private PurchaseDataStorage storage;
    /** listener method name -> its last arguments, as the observer called AppActivity */
    private final Map<String, Object[]> calls = new HashMap<String, Object[]>();

    /** Kindle start as setupIAPOnCreate does it, with the listener calls recorded on the way to AppActivity. */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Method setup = AppActivity.class.getDeclaredMethod("setupIAPOnCreate");
        setup.setAccessible(true);
        setup.invoke(activity);
        Field field = AppActivity.class.getDeclaredField("purchaseDataStorage");
        field.setAccessible(true);
        storage = (PurchaseDataStorage) field.get(activity);
        AppPurchasingObserver observer = new AppPurchasingObserver(activity, storage);
        // The dynamic proxy forwards with method.invoke, so the activity still does its own
        // handling and its return value becomes the listener's result.
        observer.setListener((AppPurchasingObserverListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppPurchasingObserverListener.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return method.invoke(activity, args);
                }));
        PurchasingManager.registerObserver(observer);
        // Lets any responses from registration arrive before a test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What JsObject.purchaseProduct's Kindle branch does. */
    private String purchase(String sku) {
        // valueForSKU returns null for unknown ids, so an unknown sku throws NullPointerException
        // here.
        String requestId = PurchasingManager.initiatePurchaseRequest(MySKU.valueForSKU(sku).getSku());
        // Storage learns the request id right after the request, before idling delivers the
        // response.
        storage.newPurchaseData(requestId);
        return requestId;
    }

    private String page() {
        // The page is the URL last loaded in the activity's web view.
        return shadowOf(activity.getCocos2dxWebView()).getLastLoadedUrl();
    }

    @Test
    public void unpaidPurchaseFailsAndGrantsNothingPaidOneSendsThePageToPurchaseCallback() {
        String before = page();
        String requestId = purchase("barba600");
        idle();
        // Without payNextPurchase the purchase fails: the failed callback gets the request id, no
        // SKU data appears, the request leaves storage and the page stays.
        assertEquals(requestId, calls.get("onPurchaseResponseFailed")[0]);
        assertNull(storage.getSKUData("barba600"));
        assertNull(storage.getPurchaseData(requestId));
        assertEquals(before, page());

        PurchasingManager.payNextPurchase();
        requestId = purchase("barba600");
        // Until the response arrives, the stored request is in the sent state.
        assertTrue(storage.isRequestStateSent(requestId));
        idle();
        assertEquals("barba600", calls.get("onPurchaseResponseSuccess")[1]);
        assertEquals(Utilities.getBaseUrl() + "purchase_callback", page());
        // A paid response leaves the request RECEIVED and one barba600 held; the page moves to the
        // base URL plus purchase_callback.
        assertEquals(RequestState.RECEIVED, storage.getPurchaseData(requestId).getRequestState());
        assertEquals(1, storage.getSKUData("barba600").getHaveQuantity());
    }

    @Test
    public void userIdResponseSkipsSentRequestsAndFulfilsEachTokenOnce() {
        // A request with no purchase behind it, to check that the user id response leaves sent
        // requests alone.
        storage.newPurchaseData("unanswered");
        PurchasingManager.payNextPurchase();
        String requestId = purchase("barba1000");
        idle();
        // Two user id rounds give the same counts, so a fulfilled token is granted once: held 0,
        // consumed 1.
        for (int i = 0; i < 2; i++) {
            calls.clear();
            PurchasingManager.initiateGetUserIdRequest();
            idle();
            assertEquals(false, calls.get("onGetUserIdResponseSuccessful")[1]);
            assertTrue(storage.isRequestStateSent("unanswered"));
            assertEquals(RequestState.FULFILLED, storage.getPurchaseData(requestId).getRequestState());
            assertTrue(storage.getPurchaseData(requestId).isPurchaseTokenFulfilled());
            assertEquals(0, storage.getSKUData("barba1000").getHaveQuantity());
            assertEquals(1, storage.getSKUData("barba1000").getConsumedQuantity());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void itemDataSendsAvailablePacksAndUnavailableSkusToTheirCallbacks() {
        PurchasingManager.addItem("barba350", "350");
        PurchasingManager.addItem("barba8500", "8500");
        PurchasingManager.initiateGetUserIdRequest();
        idle();
        // Two items were added, so two packs come back available and the other five MySKU ids
        // unavailable.
        Set<String> available = ((Map<String, ?>) calls.get("onItemDataResponseSuccessful")[0]).keySet();
        Set<String> unavailable = (Set<String>) calls.get("onItemDataResponseSuccessfulWithUnavailableSkus")[0];
        assertEquals(Set.of("barba350", "barba8500"), available);
        assertEquals(Set.of("barba600", "barba1000", "barba2000", "barba3000", "barba5200"), unavailable);
        assertNull(MySKU.valueForSKU("barba9999"));
    }

    @Test
    public void storageIsKeptAcrossInstances() {
        PurchasingManager.payNextPurchase();
        String requestId = purchase("barba2000");
        storage.newPurchaseData("unanswered");
        idle();
        storage.setPurchaseTokenFulfilled(storage.getPurchaseData(requestId).getPurchaseToken());

        // A new storage on the same activity reads back both request ids, the sent state, the SKU,
        // the fulfilled token and the consumed count.
        PurchaseDataStorage later = new PurchaseDataStorage(activity);
        assertEquals(Set.of(requestId, "unanswered"), later.getAllRequestIds());
        assertTrue(later.isRequestStateSent("unanswered"));
        assertEquals("barba2000", later.getPurchaseData(requestId).getSKU());
        assertTrue(later.getPurchaseData(requestId).isPurchaseTokenFulfilled());
        assertEquals(1, later.getSKUData("barba2000").getConsumedQuantity());
    }
}
