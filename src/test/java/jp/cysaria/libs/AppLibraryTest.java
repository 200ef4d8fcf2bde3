/*
 * Robolectric checks of AppLibrary: its device and app facts against Build and Utilities,
 * launchUrl starting a view intent, and transPackData packing a string into a two-element
 * MessagePack array.
 */
package jp.cysaria.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import org.cocos2dx.cpp.util.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.type.Value;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLibraryTest {
    @Test
    public void reportsTheDeviceAndLaunchesUrls() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppLibrary library = AppLibrary.getInstance();
        // Gives the singleton this activity, whose started activities the launchUrl check then
        // reads.
        library.setContext(activity);

        assertEquals("Android", library.getPlatform());
        assertEquals("Android " + Build.VERSION.RELEASE, library.getSystemNameVersion());
        assertEquals(Build.MODEL, library.getDeviceModel());
        assertEquals(Utilities.getUserId(), library.getUiid());
        assertEquals(Utilities.getNewUserId(), library.getNewUiid());
        assertEquals("1.0.0", library.getAppVersion());
        // The expected values hash only the second argument, so with "id" the first argument
        // changes nothing in the result.
        assertEquals(Utilities.userIdHash("20240101000000"), library.getHashKey("id", "20240101000000"));
        assertEquals(Utilities.newUserIdHash("20240101000000"), library.getNewHashKey("id", "20240101000000"));

        library.launchUrl("http://127.0.0.1:18080/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:18080/help", intent.getDataString());
    }

    @Test
    public void transPackDataPacksTheStringWithItsNumber() throws Exception {
        byte[] raw = AppLibrary.getInstance().transPackData("cafe");
        // Reads the bytes back as an array; for "cafe" the fields are the string itself and the
        // number 0.6, compared with zero tolerance.
        Value[] fields = new MessagePack().read(raw).asArrayValue().getElementArray();
        assertEquals(2, fields.length);
        assertEquals("cafe", fields[0].asRawValue().getString());
        assertEquals(0.6, fields[1].asFloatValue().getDouble(), 0);
    }
}
