/*
 * Stand-in for Amazon Device Messaging's ADM client on a device that offers ADM. startRegister
 * makes an id for this device and app, keeps it and broadcasts the registration to the app;
 * startUnregister drops it and broadcasts the removal. ADMMessageReceiver picks both up.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class ADM {

    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "com.amazon.device.messaging";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isSupported() {
        return true;
    }

    /** null when not registered. */
    public String getRegistrationId() {
        return prefs().getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = "amzn1.adm-registration." + UUID.nameUUIDFromBytes(
                (context.getPackageName() + "|" + androidId).getBytes()).toString();
        prefs().edit().putString(EXTRA_REGISTRATION_ID, regId).commit();
        context.sendBroadcast(registration().putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    public void startUnregister() {
        String regId = getRegistrationId();
        prefs().edit().remove(EXTRA_REGISTRATION_ID).commit();
        context.sendBroadcast(registration().putExtra(EXTRA_UNREGISTERED, regId));
    }

    private Intent registration() {
        return new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .addCategory(context.getPackageName());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
