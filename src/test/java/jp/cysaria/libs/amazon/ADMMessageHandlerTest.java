/*
 * Robolectric tests of ADM push handling: a delivered message becomes a notification titled with
 * the app name that opens AppActivity, and is rebroadcast with the app's message action and
 * category to the one receiver AppActivity registers. A checksum mismatch still shows the message,
 * and registering and unregistering each reach the local server. Messages go through a broadcast,
 * then the handler service is run directly.
 */
package jp.cysaria.libs.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.messaging.ADM;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cysaria.abarbarossa.R;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADMMessageHandlerTest {
    private static final String MD5 = "iFChXtIw1kToNDgqXCy0Wg=="; // of "message:hi,timeStamp:20240101"
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the handler service ADM's receiver started for a broadcast. */
    private void runHandler() {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next started service, so the handler must be the service the broadcast just
        // started; earlier entries would be taken instead, hence the clear in the first test.
        Robolectric.buildIntentService(ADMMessageHandler.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
    }

    /** A message as ADM delivers it. */
    private void deliverMessage(String md5) {
        // The checksum travels in adm_message_md5 beside the data it covers; collapse_key is not
        // part of it, as the checksum test uses only message and timeStamp.
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "hi").putExtra("timeStamp", "20240101").putExtra("collapse_key", "k")
                .putExtra("adm_message_md5", md5));
        runHandler();
    }

    /** Whether uri is requested within 10 s; a launch in an earlier test may still send its own. */
    private static boolean received(LocalServer server, String uri) throws InterruptedException {
        // take() returning null ends the loop; other requests are skipped so work from an earlier
        // test cannot fail the check.
        for (LocalServer.Request r = server.take(); r != null; r = server.take()) {
            if (r.uri.equals(uri)) {
                return true;
            }
        }
        return false;
    }

    private Notification shown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(R.string.app_name);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n;
    }

    @Test
    public void messageIsShownAndBroadcastToTheActivitysReceiver() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // setReceiver is private, so reflection calls it to register the activity's message
        // receiver.
        Method setReceiver = AppActivity.class.getDeclaredMethod("setReceiver");
        setReceiver.setAccessible(true);
        setReceiver.invoke(activity); // as Kindle builds do in onCreate
        // Drops services the activity setup started, so runHandler takes the one the ADM broadcast
        // starts.
        shadowOf(app).clearStartedServices();

        deliverMessage(MD5);
        assertEquals("hi", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is taken as the rebroadcast message.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(app.getString(R.string.intent_msg_action), broadcast.getAction());
        assertTrue(broadcast.hasCategory(app.getString(R.string.intent_msg_category)));
        assertEquals("hi", broadcast.getStringExtra("message"));
        assertEquals("20240101", broadcast.getStringExtra("timeStamp"));
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(broadcast);
        assertEquals(1, receivers.size());
        // Exactly one receiver matches, and it is an inner class of AppActivity.
        assertEquals(AppActivity.class, receivers.get(0).getClass().getEnclosingClass());
        shadowOf(Looper.getMainLooper()).idle(); // delivers it
    }

    @Test
    public void checksumFollowsAmazonsFormatAndAMismatchStillShowsTheMessage() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("timeStamp", "20240101");
        data.put("message", "hi");
        // The keys sit in a HashMap, so the match shows the result does not depend on map
        // iteration order.
        assertEquals(MD5, new ADMMD5ChecksumCalculator().calculateChecksum(data));

        // A checksum that does not match: the handler is still expected to post the notification.
        deliverMessage("bm90IGl0");
        shown();
    }

    @Test
    public void registrationAndUnregistrationReachTheServer() throws Exception {
        try (LocalServer server = new LocalServer()) {
            ADM adm = new ADM(app);
            // Registering and running the handler is expected to yield an id the handler sends to
            // redirector/register.
            adm.startRegister();
            runHandler();
            String regId = adm.getRegistrationId();
            assertTrue(received(server, "/redirector/register?regId=" + regId));
            // Unregistering sends the same id to redirector/unregister.
            adm.startUnregister();
            runHandler();
            assertTrue(received(server, "/redirector/unregister?regId=" + regId));
        }
    }
}
