/*
 * Stand-in for Google Play services' GoogleCloudMessaging client. Registration hands out an id
 * made for this device and app and keeps it until unregister; messages are the
 * com.google.android.c2dm.intent.RECEIVE broadcasts GCM delivers, typed by their message_type extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "com.google.android.gms.gcm";
    private static final String KEY_REG_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Blocking, as GCM's is; the id is the same for this device, app and sender. */
    public String register(String... senderIds) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes(
                (context.getPackageName() + "|" + androidId + "|" + senderIds[0]).getBytes("UTF-8")).toString();
        prefs().edit().putString(KEY_REG_ID, regId).commit();
        return regId;
    }

    public void unregister() throws IOException {
        prefs().edit().remove(KEY_REG_ID).commit();
    }

    /** null for intents that are not GCM messages; a message without a type is a plain message. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
