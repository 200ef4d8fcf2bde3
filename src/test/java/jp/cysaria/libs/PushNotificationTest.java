/*
 * Robolectric tests of push handling: a GCM broadcast starts GcmIntentService under a held wake
 * lock, a plain message becomes a notification that opens AppActivity, send errors and
 * deleted-message notices show nothing, and Utilities.displayMessage reaches a receiver that posts
 * one. GCMService_old is checked to register its id with the local server and to clear it when the
 * server answers 0.
 */
package jp.cysaria.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.TimeUnit;

import jp.co.cysaria.abarbarossa.R;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.LocalServer;
import org.cocos2dx.cpp.util.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Broadcasts a GCM message as GCM does and runs the service the receiver starts. */
    private void deliverGcm(String type) {
        // Carries the app's package as category, as GCM delivers it; message_type selects how the
        // service treats the message.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("message", "hello").putExtra("message_type", type);
        app.sendBroadcast(message);
        // Idling the main looper delivers the broadcast; the receiver is expected to have started
        // the service and taken a wake lock by then.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // handleIntent runs the service work right here, after which the wake lock is expected to
        // be released.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    private void assertOpensAppActivity(Notification n, String text) {
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AppActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void gcmMessageIsShownAsANotificationThatOpensTheGame() {
        deliverGcm("gcm");
        // This notification is looked up under id R.string.app_name.
        assertOpensAppActivity(notifications.getNotification(R.string.app_name), "hello");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void sendErrorsAndDeletedMessagesShowNothing() {
        deliverGcm("send_error");
        deliverGcm("deleted_messages");
        // Two deliveries and zero notifications: neither type may post anything.
        assertEquals(0, notifications.size());
    }

    @Test
    public void displayMessageIsShownByTheApplicationsReceiver() {
        Utilities.displayMessage(app, "news");
        shadowOf(Looper.getMainLooper()).idle();
        // This path posts under id 0, unlike the GCM service, which uses R.string.app_name.
        Notification n = notifications.getNotification(0);
        assertEquals("news", n.tickerText.toString());
        assertOpensAppActivity(n, "news");
    }

    @Test
    public void gcmServiceOldRegistersOrSendsTheStoredIdToTheServer() throws Exception {
        // Before any registration the stored id is empty; constructing the object is then expected
        // to obtain one.
        assertEquals("", new GCMService_old(app).getRegId());
        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());

        try (LocalServer server = new LocalServer()) {
            server.answer("/redirector/register", "1");
            GCMService_old old = new GCMService_old(app);
            // The constructor starts the register task; waiting up to ten seconds makes the checks
            // run after the server call.
            old.mRegisterTask.get(10, TimeUnit.SECONDS);
            assertEquals("/redirector/register?regId=" + regId, server.take().uri);
            assertEquals(regId, GCMRegistrar.getRegistrationId(app));

            // Answering 0 makes ServerUtilities.register return false, and the stored id is then
            // expected to be cleared.
            server.answer("/redirector/register", "0");
            new GCMService_old(app).mRegisterTask.get(10, TimeUnit.SECONDS);
            assertEquals("", GCMRegistrar.getRegistrationId(app));
        }
    }
}
