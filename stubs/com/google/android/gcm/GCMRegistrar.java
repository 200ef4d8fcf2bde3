/*
 * Stand-in for the old GCM client library's GCMRegistrar. This device has GCM and the manifest is
 * taken as set up; register stores an id made for this device and app at once, unregister drops it.
 * Nothing marks an id as registered on the app server.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes(
                (context.getPackageName() + "|" + androidId + "|" + senderIds[0]).getBytes()).toString();
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
