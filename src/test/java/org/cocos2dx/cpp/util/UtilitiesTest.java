/*
 * Robolectric tests for Utilities and MySharedPreferences. They drive Utilities.get against a
 * LocalServer and check the signed headers it sends, and check the user id hash formulas, how the
 * chat registry resends, comma-separated preference lists, the background image download, and
 * device helpers (gauge sizing, ringer mode, root detection, shell commands). Tests that need a
 * server open one in try-with-resources, so it is closed before the checks that expect a failed
 * request.
 */
package org.cocos2dx.cpp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import jp.noahapps.sdk.Noah;

import org.cocos2dx.cpp.LocalServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void deviceHasAnId() {
        // Runs before every test, so getUserId has a fixed source; the id test expects exactly
        // this value back.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static String sha256(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes());
        // Signum 1 keeps the number positive, and %064x pads to 64 hex digits so a digest with a
        // leading zero byte still matches the server's hex string.
        return String.format("%064x", new BigInteger(1, digest));
    }

    @Test
    public void getSendsDefaultHeadersAndLetsCustomOnesOverrideThem() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The flag header depends on Noah's state: after connect the request should carry
        // noah_offer_flg "1", and after Noah.onPause at the second call it should carry "0".
        Noah.connect(activity, "app", "secret", 0);
        // The body " hello+world%21\n" is expected back as "hello world!", so get URL-decodes ('+'
        // to space, %21 to '!') and trims the edge whitespace.
        try (LocalServer server = new LocalServer().answer("/api/news", " hello+world%21\n")) {
            assertEquals("hello world!", Utilities.get("api/news", true));
            LocalServer.Request request = server.take();
            // The timestamp is taken from the sent request so the hash below can be recomputed
            // with the same value.
            String timestamp = request.headers.getFirst("Timestamp");
            assertEquals(Utilities.getUserId(), request.headers.getFirst("Uiid"));
            assertEquals(sha256(Utilities.getUserId() + "|" + timestamp + "|YOUR_UIID_SECRET_KEY"),
                    request.headers.getFirst("Uiid-Hash"));
            assertEquals(Utilities.getNewUserId(), request.headers.getFirst("New-Uiid"));
            assertEquals("1", request.headers.getFirst("noah_offer_flg"));

            Noah.onPause();
            Map<String, String> custom = new HashMap<String, String>();
            custom.put("Uiid", "someone");
            // Only Uiid is overridden; the other default headers are still expected, as the flag
            // check below shows.
            assertEquals("hello world!", Utilities.get("api/news", true, custom));
            request = server.take();
            assertEquals("someone", request.headers.getFirst("Uiid"));
            assertEquals("0", request.headers.getFirst("noah_offer_flg"));
            server.answer("/api/rate", "100%");
            // A body with a bare '%' is not a valid escape, and get is expected to answer ""
            // rather than throw.
            assertEquals("", Utilities.get("api/rate", true));
        }
        // The server is closed by now, so the request fails and an empty string is expected.
        assertEquals("", Utilities.get("api/news", false));
    }

    @Test
    public void hashKeysFollowTheirFormulasAndAreCachedPerTimestamp() throws Exception {
        String id = Utilities.getUserId();
        assertEquals("a1b2c3d4e5f60718", id);
        assertEquals(id, Utilities.getNewUserId());
        // A fixed 14-digit timestamp makes the expected digests reproducible.
        String hash = Utilities.userIdHash("20240101000000");
        assertEquals(sha256(id + "|20240101000000|YOUR_UIID_SECRET_KEY"), hash);
        assertEquals(sha256(id + "|20240101000000|pic|YOUR_UIID_SECRET_KEY"), Utilities.userIdHash("20240101000000", "pic"));
        assertEquals(sha256(id + "|20240101000000|pic|YOUR_UIID_SECRET_KEY"), Utilities.newUserIdHash("20240101000000", "pic"));
        // The two hashes match only because the new id equals the old id on this device (checked
        // above).
        assertEquals(hash, Utilities.newUserIdHash("20240101000000"));
        // Same length as the fixed "20240101000000" form used above.
        assertEquals(14, Utilities.timestamp().length());
    }

    @Test
    public void chatRegistryResendDropsOnlyTheIdsTheServerTook() throws Exception {
        Utilities.ConnectSharedPreferences.CHAT.add("u1");
        Utilities.ConnectSharedPreferences.CHAT.add("u2");
        String from = "&from_user_id=" + Utilities.getNewUserId();
        // Only u1's exact query answers "1", so the first sendData should be accepted for u1
        // alone.
        try (LocalServer server = new LocalServer().answer("/api/chat_registry?to_user_id=u1" + from, "1")) {
            Utilities.ConnectSharedPreferences.CHAT.sendData();
            // u1 is dropped and u2 is kept in the stored raw string, because its request got no
            // "1".
            assertEquals("u2", Utilities.ConnectSharedPreferences.CHAT.getRaw());
            server.answer("/api/chat_registry?to_user_id=u2" + from, "1");
            Utilities.ConnectSharedPreferences.CHAT.sendData();
            // Once every id has been taken, the entry itself is gone and getRaw gives null.
            assertNull(Utilities.ConnectSharedPreferences.CHAT.getRaw());
        }
    }

    @Test
    public void mySharedPreferencesAddsAndDeletesWithinAList() {
        // A key that was never written reads as true.
        assertTrue(MySharedPreferences.getBoolean(context, "missing"));
        MySharedPreferences.add(context, "list", "a");
        MySharedPreferences.add(context, "list", "b");
        MySharedPreferences.add(context, "list", "c");
        assertEquals("a,b,c", MySharedPreferences.get(context, "list"));
        MySharedPreferences.delete(context, "list", "b", ",");
        assertEquals("a,c", MySharedPreferences.get(context, "list"));
        MySharedPreferences.delete(context, "list", "c", ",");
        assertEquals("a", MySharedPreferences.get(context, "list"));
        MySharedPreferences.add(context, "list", "ab");
        // Removing "b" must not touch "ab": items are matched whole between separators, not as
        // substrings.
        MySharedPreferences.delete(context, "list", "b", ",");
        assertEquals("a,ab", MySharedPreferences.get(context, "list"));
        MySharedPreferences.delete(context, "list", "ab", ",");
        MySharedPreferences.delete(context, "list", "a", ",");
        // Deleting the last item removes the key, so get gives null instead of "".
        assertNull(MySharedPreferences.get(context, "list"));
    }

    @Test
    public void backgroundImageIsFetchedFromTheServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3-by-2 PNG, so the decoded width of 3 shows the fetched bytes were used.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (LocalServer server = new LocalServer().answer("/bg.png", png.toByteArray())) {
            assertEquals(3, Utilities.setBackgroundImage(Utilities.getBaseUrl() + "bg.png").getIntrinsicWidth());
        }
        // With the server closed the download fails and null is expected.
        assertNull(Utilities.setBackgroundImage(Utilities.getBaseUrl() + "bg.png"));
    }

    @Test
    public void deviceHelpers() {
        ImageView gauge = new ImageView(context);
        Utilities.setLayoutParams(gauge, 200, 10, 3);
        // Width scales with current over max: 200 * 3 / 10 = 60.
        assertEquals(60, gauge.getLayoutParams().width);
        TextView text = new TextView(context);
        Utilities.setGaugeText(text, 10, 3);
        // The text is shown as current/max.
        assertEquals("3/10", text.getText().toString());
        FrameLayout frame = new FrameLayout(context);
        ImageView back = new ImageView(context);
        frame.addView(new ImageView(context));
        frame.addView(back);
        Utilities.setGaugeImage(frame, back, 10, 3);
        // back was added second but is expected first in child order, which FrameLayout draws
        // beneath the rest.
        assertSame(back, frame.getChildAt(0));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(Utilities.isMannerMode(context));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Vibrate counts as manner mode; normal ringing does not.
        assertTrue(Utilities.isMannerMode(context));

        assertFalse(Utilities.isRootDevice());
        PackageInfo su = new PackageInfo();
        su.packageName = "com.noshufou.android.su";
        // Robolectric's package manager now reports the su package, which should make isRootDevice
        // true.
        shadowOf(context.getPackageManager()).installPackage(su);
        assertTrue(Utilities.isRootDevice());

        // printf prints "one\ntwo" with no final newline, yet "one\ntwo\n" is expected, so each
        // output line is read and given its own newline.
        assertEquals("one\ntwo\n", Utilities.doLinuxCommand("printf one\\ntwo"));
    }
}
