/*
 * Tests that an install referrer broadcast is saved and sent URL-encoded to
 * redirector/mynet_referrer, and that each send the server rejects stores the referrer again, up
 * to five times, after which it is dropped.
 */
package jp.cysaria.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.cocos2dx.cpp.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the saved referrer to the service as Android would; returns the request the server got. */
    private LocalServer.Request send(LocalServer server) throws InterruptedException {
        // sendReferrer returns true when a referrer is stored and starts the sending service; the
        // stored value is already cleared before that service runs.
        assertTrue(ReferrerReceiver.sendReferrer(app));
        Intent intent = shadowOf(app).getNextStartedService();
        assertFalse(ReferrerReceiver.isReferrer(app));
        // Runs the service with start id 1, then waits for the request it makes.
        Robolectric.buildService(ReferrerReceiver.SendReferrerService.class, intent).create().startCommand(0, 1);
        return server.take();
    }

    @Test
    public void installReferrerIsSavedAndSent() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=a&utm_medium=b"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try (LocalServer server = new LocalServer().answer("/redirector/mynet_referrer", "1")) {
            // The referrer travels as one encoded parameter: = becomes %3D and & becomes %26.
            assertEquals("/redirector/mynet_referrer?referrer=utm_source%3Da%26utm_medium%3Db", send(server).uri);
        }
        assertFalse(ReferrerReceiver.isReferrer(app));
        assertFalse(ReferrerReceiver.sendReferrer(app));
    }

    @Test
    public void failedSendIsSavedAgainFiveTimesAtMost() throws Exception {
        ReferrerReceiver.saveReferrer(app, "ref");
        try (LocalServer server = new LocalServer().answer("/redirector/mynet_referrer", "0")) {
            for (int i = 0; i < 5; i++) {
                // Each of the first five failed sends stores the referrer again; the sixth leaves
                // nothing stored.
                send(server);
                assertTrue(ReferrerReceiver.isReferrer(app));
            }
            send(server);
            assertFalse(ReferrerReceiver.isReferrer(app));
        }
    }
}
