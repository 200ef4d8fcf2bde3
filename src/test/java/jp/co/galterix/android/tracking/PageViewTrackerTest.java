/*
 * Checks that PageViewTracker throws IllegalStateException from trackPage before start and after
 * stop, and that while started each enabled page becomes one request to the local server carrying
 * the app id, a tracking id, the unique id, the page and the previous page.
 */
package jp.co.galterix.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import jp.co.galterix.android.TrackingConfig;

import org.cocos2dx.cpp.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageViewTrackerTest {

    private static void assertNotStarted(PageViewTracker tracker) {
        try {
            tracker.trackPage("top");
            fail("trackPage without start");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void trackPageSendsPagesWhileEnabledAndOnlyWhenStarted() throws Exception {
        final boolean[] enabled = {true};
        // The subclass reads a one-element array, so the test can switch tracking off and on
        // between calls.
        TrackingConfig config = new TrackingConfig("app1", "uniq1", "http://127.0.0.1:" + LocalServer.PORT, true) {
            @Override
            public boolean isTrackingEnabled() {
                return enabled[0];
            }
        };
        PageViewTracker tracker = new PageViewTracker(config);
        assertNotStarted(tracker);

        try (LocalServer server = new LocalServer()) {
            tracker.start();
            tracker.trackPage("top");
            tracker.trackPage("shop");
            String first = server.take().uri;
            // The tracking id is read from the first request rather than known ahead, then reused
            // in the prefix expected for every request.
            String trackId = first.replaceAll(".*_xtid=([^&]*).*", "$1");
            assertFalse(trackId.isEmpty());
            String prefix = "/p/track?_app=app1&_xtid=" + trackId + "&_xuniq=uniq1";
            // First page: the previous page is empty; second page: the previous page is top.
            assertEquals(prefix + "&_xtrack=top&_pre_xtrack=", first);
            assertEquals(prefix + "&_xtrack=shop&_pre_xtrack=top", server.take().uri);

            enabled[0] = false;
            tracker.trackPage("gacha");
            enabled[0] = true;
            tracker.trackPage("top");
            // the disabled page was not sent, yet it is the next one's previous page
            assertEquals(prefix + "&_xtrack=top&_pre_xtrack=gacha", server.take().uri);
            tracker.stop();
        }
        assertNotStarted(tracker);
    }
}
