/*
 * Robolectric tests of conversion tracking: the first AppActivity launch opens the info URL once
 * and later launches open nothing, and a purchase conversion sends one GET with cv and prc but not
 * the other options. The second test routes HTTP through the local server via the proxy system
 * properties and restores them afterwards, so later tests in the same JVM see the old settings.
 */
package jp.co.cyberagent.camp.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.cyberagent.camp.constant.TrackingConst;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampCvTrackingTest {

    /** The next ACTION_VIEW intent started, skipping others; null when none. */
    private static Intent nextBrowserIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains started activities in order until a view intent turns up, discarding any other
        // intent; the queue is consumed, so a later call only sees activities started after this
        // one.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void firstLaunchOpensInfoUrlOnce() {
        Robolectric.buildActivity(AppActivity.class).setup();
        Intent browser = nextBrowserIntent();
        assertEquals(TrackingConst.ACT_INFO_URL + CampCvTracking.I4C + "/" + CampCvTracking.APL_ID
                + "/?o=2&ov=" + Build.VERSION.RELEASE + "&av=1.0.0&b=0", browser.getDataString());
        // Null here means the first launch started no second view intent.
        assertNull(nextBrowserIntent());

        // The test expects a second launch in the same app to open no browser.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNull(nextBrowserIntent());
    }

    @Test
    public void purchaseConversionSendsCvAndPrcOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Saved first so the finally block can put each property back, clearing those that were
        // unset.
        String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = System.getProperty(keys[i]);
        }
        try (LocalServer server = new LocalServer()) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(LocalServer.PORT));
            // Emptied so no host bypasses the proxy while the test runs.
            System.setProperty("http.nonProxyHosts", "");
            Map<String, String> options = new LinkedHashMap<String, String>();
            options.put("prc", "120");
            options.put("coin", "5");
            CampCvTracking.sendConversionWithOptions(activity, 6, options);

            LocalServer.Request request = server.take();
            assertEquals("GET", request.method);
            // Expected order: cv, an empty i4sa, prc, ver, an empty method, then aplid; coin from
            // the options is absent. Through a proxy the request line carries the absolute URI,
            // which is why the host appears.
            assertEquals("http://sp.ca-mpr.jp/s/" + CampCvTracking.I4C + "/?cv=6&i4sa=&prc=120&ver="
                    + TrackingConst.SDK_VER + "&method=&aplid=" + CampCvTracking.APL_ID, request.uri);
            assertEquals(TrackingConst.SDK_USER_AGENT, request.headers.getFirst("User-Agent"));
        } finally {
            for (int i = 0; i < keys.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(keys[i]);
                } else {
                    System.setProperty(keys[i], saved[i]);
                }
            }
        }
    }
}
