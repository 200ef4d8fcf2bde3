/*
 * Launches AppActivity before each test and checks its layout, the page callbacks from
 * AppActivity.JsObject, native-side calls that reach the GL view, banner handling, commit retries
 * and recording state. launch finds the base layout and the frame inside R.id.contents, which
 * holds the web view at index 0 and the GL view at index 1. It also finds the JavaScript object
 * registered as "android". Page callbacks are checked against the web view's last loaded URL, with
 * callback building the expected form. Tests that post to the main thread idle its looper, and the
 * recording test polls with await.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.function.BooleanSupplier;

import jp.co.cysaria.abarbarossa.R;
import jp.noahapps.sdk.Noah;

import net.metaps.sdk.Factory;

import org.cocos2dx.cpp.util.Utilities;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private RelativeLayout base;
    private FrameLayout frame;
    private AppActivity.JsObject js;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        base = activity.getWindow().getDecorView().findViewById(R.id.base);
        // The contents layout wraps a single FrameLayout at index 0, and the web view and GL view
        // are its children.
        frame = (FrameLayout) ((FrameLayout) base.findViewById(R.id.contents)).getChildAt(0);
        js = (AppActivity.JsObject) shadowOf(activity.getCocos2dxWebView()).getJavascriptInterface("android");
    }

    private String page() {
        return shadowOf(activity.getCocos2dxWebView()).getLastLoadedUrl();
    }

    /**
     * JSONObject.quote wraps the URL in double quotes and escapes its inner quotes, so every
     * expected callback is a javascript:onJsCallBack call with one string argument.
     */
    private static String callback(String url) {
        return "javascript:onJsCallBack(" + JSONObject.quote(url) + ")";
    }

    /**
     * Index 1 of base is the row the banner is added to; index 0 is the contents layout.
     */
    private LinearLayout bannerRow() {
        return (LinearLayout) base.getChildAt(1);
    }

    @Test
    public void launchLaysOutTheWebViewUnderTheGlViewAndShowsTheBannerOnce() {
        assertSame(base.findViewById(R.id.contents), base.getChildAt(0));
        assertSame(activity.getCocos2dxWebView(), frame.getChildAt(0));
        assertTrue(frame.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
        assertNotNull(js);

        assertTrue(Noah.isConnect());
        assertEquals(Utilities.getNewUserId(), Noah.getGUID());
        assertTrue(Utilities.isBanner());
        assertEquals(1, bannerRow().getChildCount());
        assertNotNull(shadowOf(activity.getCocos2dxWebView()).getJavascriptInterface("metaps"));

        // A restart after stop must report one more install, and the resume that follows must not
        // add a second banner.
        int reports = Factory.getInstallReports();
        controller.pause().stop().restart();
        assertEquals(reports + 1, Factory.getInstallReports());
        controller.resume();
        assertEquals(1, bannerRow().getChildCount());
    }

    @Test
    public void jsObjectCallsBackIntoThePage() {
        // Each call's URL is the last one loaded right after the call. The spacing inside each
        // expected JSON differs from call to call and must match character for character.
        js.voiceCall("v01");
        assertEquals(callback("android://start_voice_sound({ \"sound_name\" : \"v01\" })"), page());
        js.jsStartMusic("bgm2");
        assertEquals(callback("android://start_bgm_sound({ \"sound_name\" : \"bgm2\" })"), page());
        js.jsStartKoukaon();
        assertEquals(callback("android://start_effect_sound({ \"sound_name\" : \"click\" })"), page());
        js.jsHeaderOn();
        assertEquals(callback("android://update_display({ \"header\" : \"1\", \"footer\" : \"2\" })"), page());
        js.jsHeaderOff();
        assertEquals(callback("android://update_display({ \"header\" : \"0\",\"footer\" : \"2\" })"), page());
        js.jsHeaderSubOn();
        assertEquals(callback("android://update_display({ \"headerSub\" : \"1\" })"), page());
        js.jsHeaderSubOff();
        assertEquals(callback("android://update_display({ \"headerSub\" : \"0\" })"), page());
        js.jsFooterOn();
        assertEquals(callback("android://update_display({\"footer\":\"1\", \"header\":\"2\"})"), page());
        js.jsFooterOff();
        assertEquals(callback("android://update_display({ \"footer\" : \"0\", \"header\" : \"2\" })"), page());
        js.jsOnTutorial();
        assertEquals(callback("android://scene_execute({\"scene\":\"tutorial\"})"), page());

        // The back key is consumed, with dispatchKeyEvent returning true, and is handed to the
        // page as a browser back callback.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(callback("android://browser({ \"back\" : \"1\" })"), page());
    }

    @Test
    public void aRecreatedActivityTakesThePageCallbacks() {
        // recreate replaces the activity, so the interface is looked up again on the new web view.
        // Its calls must load into that new web view.
        AppActivity recreated = controller.recreate().get();
        js = (AppActivity.JsObject) shadowOf(recreated.getCocos2dxWebView()).getJavascriptInterface("android");
        js.voiceCall("v01");
        assertEquals(callback("android://start_voice_sound({ \"sound_name\" : \"v01\" })"),
                shadowOf(recreated.getCocos2dxWebView()).getLastLoadedUrl());
    }

    @Test
    public void startApplicationStartsOnlyAnInstalledApp() {
        // Cleared so that the null check below sees only what startApplication started.
        shadowOf(activity).clearNextStartedActivities();
        js.startApplication("com.example.none");
        assertFalse(activity.isApplication("com.example.none"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(activity.isApplication("com.example.game"));
        js.startApplication("com.example.game");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started component is the package name plus ".MainActivity", and its flags must be
        // exactly FLAG_ACTIVITY_NEW_TASK.
        assertEquals("com.example.game.MainActivity", started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void nativeSideCallsReachTheGlView() {
        Cocos2dxGLSurfaceView gl = (Cocos2dxGLSurfaceView) frame.getChildAt(1);
        activity.addRect("10", "20", "30", "40");
        // The four strings are x, y, width and height. So x 10, y 20, width 30 and height 40 give
        // the rect from (10,20) to (40,60).
        assertEquals(new RectF(10, 20, 40, 60), new RectF(gl.getRects().get(0)));
        activity.removeAllRect();
        assertTrue(gl.getRects().isEmpty());

        // The touch-event value starts as "0" and then reads back whatever was set.
        assertEquals("0", activity.getWebViewTouchEvent());
        activity.setWebViewTouchEvent("1");
        assertEquals("1", activity.getWebViewTouchEvent());

        activity.showMessageToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void bannerIsRemovedAndClosedButNotShownTwice() {
        js.jsRemoveNoahBanner();
        // The removal runs on the main thread, so the looper is idled before the row is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bannerRow().getChildCount());
        // Calling jsNoahBanner again after removal must not bring the banner back.
        activity.jsNoahBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bannerRow().getChildCount());

        activity.closeBanner();
        assertFalse(Utilities.isBanner());
    }

    @Test
    public void failedCommitIsRetriedThreeTimesThenReset() {
        // With every commit failing, one connectAndCommit makes 4 commits: the first try plus
        // three retries. The next call makes 4 more, which shows the retry count starts over.
        Noah.commitResult = Noah.FAILURE;
        int commits = Noah.getCommitCount();
        activity.connectAndCommit();
        assertEquals(commits + 4, Noah.getCommitCount());
        activity.connectAndCommit();
        assertEquals(commits + 8, Noah.getCommitCount());
    }

    @Test
    public void kamcordReportsTheStateTheRecordingCallsLeave() throws InterruptedException {
        assertEquals("1", activity.getIsKamcordEnabled());
        activity.kamcordStartRecording();
        // The state may change after the call returns, so each expected value is polled through
        // await.
        await(() -> "1".equals(activity.getIsKamcordRecording()));
        activity.kamcordPauseRecording();
        await(() -> "1".equals(activity.getIskamcordPaused()));
        activity.kamcordResumeRecording();
        await(() -> "0".equals(activity.getIskamcordPaused()));
        assertEquals("1", activity.getIsKamcordRecording());
        activity.kamcordStopRecording();
        await(() -> "0".equals(activity.getIsKamcordRecording()));
    }

    /**
     * Polls up to 100 times at 20 ms each, about two seconds. It then asserts once more, so a
     * condition that never held fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
