/*
 * Exercises AppActivity's billing paths against the billing service that bindPlay registers, which
 * is steered through InAppBillingService's static calls. Each test launches the activity and uses
 * settle to wait for background work and main-thread posts. It then reads the outcome from three
 * places: the owned-purchase count, the last URL the web view loaded, and the consumeFlag
 * preference. CALLBACK is the page callback expected after leftovers are consumed at launch or a
 * paid purchase completes. IabHelperTest and Start reuse bindPlay and settle.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.cocos2dx.cpp.util.MySharedPreferences;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityBillingTest {
    /**
     * Built the same way as AppActivityTest.callback: the callback URL is JSON-quoted inside a
     * javascript: call.
     */
    static final String CALLBACK = "javascript:onJsCallBack(" + JSONObject.quote("android://purchase_callback(\"redirect\" : \"1\")") + ")";

    /** Registers the stand-in as the service Android binds for Play's billing intent. */
    public static void bindPlay() {
        InAppBillingService.reset();
        // Robolectric hands out the service only for an intent equal to this one, so the action
        // and package must match what the app binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
    }

    /** Lets the helper's background work and its posts to the main thread finish. */
    public static void settle() throws InterruptedException {
        // 30 rounds of 20 ms give background threads about 600 ms in all. The main looper is
        // drained after each sleep so that posts made in that round run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<AppActivity> controller;
    private AppActivity a;

    private AppActivity.JsObject launch() throws InterruptedException {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        a = controller.get();
        settle();
        // The object the web view exposes to the page under the name "android", so tests can make
        // the same calls the page makes.
        return (AppActivity.JsObject) shadowOf(a.getCocos2dxWebView()).getJavascriptInterface("android");
    }

    private String page() {
        return shadowOf(a.getCocos2dxWebView()).getLastLoadedUrl();
    }

    /**
     * As consumeCallsAndDestroy shows, iabConsume consumes nothing while this flag is false, and a
     * successful consume clears it again.
     */
    private boolean consumeFlag() {
        return MySharedPreferences.getBoolean(a, "consumeFlag");
    }

    /** Hands Play's answer to the last buy intent back to the activity. */
    private void answer(int requestCode) throws InterruptedException {
        // Replays the service's answer to the most recent buy intent. The request code is passed
        // separately, so a test can deliver the answer under a code the activity does not treat as
        // its purchase.
        ActivityResult r = InAppBillingService.lastBuyResult();
        shadowOf(a).callOnActivityResult(requestCode, r.getResultCode(), r.getResultData());
        settle();
    }

    @Test
    public void launchConsumesLeftovers() throws Exception {
        bindPlay();
        // A purchase already owned before launch must be consumed by the launch itself, leaving
        // none owned and loading CALLBACK.
        InAppBillingService.ownPurchase("barba350");
        launch();
        assertEquals(0, InAppBillingService.ownedCount());
        assertEquals(CALLBACK, page());
        assertFalse(consumeFlag());

        // Blanking the page first shows that iabConsumeWeak consumes both leftovers without
        // loading the callback.
        a.getCocos2dxWebView().loadUrl("about:blank");
        MySharedPreferences.put(a, "consumeFlag", true);
        InAppBillingService.ownPurchase("barba600");
        InAppBillingService.ownPurchase("barba1000");
        a.iabConsumeWeak();
        settle();
        assertEquals(0, InAppBillingService.ownedCount());
        assertEquals("about:blank", page());
        assertFalse(consumeFlag());

        MySharedPreferences.put(a, "consumeFlag", true);
        // While consume fails, both purchases stay owned and consumeFlag stays true.
        InAppBillingService.failConsume();
        InAppBillingService.ownPurchase("barba2000");
        InAppBillingService.ownPurchase("barba3000");
        a.iabConsumeWeak();
        settle();
        assertEquals(2, InAppBillingService.ownedCount());
        assertTrue(consumeFlag());
    }

    @Test
    public void purchaseIsPaidOnlyWhenPlaySaysSo() throws Exception {
        bindPlay();
        AppActivity.JsObject js = launch();
        ShadowActivity sa = shadowOf(a);
        // This first purchase is not paid: the answer arrives under RC_REQUEST, yet nothing stays
        // owned and the callback page is not loaded.
        a.purchaseProduct("barba350");
        assertEquals(AppActivity.RC_REQUEST, sa.getLastIntentSenderRequest().requestCode);
        answer(AppActivity.RC_REQUEST);
        assertEquals(0, InAppBillingService.ownedCount());
        assertNotEquals(CALLBACK, page());

        // The app's HTTP is routed through LocalServer as a proxy, so requests to outside hosts
        // arrive here. An empty nonProxyHosts keeps loopback addresses from bypassing the proxy.
        // The finally block clears all three settings.
        String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
        try (LocalServer server = new LocalServer()) {
            System.setProperty(keys[0], "127.0.0.1");
            System.setProperty(keys[1], "" + LocalServer.PORT);
            System.setProperty(keys[2], "");
            // Only the next purchase is marked paid.
            InAppBillingService.payNextPurchase();
            js.purchaseProduct("barba600");
            // Request code 1 is not taken as the purchase result, so the paid purchase stays owned
            // until the answer comes again under RC_REQUEST.
            answer(1);
            assertEquals(1, InAppBillingService.ownedCount());
            answer(AppActivity.RC_REQUEST);
            assertEquals(0, InAppBillingService.ownedCount());
            assertEquals(CALLBACK, page());
            LocalServer.Request r;
            // Proxied requests carry absolute URIs. This skips requests to other hosts until one
            // for the outside host arrives.
            while (!(r = server.take()).uri.startsWith("http://sp.ca-mpr.jp/")) {
            }
            // The query must carry cv=6 and prc=600 for this barba600 purchase.
            assertTrue(r.uri, r.uri.contains("cv=6&") && r.uri.contains("&prc=600&"));
        } finally {
            for (String k : keys) {
                System.clearProperty(k);
            }
        }
    }

    @Test
    public void consumeCallsAndDestroy() throws Exception {
        bindPlay();
        AppActivity.JsObject js = launch();
        InAppBillingService.ownPurchase("barba350");
        // The launch leaves consumeFlag false, so neither iabConsume entry point consumes
        // anything.
        a.iabConsume();
        js.iabConsume();
        settle();
        assertEquals(1, InAppBillingService.ownedCount());
        MySharedPreferences.put(a, "consumeFlag", true);
        js.iabConsume();
        settle();
        assertEquals(0, InAppBillingService.ownedCount());
        assertFalse(consumeFlag());

        // After stopping and then destroying the activity, the purchase bought in between must
        // still be owned, and exactly one service connection must have been unbound.
        controller.pause().stop();
        InAppBillingService.ownPurchase("barba350");
        js.iabConsumeWeak();
        Thread.sleep(100);
        controller.destroy();
        settle();
        assertEquals(1, InAppBillingService.ownedCount());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutPlayTheAppGoesOn() throws Exception {
        // No bindPlay here, so no billing service is bound. Purchasing must show its toast, and
        // the consume and payment checks must simply not throw.
        launch();
        a.purchaseProduct("barba350");
        settle();
        assertEquals("大変申し訳ありませんが、もうしばらくお待ち下さい。", ShadowToast.getTextOfLatestToast());
        a.iabConsumeWeak();
        a.checkPayment();
    }
}
